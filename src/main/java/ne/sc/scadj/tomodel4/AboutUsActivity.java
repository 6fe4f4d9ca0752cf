/*
 * Shows the about screen: a title bar with a back control, the installed version name, a clickable
 * link line, and a share button that opens a SharePopup. onCreate prepares the layout, animation
 * and popup, then initViews binds the views and wires the listeners.
 */
package ne.sc.scadj.tomodel4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ne.sc.scadj.R;
import ne.sc.scadj.share.SharePopup;

public class AboutUsActivity extends Activity {
    public TextView backButton;

    RelativeLayout rootLayout;
    public RelativeLayout rootLayoutAlt;
    View rootView;
    LayoutInflater inflater;
    Button btnShare;
    TextView linkView;
    TextView versionView;
    TextView titleView;
    SharePopup shareMenu;
    SpannableString linkText;


    Button btnAlt1;
    Button btnAlt2;
    Button btnAlt3;
    Button btnAlt4;
    Button btnAlt5;
    Button btnAlt6;
    Button btnAlt7;
    Button btnAlt8;
    Button btnAlt9;

    Animation animSlideIn;
    Animation animSlideOut;
    Animation animFadeIn;
    Animation animFadeOut;
    Animation animZoomIn;
    Animation animZoomOut;


    Button btnFeedback;
    Button btnRate;
    Button btnUpdate;
    Button btnHelp;
    Button btnTerms;
    Button btnPrivacy;
    Button btnContact;
    Button btnAbout;

    static boolean enabled = true;

    /**
     * Reads versionName for this app's own package; if the lookup fails it prints the stack trace
     * and returns null, which initViews treats as no version to show.
     */
    private String getVersionName() {
        String version = null;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(this.getApplication().getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    void initViews() {
        rootView = findViewById(android.R.id.content);
        rootView.startAnimation(animFadeIn);
        // These lookups search the layout set by setContentView in onCreate.
        btnShare = (Button) AboutUsActivity.this.findViewById(R.id.btn_aboutShare);
        linkView = (TextView) AboutUsActivity.this.findViewById(R.id.linkadd);
        versionView = (TextView) findViewById(R.id.version);

        rootLayout = (RelativeLayout) findViewById(R.id.about_whole);

        this.backButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
        this.backButton.setVisibility(View.VISIBLE);
        this.titleView = (TextView) findViewById(R.id.ivTitleName);
        titleView.setText("关于我们");

        String version = getVersionName();
        if (version != null) {
            // When version is null, the text view keeps whatever the layout gives it.
            versionView.setText("版本号:v" + version);
        }

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent startIntent = new Intent();
                // -1 is Activity.RESULT_OK, so a caller that started this screen for a result sees
                // success; the system back key in onBackPressed finishes without setting a result.
                AboutUsActivity.this.setResult(-1, startIntent);
                AboutUsActivity.this.finish();
            }
        });

        // swallows clicks on the background
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The anchor view only supplies the window the popup attaches to; the zero offsets
                // place it purely by the gravity flags.
                shareMenu.showAtLocation((View) findViewById(R.id.bind_main_xnl), 0x31, 0, 0);
            }
        });

        linkText = new SpannableString("app.example/fg");
        // The URL span covers indices 0 to 14, all 14 characters of linkText, so a tap anywhere on
        // the text opens the link.
        linkText.setSpan(new URLSpan(
                        "http://app.example/fg"
                ), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        linkText.setSpan(new ForegroundColorSpan(0xffffffff), 0, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // This span ends at 13, so the last character stays in the regular style while still being
        // white and linked.
        linkText.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        linkView.setText(linkText);
        linkView.setClickable(true);
        // LinkMovementMethod is what dispatches taps to the URLSpan; without it the text would
        // render but not open the link.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.xml_aboutus_854);

        inflater = LayoutInflater.from(AboutUsActivity.this);
        animFadeIn = AnimationUtils.loadAnimation(this, R.anim.transparent_view);
        // initViews needs animFadeIn and shareMenu, so both are set before it runs;
        // the share button opens shareMenu.
        shareMenu = new SharePopup(this);

        initViews();
    }

}
