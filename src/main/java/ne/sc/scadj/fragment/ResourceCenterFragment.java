/*
 * Shows a fixed menu of reference sections and opens a separate screen for each one. onCreateView
 * inflates the layout, sets the title text and attaches one shared click listener to five row
 * views. On a tap, that listener picks the target activity by the row's view id, records an
 * analytics event and starts the activity. The only other state is the last launched Intent, which
 * each tap replaces.
 */
package ne.sc.scadj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ne.sc.scadj.R;
import ne.sc.scadj.map.ScadjMapNewActivity;
import ne.sc.scadj.model3.buildingv2.BuildingListActivity;
import ne.sc.scadj.model3.restraint.RestraintActivity;
import ne.sc.scadj.model3.soldierv2.SoldierListActivity;
import ne.sc.scadj.model3.tectreev2.TechnologyTreeActivity;
import ne.sc.scadj.util.AnalyticsHelper;

public class ResourceCenterFragment extends Fragment {

    private TextView titleView;
    /**
     * Replaced on every tap and used only right away, so it holds nothing between clicks.
     */
    private Intent intent;
    /**
     * Shown in the title bar once the view is inflated.
     */
    private String title = "资料中心";

    /**
     * Each row is bound in onCreateView and wired to itemClickListener, so all five must exist in
     * the inflated layout.
     */
    private RelativeLayout bxLayout, soldierLayout, buildingLayout, techLayout, mapLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.part3_grownupschool, container, false);
        titleView = (TextView) view.findViewById(R.id.ivTitleName);
        titleView.setText(title);
        bxLayout = (RelativeLayout) view.findViewById(R.id.item_1_bx);
        mapLayout = (RelativeLayout) view.findViewById(R.id.item_2_map);
        // All rows share one listener that branches on view id, so a new row needs both a listener
        // set here and a matching case in the switch.
        bxLayout.setOnClickListener(itemClickListener);
        mapLayout.setOnClickListener(itemClickListener);
        soldierLayout = (RelativeLayout) view.findViewById(R.id.item_4_soldierlist);
        soldierLayout.setOnClickListener(itemClickListener);
        buildingLayout = (RelativeLayout) view.findViewById(R.id.item_5_buildinglist);
        buildingLayout.setOnClickListener(itemClickListener);
        techLayout = (RelativeLayout) view.findViewById(R.id.item_6_tecetree);
        techLayout.setOnClickListener(itemClickListener);



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * As a field initializer it exists before onCreateView runs, so it is never null when the rows
     * register it.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps whose view id matches no case do nothing.
            switch (v.getId()) {
                case R.id.item_1_bx: {
                    //兵种相克
                    AnalyticsHelper.trackEvent("兵种相克点击数");
                    // Fragment.startActivity needs the fragment to be attached, which holds while
                    // its views can receive clicks.
                    intent = new Intent(v.getContext(), RestraintActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.item_2_map: {
                    //地图分析
                    AnalyticsHelper.trackEvent("地图分析点击数");
                    intent = new Intent(v.getContext(), ScadjMapNewActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.item_4_soldierlist: {
                    //兵种资料
                    AnalyticsHelper.trackEvent("兵种资料点击数");
                    intent = new Intent(v.getContext(), SoldierListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.item_5_buildinglist: {
                    //建筑资料
                    AnalyticsHelper.trackEvent("建筑资料点击数");
                    intent = new Intent(v.getContext(), BuildingListActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.item_6_tecetree: {
                    //科技树资料
                    AnalyticsHelper.trackEvent("科技树资料点击数");
                    intent = new Intent(v.getContext(), TechnologyTreeActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

}
