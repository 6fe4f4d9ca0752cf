/*
 * Runs on a worker thread. It fetches the campus-hire JSON, parses it with Gson into a list and
 * sends exactly one message to the fragment's handler.
 */
package ne.sc.scadj.fragment;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.ApiUrls;
import app.net.HttpStringFetcher;
import ne.sc.scadj.bean.CampusHire;

/**
 * 在后台线程读取校园招聘列表，结果交给 ColumnHandler：2 带列表，3 表示读取失败。
 */
class ColumnLoaderTask implements Runnable {

	static final String campusHireUrl = ApiUrls.hosAppBaseUrl + "campushire.json";

	private final ServiceFragment fragment;

	ColumnLoaderTask(ServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Message msg = Message.obtain();
		// Starts as a failure and changes only after a successful parse. A null fetch, a syntax
		// error or a null parse result all send LOAD_FAILED.
		msg.what = ColumnHandler.LOAD_FAILED;
		String json = HttpStringFetcher.fetch(campusHireUrl);
		if (json != null) {
			try {
				CampusHire[] hires = new Gson().fromJson(json, CampusHire[].class);
				if (hires != null) {
					List<CampusHire> list = new ArrayList<CampusHire>(Arrays.asList(hires));
					msg.what = ColumnHandler.LOADED;
					msg.obj = list;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		// The list is handed over as msg.obj, so the fragment's list is only changed on the UI
		// thread.
		fragment.handler.sendMessage(msg);
	}
}
