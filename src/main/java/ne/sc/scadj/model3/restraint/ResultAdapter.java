/*
 * Feeds the result dialog's list, drawing each ResultBean as an enemy unit with up to three
 * counter icons, or, for a RECOMEND row, as a combined counter line with plus images. Normal rows
 * are recycled through a ResultViewHolder kept in the view tag. RECOMEND rows are inflated each
 * time and tagged null, so no later row reuses them. All images load through the shared
 * ImageLoader with one placeholder.
 */
package ne.sc.scadj.model3.restraint;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ne.sc.scadj.R;
import ne.sc.scadj.beans.ResultBean;
import ne.sc.scadj.beans.SoldierBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("InflateParams")
public class ResultAdapter extends BaseAdapter {
    /**
     * Three icon slots per row; counters past the third are not drawn.
     */
    private static final int[] recomendViewIds = new int[]{
            R.id.recomend_01,
            R.id.recomend_02,
            R.id.recomend_03,
    };

	private ArrayList<ResultBean> results = null;

    /**
     * recomendViews is keyed 0 to 2 in slot order. enemyView is set only for normal rows, and the
     * plus views only for RECOMEND rows.
     */
    private static class ResultViewHolder {
        public SparseArray<ImageView> recomendViews;
        public ImageView enemyView;
        public ImageView plusView1, plusView2;

        public ResultViewHolder() {
            recomendViews = new SparseArray<ImageView>(3);
        }
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = null;


	/**
	 * Keeps the caller's list as given, so rows show whatever the list holds when they are drawn.
	 */
	public ResultAdapter(ArrayList<ResultBean> values) {
		results = values;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.arms_relative_pic_loading)
                .showImageForEmptyUri(R.drawable.arms_relative_pic_loading)
                .showImageOnFail(R.drawable.arms_relative_pic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
	}


    /**
     * Any type other than "RECOMEND", such as "NORMAL", is drawn as a normal row.
     */
    private boolean isRecomendRow(int position) {
        ResultBean res = getItem(position);
        return res.type.equals("RECOMEND");
    }


	@Override
	public ResultBean getItem(int position) {
		return results.get(position);
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultBean res = getItem(position);
        int recomendCount = res.recomend.size();
        ResultViewHolder vh;
        boolean isRecomendRow = isRecomendRow(position);

        // A recycled view is reused only for a normal row that carries a holder. RECOMEND views
        // are tagged null, so they fail this test and are never reused.
        if (isRecomendRow || convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            vh = new ResultViewHolder();

            if (isRecomendRow) {
                convertView = inflater.inflate(R.layout.dialog_result_item_recomend, null);
                vh.plusView1 = (ImageView)convertView.findViewById(R.id.plus_01);
                vh.plusView2 = (ImageView)convertView.findViewById(R.id.plus_02);
                convertView.setTag(null);
            } else {
                convertView = inflater.inflate(R.layout.dialog_result_item_normal, null);
                vh.enemyView = (ImageView)convertView.findViewById(R.id.enemy);
                convertView.setTag(vh);
            }

            // Keys are put in ascending order, so valueAt(i) below returns the view stored for
            // slot i.
            for (int i = 0; i < recomendViewIds.length; i++) {
                vh.recomendViews.put(i, (ImageView)convertView.findViewById(recomendViewIds[i]));
            }
		} else {
            vh = (ResultViewHolder)convertView.getTag();
        }


        if (!isRecomendRow) {
            imageLoader.displayImage(res.enemy.getImgurl(), vh.enemyView, displayOptions);
        }


        // Slot i is shown only when at least i + 1 counters exist; for example, two counters show
        // slots 0 and 1 and hide slot 2.
        for (int i = 0; i < recomendViewIds.length; i++) {
            if (recomendCount < i + 1) {
                vh.recomendViews.valueAt(i).setVisibility(View.GONE);
            } else {
                vh.recomendViews.valueAt(i).setVisibility(View.VISIBLE);
                SoldierBean recomend = res.recomend.get(i);

                imageLoader.displayImage(recomend.getImgurl(), vh.recomendViews.valueAt(i), displayOptions);
            }
        }

        // Fewer than two counters show no plus image, exactly two show plus_01, and three or more
        // show both.
        if (isRecomendRow) {
            if (recomendCount < 2) {
                // hide plus view
                vh.plusView2.setVisibility(View.GONE);
                vh.plusView1.setVisibility(View.GONE);
            } else if (recomendCount == 2) {
                vh.plusView2.setVisibility(View.GONE);
                vh.plusView1.setVisibility(View.VISIBLE);
            } else if (recomendCount > 2) {
                vh.plusView2.setVisibility(View.VISIBLE);
                vh.plusView1.setVisibility(View.VISIBLE);
            }
        }

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
