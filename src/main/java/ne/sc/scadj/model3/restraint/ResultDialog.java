/*
 * Lists the given results through a ResultAdapter and closes when the close view is tapped. The
 * list is kept as passed in and the adapter is built in onCreate, so the caller fills the list
 * before showing the dialog.
 */
package ne.sc.scadj.model3.restraint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.ResultBean;

public class ResultDialog extends Dialog {

	private ArrayList<ResultBean> results = null;
	private ListView listView = null;
	private ResultAdapter adapter = null;

	public ResultDialog(Context context, int themeResId, @NonNull ArrayList<ResultBean> res) {
		super(context, themeResId);
		results = res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_dialog);

		adapter = new ResultAdapter(results);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
