/*
 * Shows one building's details: race number, id and version come from the launching intent, a
 * LoadingIndicator shows while BuildingDetailLoader fetches the data, and the callback either
 * fills the screen or shows a failure toast. The race number 0, 1 or 2 becomes the letter code T,
 * P or Z, which the loader receives and which later picks the gas and build-time icons. The
 * content area is made visible only once data is bound.
 */
package ne.sc.scadj.model3.buildingv2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ne.sc.scadj.R;
import ne.sc.scadj.model3.soldierv2.LoadingIndicator;
import ne.sc.scadj.util.ToastUtil;

// 建筑 - 详情
public class BuildingDetailActivity extends Activity {
    private RelativeLayout contentLayout;
    private BuildingDetailLoader detailLoader;
    private LoadingIndicator loadingDialog;
    /**
     * Images are cached in memory and on disk, and the same placeholder shows while loading, for
     * an empty URL and on failure.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .showImageOnFail(R.drawable.arms_relative_pic_loading)
            .showImageForEmptyUri(R.drawable.arms_relative_pic_loading)
            .showImageOnLoading(R.drawable.arms_relative_pic_loading).build();
    private String buildingId, version;
    private int race;
    private String raceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xml_building_detail_v22);
        // Defaults to 1 when the extra is missing; only 0, 1 and 2 set raceCode, and any other
        // value leaves it null.
        race = getIntent().getIntExtra("race", 1);// 0 - t, 1 - p, 2 - z
        switch (race) {
            case 0:
                raceCode = "T";
                break;
            case 1:
                raceCode = "P";
                break;
            case 2:
                raceCode = "Z";
                break;
        }
        buildingId = this.getIntent().getStringExtra("id");
        version = this.getIntent().getStringExtra("version");
        this.loadBuildingData();
    }

    /**
     * The indicator is created once and reused if loading runs again.
     */
    private void loadBuildingData() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingIndicator(this);
        }
        loadingDialog.show();
        detailLoader = new BuildingDetailLoader(this, raceCode, buildingId, version);
        // Both paths hide the indicator; on success the data is bound first.
        detailLoader.load(new BuildingDetailCallback() {
            @Override
            public void onLoaded(BuildingDetailBean detail) {
                bindBuildingDetail(detail);
                loadingDialog.hide();
            }

            @Override
            public void onEmpty() {
                ToastUtil.showTextToastWithDuration(BuildingDetailActivity.this, "获取网络数据失败", Toast.LENGTH_SHORT);
                loadingDialog.hide();
            }
        });
    }

    private void bindBuildingDetail(BuildingDetailBean detail) {
        TextView middleTitle = (TextView) findViewById(R.id.tv_middle_name);
        // The title reads name(shortcut key).
        middleTitle.setText(detail.getName() + "(" + detail.getShortcutsKey() + ")");

        TextView leftView = (TextView) findViewById(R.id.left_view);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuildingDetailActivity.this.finish();
            }
        });
        contentLayout = (RelativeLayout) findViewById(R.id.content);
        // Made visible only here, after the data has arrived.
        contentLayout.setVisibility(View.VISIBLE);
        TextView nameTextView = (TextView) findViewById(R.id.tv_build_name);
        ImageView pictureImageView = (ImageView) findViewById(R.id.iv_build_pic);
        TextView hpTextView = (TextView) findViewById(R.id.tv_HP);
        TextView energyTextView = (TextView) findViewById(R.id.tv_energy);
        TextView shieldTextView = (TextView) findViewById(R.id.tv_shield);

        nameTextView.setText(detail.getName());
        energyTextView.setText(detail.getEnergy());
        hpTextView.setText(detail.getHp());
        shieldTextView.setText(detail.getShield());

        // An empty picture URL shows the placeholder set in imageOptions.
        ImageLoader.getInstance().displayImage(detail.getPicture(), pictureImageView, imageOptions);

        this.populateTechnologies();

        TextView defenseTextView = (TextView) findViewById(R.id.tv_defense);
        TextView attackTextView = (TextView) findViewById(R.id.tv_attack);
        TextView rangeTextView = (TextView) findViewById(R.id.tv_range);
        TextView intervalTextView = (TextView) findViewById(R.id.tv_interval);

        defenseTextView.setText(detail.getDefense());
        attackTextView.setText(detail.getAttack());
        rangeTextView.setText(detail.getRange());
        intervalTextView.setText(detail.getInterval());

        TextView oreTextView = (TextView) findViewById(R.id.tv_ore);
        TextView gasTextView = (TextView) findViewById(R.id.tv_gas);
        TextView buildTimeTextView = (TextView) findViewById(R.id.tv_build_time);
        TextView shortcutKeyTextView = (TextView) findViewById(R.id.tv_shortcut_key);

        oreTextView.setText(detail.getOre());
        gasTextView.setText(detail.getGas());
        buildTimeTextView.setText(detail.getBuildTime());
        shortcutKeyTextView.setText(detail.getShortcutsKey());

        TextView unlockSoldierTextView = (TextView) findViewById(R.id.tv_unlock_soldier);
        TextView unlockBuildingTextView = (TextView) findViewById(R.id.tv_unlock_building);
        TextView mountTextView = (TextView) findViewById(R.id.tv_mount);

        unlockSoldierTextView.setText(detail.getUnlockSoldier());
        unlockBuildingTextView.setText(detail.getUnlockBuilding());
        mountTextView.setText(detail.getMount());

        ImageView iv_technology = (ImageView) findViewById(R.id.iv_technology);
        ImageView iv_defense = (ImageView) findViewById(R.id.iv_defense);
        ImageView iv_attack = (ImageView) findViewById(R.id.iv_attack);
        ImageView iv_ore = (ImageView) findViewById(R.id.iv_ore);
        ImageView iv_gas = (ImageView) findViewById(R.id.iv_gas);
        ImageView iv_building = (ImageView) findViewById(R.id.iv_building);
        // The ore icon is the same for every race, and only the gas and build-time icons change;
        // any code other than T or P takes the Z icons.
        if (raceCode.equals("T")) {
            iv_ore.setBackgroundResource(R.drawable.jingtikuang);
            iv_gas.setBackgroundResource(R.drawable.ws_t);
            iv_building.setBackgroundResource(R.drawable.time_t);
        } else if (raceCode.equals("P")) {
            iv_ore.setBackgroundResource(R.drawable.jingtikuang);
            iv_gas.setBackgroundResource(R.drawable.ws_p);
            iv_building.setBackgroundResource(R.drawable.time_p);
        } else {
            iv_ore.setBackgroundResource(R.drawable.jingtikuang);
            iv_gas.setBackgroundResource(R.drawable.ws_z);
            iv_building.setBackgroundResource(R.drawable.time_z);
        }
    }

    /**
     * Reads the detail held by detailLoader rather than the callback's argument, so the loader
     * must have stored its result by the time onLoaded runs.
     */
    private void populateTechnologies() {
        LinearLayout technologyLayout = (LinearLayout) findViewById(R.id.technology);
        LayoutInflater inflater = LayoutInflater.from(this);
        // String.split treats the key as a regular expression and drops trailing empty pieces;
        // text without the key gives a single row.
        String[] technologies = detailLoader.detail.getTechnology().split(BuildingDetailLoader.TECHNOLOGY_SPIRIT_KEY);

        for (int i = 0; i < technologies.length; i++) {
            // Inflated without a parent, so layout attributes on the row's root are ignored; rows
            // are appended without clearing the layout first.
            TextView view = (TextView) inflater.inflate(R.layout.mytextview, null);
            view.setText(technologies[i]);
            technologyLayout.addView(view);
        }
    }

}
