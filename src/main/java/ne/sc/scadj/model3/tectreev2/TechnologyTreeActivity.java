/*
 * Shows the tech tree image for one of three races in a zoomable PhotoView, switched by a
 * RadioGroup. onCreate resets selectedTab, builds Universal Image Loader options with memory and
 * disk caching, then asks TechTreeLoader for URLs. On success the URL for the selected tab is
 * displayed, and later tab changes load the matching URL. imageListener drives the loading dialog
 * and keeps the content hidden until a bitmap arrives, then fades it in.
 */
package ne.sc.scadj.model3.tectreev2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ne.sc.scadj.ShowHideAnimator;
import ne.sc.scadj.R;
import ne.sc.scadj.model3.soldierv2.LoadingIndicator;
import ne.sc.scadj.util.ToastUtil;

import uk.co.senab.photoview.PhotoView;

public class TechnologyTreeActivity extends Activity {

    /**
     * Tab index read by TechTreeLoader.getImageUrl: 0 terr, 1 prot, any other value zerg. Being
     * static, it is reset in onCreate to match the RadioGroup's first tab.
     */
    public static int selectedTab = 0;

    private PhotoView photoView;
    private RadioGroup radioGroup;
    private RelativeLayout contentLayout;

    /**
     * Created in initViews before treeLoader.load runs, because onError hides it and load may call
     * back at once.
     */
    private LoadingIndicator loadingDialog;
    private ShowHideAnimator animator;

    private TechTreeLoader treeLoader;

    private DisplayImageOptions imageOptions;

    private ImageLoadingListener imageListener = new ImageLoadingListener(){

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // The content is shown only once a bitmap has arrived. onLoadingStarted hides it again
            // whenever a new load starts.
            contentLayout.setVisibility(View.VISIBLE);
            loadingDialog.hide();

            // The animator is made on the first completed load and reused for later tabs; the fade
            // lasts 500 ms with no delay.
            if(animator == null) {
                animator = new ShowHideAnimator();
            }
            animator.fadeIn(photoView, 500L, 0L);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loadingDialog.show();
            contentLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            // On failure or cancel only the dialog is hidden; the content stays gone from
            // onLoadingStarted.
            loadingDialog.hide();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loadingDialog.hide();
        }

    };

    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Ids not listed are ignored.
            switch (checkedId) {
                case R.id.menu_humand_first:
                    selectTab(0);
                    break;
                case R.id.menu_stard_second:
                    selectTab(1);
                    break;
                case R.id.menu_bugd_third:
                    selectTab(2);
                    break;
            }

        }
    };

    private void selectTab(int idx) {
        // Checking the current tab again does nothing. A change stores the index first because
        // getImageUrl reads the static field.
        if(selectedTab != idx) {
            selectedTab = idx;
            ImageLoader.getInstance().displayImage(treeLoader.getImageUrl(), photoView, imageOptions, imageListener);
        }
    }


    /**
     * Images are kept in memory and on disk, and EXIF data is applied, so returning to a tab can
     * reuse the stored bitmap.
     */
    private void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    private void initViews() {
        TextView left = (TextView) findViewById(R.id.ivTitleBtnLeft);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.ivTitleName);
        title.setText("科技树");

        photoView = (PhotoView) findViewById(R.id.iv_tecot);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(radioListener);

        contentLayout = (RelativeLayout) findViewById(R.id.content);

        treeLoader = new TechTreeLoader();

        if(loadingDialog == null) {
            loadingDialog = new LoadingIndicator(this);
        }

        // When the cached version is current, load calls onSuccess at once, so the image request
        // can start inside onCreate. imageOptions and loadingDialog must exist before this call.
        treeLoader.load(new TreeLoadListener() {

            public void onError() {
                ToastUtil.showTextToastWithDuration(TechnologyTreeActivity.this, "获取图片链接失败", Toast.LENGTH_SHORT);
                loadingDialog.hide();
            }

            public void onSuccess() {
                ImageLoader.getInstance().displayImage(treeLoader.getImageUrl(), photoView, imageOptions, imageListener);
            }
        });
    }



    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_tecotree_v2);
        // Reset before initViews because load may read it immediately.
        selectedTab = 0;

        initImageOptions();
        initViews();
    }

}
