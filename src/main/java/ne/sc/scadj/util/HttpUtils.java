/*
 * Makes a GET request that carries a cookie kept in PreferenceStore under the key "CookieStr". A
 * 200 response stores the name=value part of any new Set-Cookie back under the same key, so the
 * next call sends it. The response body is read into a String by readStreamToString.
 */
package ne.sc.scadj.util;

import app.common.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static String fetchPageWithCookie(String urlString) {
        String rc = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only a 5-second connect timeout is set; reads use the connection's default timeout.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie",
                    PreferenceStore.getStoredValue("CookieStr"));
            // A status other than 200, or any exception, makes the method return null.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                String cookies = conn.getHeaderField("Set-Cookie");
                if (cookies != null) {
                    // keep only the name=value part of the cookie
                    int end = cookies.indexOf(";");
                    // For example, "sid=abc; Path=/" is stored as "sid=abc".
                    PreferenceStore.putValue("CookieStr", end >= 0 ? cookies.substring(0, end) : cookies);
                }
                return readStreamToString(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public static String readStreamToString(InputStream inStream) {
        String rc = null;
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            byte[] data = outStream.toByteArray();
            // The bytes are decoded with the platform default charset. On any read error the
            // method closes the input stream and returns null.
            rc = new String(data);
        } catch (Exception e) {
            try { inStream.close(); } catch (Exception ignored) { }
            return rc;
        }
        return rc;
    }
}
