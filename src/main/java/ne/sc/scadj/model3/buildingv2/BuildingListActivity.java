/*
 * Lists buildings for one of three races chosen by a radio group and opens the detail screen for a
 * tapped row. One BuildingListLoader holds the terran, protoss and zerg lists. The adapter is
 * built around that loader and attached before loading starts, and it is only told to redraw when
 * data arrives or the race changes. The click handler maps the current race to the matching loader
 * list and passes race, id and version to BuildingDetailActivity, which uses the same 0, 1, 2
 * numbering.
 */
package ne.sc.scadj.model3.buildingv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ne.sc.scadj.ShowHideAnimator;
import ne.sc.scadj.R;
import ne.sc.scadj.beans.BuildingBean;
import ne.sc.scadj.model3.soldierv2.LoadingIndicator;
import ne.sc.scadj.util.ToastUtil;

// 建筑 - 列表
public class BuildingListActivity extends Activity {
    private ListView listView;
    RadioGroup raceGroup;
    /**
     * Starts at 0, matching terran; selectRace changes it and refreshes the adapter.
     */
    public int race = 0; // 0 - terran, 1 - protoss, 2 - zerg
    BuildingListLoader loader;
    private LoadingIndicator loadingDialog;
    BuildingAdapter listAdapter;
    private ShowHideAnimator animationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_soldier_and_buildinglist_v2);
        // initViews must run first, because loadData attaches the adapter to listView.
        this.initViews();
        this.loadData();
    }

    /**
     * 选择种族
     */
    private void selectRace(int race) {
        // Picking the race already shown does nothing, so the list is neither refreshed nor
        // animated again.
        if (this.race != race) {
            this.race = race;
            listAdapter.notifyDataSetChanged();
            if (animationHelper == null) {
                // The animator is created on the first race switch and reused after that.
                animationHelper = new ShowHideAnimator();
            }
            animationHelper.slideFadeIn(listView, 500L, 0L);
        }
    }

    private RadioGroup.OnCheckedChangeListener raceChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each radio id maps to the race number used by the list, the click handler and the
            // detail screen.
            switch (checkedId) {
                // 人类
                case R.id.menu_humand_first:
                    selectRace(0);
                    break;

                // 神族
                case R.id.menu_stard_second:
                    selectRace(1);
                    break;

                // 虫族
                case R.id.menu_bugd_third:
                    selectRace(2);
                    break;

            }
        }
    };

    private void loadData() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingIndicator(this);
        }
        loadingDialog.show();
        loader = new BuildingListLoader(this);
        listAdapter = new BuildingAdapter(this, loader);
        listView.setAdapter(listAdapter);
        // The adapter already holds the loader, so a redraw is all that is needed once data
        // arrives.
        loader.loadBuildings(new BuildingListCallback() {
            @Override
            public void onLoaded(ArrayList<BuildingBean> terranList, ArrayList<BuildingBean> protossList, ArrayList<BuildingBean> zergList) {
                listAdapter.notifyDataSetChanged();
                loadingDialog.hide();
            }

            @Override
            public void onEmpty() {
                // On failure the indicator is hidden and the list stays as it was.
                ToastUtil.showTextToast(BuildingListActivity.this, "获取网络数据失败");
                loadingDialog.hide();
            }
        });
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.soldier_list);
        raceGroup = (RadioGroup) findViewById(R.id.radiogroup);
        raceGroup.setOnCheckedChangeListener(raceChangeListener);

        TextView backBtn = (TextView) findViewById(R.id.ivTitleBtnLeft);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BuildingListActivity.this.finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.ivTitleName);
        titleTextView.setText("建筑资料");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(BuildingListActivity.this,
                        BuildingDetailActivity.class);
                // The detail screen turns this number into T, P or Z.
                intent.putExtra("race", race);
                // position indexes the list of the race shown when the row is tapped; any race
                // other than 0 or 1 reads the zerg list.
                if (race == 0) {
                    intent.putExtra("id", loader.terranBuildings.get(position)
                            .getId());
                    intent.putExtra("version", loader.terranBuildings.get(position)
                            .getVersion());
                } else if (race == 1) {
                    intent.putExtra("id",
                            loader.protossBuildings.get(position).getId());
                    intent.putExtra("version",
                            loader.protossBuildings.get(position).getVersion());
                } else {
                    intent.putExtra("id",
                            loader.zergBuildings.get(position).getId());
                    intent.putExtra("version",
                            loader.zergBuildings.get(position).getVersion());
                }
                startActivity(intent);
            }
        });
    }
}
