/*
 * Dispatches service-centre messages on the UI thread. VIEW_READY starts loadCampusHires, and
 * LOADED swaps the fetched list into campusHires and draws the rows. LOAD_FAILED matches no case,
 * so nothing changes.
 */
package ne.sc.scadj.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import ne.sc.scadj.bean.CampusHire;

/**
 * 服务中心的消息：1 视图已建好，开始读取校园招聘；2 列表已读到，逐行显示；3 读取失败或无网络，栏目保持隐藏。
 */
class ColumnHandler extends Handler {

	static final int VIEW_READY = 1;
	static final int LOADED = 2;
	static final int LOAD_FAILED = 3;

	private final ServiceFragment fragment;

	ColumnHandler(ServiceFragment fragment) {
		// The main looper makes handleMessage run on the UI thread even when ColumnLoaderTask
		// sends from its worker thread.
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// 页面已离开时不再处理
		if (fragment.getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case VIEW_READY:
			fragment.loadCampusHires();
			break;
		case LOADED:
			// Cleared first, so a later LOADED replaces the list instead of appending to it.
			fragment.campusHires.clear();
			fragment.campusHires.addAll((List<CampusHire>) msg.obj);
			fragment.showCampusHires();
			break;
		}
	}
}
