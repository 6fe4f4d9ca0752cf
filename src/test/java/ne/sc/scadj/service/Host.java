package ne.sc.scadj.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.net.HttpStringFetcher;

/** The host's part in the tests: waiting for the app's threads and doing what a WebView would. */
class Host {

	/** Runs the main looper until the condition holds (up to 10 s). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Loads url as the WebView would: the client hears the page finish, then the bridge gets the body. */
	static void loadPage(WebView webView, String url, boolean innerText) throws Exception {
		String page = HttpStringFetcher.fetch(url);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		Matcher m = Pattern.compile("<body>(.*)</body>", Pattern.DOTALL).matcher(page);
		String body = m.find() ? m.group(1) : page;
		bridge(webView, innerText ? body.replaceAll("<[^>]*>", "") : body);
	}

	/** Hands text to the page's window.handler.show, the bridge the activity registered. */
	static void bridge(WebView webView, String text) throws Exception {
		Object handler = shadowOf(webView).getJavascriptInterface("handler");
		Method show = handler.getClass().getMethod("show", String.class);
		// the WebView exposes only annotated methods to the page
		if (!show.isAnnotationPresent(JavascriptInterface.class)) {
			return;
		}
		show.setAccessible(true);
		show.invoke(handler, text);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
