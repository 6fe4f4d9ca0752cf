/*
 * Displays one training tactic received as the serializable "trainingBean" extra: its name, its
 * description, its point text and a row of its restraint names. Each restraint name is a clickable
 * view tagged with that name. Clicking one looks the name up through TrainingDao and redraws the
 * screen with the result, or shows a "not in this version" dialog. The show-now button passes
 * whichever training is currently displayed to VoiceTorialV2Activity.
 */
package ne.sc.scadj.model1.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.Restraint;
import ne.sc.scadj.beans.TrainingBean;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.game.data.TrainingDao;
import ne.sc.scadj.game.play.SoundManager;
import ne.sc.scadj.util.AnalyticsHelper;

public class SCSListDetailV2 extends BaseActivity implements
        View.OnClickListener {




    private TextView nameView;

    private TextView zsText;

    private TextView ydText;



    private Button shareButton;
    private Button showNowButton;




    private LinearLayout restraintLayout;

    private TextView backButton;


    /**
     * Built once in initViews. Each showNotReadyDialog call creates and shows a fresh dialog from
     * it, so it must exist before any restraint click.
     */
    private AlertDialog.Builder notReadyDialog;


    /**
     * The training on screen. It is replaced only when a restraint lookup succeeds, and it is what
     * the show-now button forwards.
     */
    private TrainingBean training;


    /**
     * Clears the row first, so showing another training does not append to the old names. Each
     * view's tag holds its name, which onClick's default branch reads back.
     */
    private void showRestraints(TrainingBean hero) {
        restraintLayout.removeAllViews();
        for (Restraint restraint : hero.getRestraint()) {
            TextView textView = new TextView(this);
            setRestraintText(textView, restraint.getName());
            textView.setTag(restraint.getName());
            textView.setOnClickListener(this);
            restraintLayout.addView(textView);
        }
    }

    private void initViews() {
        buildNotReadyDialog();
        zsText = (TextView) findViewById(R.id.content_zs);
        ydText = (TextView) findViewById(R.id.content_yd);
        restraintLayout = (LinearLayout) findViewById(R.id.restraint_content);
        nameView = (TextView) findViewById(R.id.detail_name);
        shareButton = (Button) findViewById(R.id.commentshare_btn);
        showNowButton = (Button) findViewById(R.id.btn_shownow);
        backButton = (TextView) findViewById(R.id.btn_detail_back);


        shareButton.setOnClickListener(this);
        showNowButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    private void closeScreen() {
        this.finish();
    }

    private TrainingBean loadTraining(String name) {
        return TrainingDao.getInstance(this).getTraining(getApplicationContext(),
                name);
    }

    /**
     * When the lookup returns null, the training and the detail already on screen are left as
     * they were, and only the dialog appears.
     */
    private void showTraining(String heroName) {
        TrainingBean found = loadTraining(heroName);
        if (found == null) {
            showNotReadyDialog();
        } else {
            training = found;
            showTrainingDetail(training);
            return;
        }
    }

    private void buildNotReadyDialog() {
        notReadyDialog = new AlertDialog.Builder(this);
        notReadyDialog
                .setMessage("该类战术尚未加入此版本哦，请勿狂点捏小伙伴~~");
        notReadyDialog.setTitle("提示");
        notReadyDialog.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
    }

    private void setRestraintText(TextView textView, String string) {
        textView.setTextSize(12f);
        textView.setText(string);
        textView.setTextColor(Color.WHITE);
    }

    private void showNotReadyDialog() {
        notReadyDialog.create().show();
    }

    private void showTrainingDetail(TrainingBean hero) {
        // Concatenating with "" turns a null field into the text "null" instead of failing.
        nameView.setText("" + hero.getName());
        zsText.setText("" + hero.getDescription());
        ydText.setText("" + hero.getPoint());
        showRestraints(hero);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_detail_back:
                closeScreen();
                break;
            case R.id.btn_shownow:
                AnalyticsHelper.trackEvent("战术模拟点击数");
                Intent intent2 = new Intent(this, VoiceTorialV2Activity.class);
                intent2.putExtra("trainingBean", training);
                startActivity(intent2);
                break;
            case R.id.commentshare_btn:

                onShareClick();
                break;
            // Restraint views are created without an id, so their clicks reach this branch. Views
            // with no tag are ignored here, although the event is still tracked.
            default:
                AnalyticsHelper.trackEvent("克制战术点击数");

                Object tag = v.getTag();
                if (tag != null) {
                    String heroName = (String) tag;
                    showTraining(heroName);
                }
        }
    }

    private void onShareClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required, because onCreate passes it straight to showTrainingDetail.
        training = (TrainingBean) getIntent().getSerializableExtra(
                "trainingBean");
        setContentView(R.layout.xml_textdetail_new_v2);
        initViews();
        showTrainingDetail(training);
    }

    @Override
    protected void onDestroy() {
        // Releases the shared sound manager before the activity is torn down.
        SoundManager.getInstance().release();
        super.onDestroy();
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is called, and the key still goes on to the superclass, which handles back as
            // well.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
