/*
 * Shows a one-time image popup whose content is described by remote JSON. displayAlert creates the
 * dialog and starts an asynchronous GET of ApiUrls.alertJsonUrl, and nothing appears until that
 * response arrives. The dialog is shown only when "available" is "y" and "alert-version" differs
 * from the version stored in PreferenceStore; that version is then stored, so the same alert is
 * not shown again. show() runs onCreate, which inflates the layout and creates alertImage before
 * the image URL is loaded into it. The button only closes the popup, while the image also opens
 * alert-redirect in MainPopupWebActivity.
 */
package ne.sc.scadj.adAndNoticev2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.common.ApiUrls;
import app.common.PreferenceStore;

import ne.sc.scadj.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出框广告窗口
 */

public class AlertPopupDialog extends Dialog implements android.view.View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    private String extraKey;
    private Button okButton;
    private String alertUrl;
    private ImageView alertImage;
    /**
     * Overwritten by every successful parse, even when the popup is not shown.
     */
    private String redirectUrl = "";


    public static void displayAlert(Context activity, String extrakey) {
        AlertPopupDialog dialog = new AlertPopupDialog(activity, extrakey);
        dialog.startAlertCheck();
    }

    private AlertPopupDialog(Context context, String extraKey) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.extraKey = extraKey;
    }

    private void requestAlertInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(ApiUrls.alertJsonUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Converts the body with the platform default charset, which is UTF-8 on Android.
                String jsonString = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // getString throws JSONException when a key is missing; the catch below then
                    // leaves the popup hidden and the stored version unchanged.
                    String mVersion = jsonObject.getString("alert-version");
                    String isAvailable = jsonObject.getString("available");
                    redirectUrl = jsonObject.getString("alert-redirect");
                    if (isAvailable.equals("y") && !mVersion.equals(PreferenceStore.getStoredValue("alert-version"))) {
                        // The window feature has to be requested before content is set, and show()
                        // triggers onCreate's setContentView, so this call must come first.
                        AlertPopupDialog.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        AlertPopupDialog.this.show();
                        alertUrl = jsonObject.getString("alert-url");
                        ImageLoader.getInstance().displayImage(alertUrl, alertImage);
                        // Recording the version now stops a later check from showing the same
                        // alert again.
                        PreferenceStore.putValue("alert-version", mVersion);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    public void startAlertCheck() {
        requestAlertInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ikonw:
                dismiss();
                break;
            case R.id.popupAlertImage:
                dismiss();
                // With no redirect URL, a tap on the image just closes the popup.
                if (redirectUrl != null && !redirectUrl.equals("")) {
                    Intent intent = new Intent(context, MainPopupWebActivity.class);
                    intent.putExtra("URL", redirectUrl);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        View alertView = inflater.inflate(R.layout.main_dialogpop, null);
        okButton = (Button) alertView.findViewById(R.id.ikonw);
        alertImage = (ImageView) alertView.findViewById(R.id.popupAlertImage);

        setContentView(alertView);
        okButton.setOnClickListener(AlertPopupDialog.this);
        alertImage.setOnClickListener(AlertPopupDialog.this);
        // A touch outside does not dismiss the popup, so it has to be closed with the button, the
        // image or the back key.
        setCanceledOnTouchOutside(false);
    }

}
