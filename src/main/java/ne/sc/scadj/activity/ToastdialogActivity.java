/*
 * Dialog-styled activity that shows a title and a message from its intent extras, with confirm and
 * cancel buttons. Each button reports to the static dialogListener when one is set and then
 * finishes the activity. Back presses are ignored, and onDestroy clears the listener so that it
 * does not outlive the dialog.
 */
package ne.sc.scadj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ne.sc.scadj.R;

public class ToastdialogActivity extends Activity {

	public static final String TITLE_KEY = "title";
	public static final String CONTENT_KEY = "content";

	private TextView titleView;
	private TextView contentView;
	private String title;
	private String content;

	public void bindViews() {
		titleView=(TextView) findViewById(R.id.tv_toast_dialog_title);
		// The title view is made visible only when a title extra is present; without a content
		// extra, the content view keeps its layout text.
		if (title!=null) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		contentView=(TextView) findViewById(R.id.tv_toast_dialog_content);
		if (content !=null) {
			contentView.setText(content);
		}
		((Button)findViewById(R.id.toast_dialog_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogListener!=null) {
					dialogListener.onConfirm(v);
					finish();
				}else {
					finish();
				}
			}
		});
		((Button)findViewById(R.id.toast_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (dialogListener!=null) {
					dialogListener.onCancel(v);
					finish();
				}else {
					finish();
				}
			}
		});
	}

	/**
	 * Being static, one listener serves whichever instance is showing, and it must be assigned
	 * before startActivity, since onCreate never sets it.
	 */
	public static ToastDialogListener dialogListener;

	public interface ToastDialogListener{
		public void onConfirm(View v);
		public void onCancel(View v);
	}


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toast_dialog);
		content = getIntent().getStringExtra(CONTENT_KEY);
		title = getIntent().getStringExtra(TITLE_KEY);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// Touches outside the window do not close it, so the two buttons are the only way to
			// close the dialog.
			setFinishOnTouchOutside(false);
		}
		this.bindViews();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		dialogListener=null;
		super.onDestroy();
	}

}
