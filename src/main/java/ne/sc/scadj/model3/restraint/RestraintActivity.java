/*
 * A screen where the user picks their own race and an enemy race on two wheels, taps enemy units
 * in a grid, and opens a dialog of recommended counter units. onCreate builds the grid adapter
 * over the shared soldiers list. It then finds the views, starts the soldier load, wires the
 * listeners, fills the grid and may fetch newer counter data. The wheel callbacks store usRace and
 * enemyRace, which refreshSoldiers and getRecomends read. buildResults turns the grid's selection
 * into the results list that ResultDialog shows.
 */
package ne.sc.scadj.model3.restraint;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import app.common.PreferenceStore;
import app.common.VersionCache;
import app.common.ApiUrls;
import app.net.AsyncHttpHelper;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.ShowHideAnimator;
import ne.sc.scadj.adapter2.BaseActivity;
import ne.sc.scadj.beans.RestraintBean;
import ne.sc.scadj.beans.RestraintGsonModel;
import ne.sc.scadj.beans.ResultBean;
import ne.sc.scadj.beans.SoldierBean;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.model3.restraint.cache.RestraintService;
import ne.sc.scadj.model3.soldierv2.SoldierBeanFactory;
import ne.sc.scadj.model3.soldierv2.SoldierDao;
import ne.sc.scadj.model3.soldierv2.SoldierListCallback;
import ne.sc.scadj.model3.soldierv2.SoldierListLoader;
import ne.sc.scadj.util.NetworkUtils;

import org.apache.http.Header;

import wheel.WheelView;

public class RestraintActivity extends BaseActivity {
	/**
	 * Passed to setVisibleItems on both race wheels in findViews.
	 */
	private static final int VISIBLE_ITEMS = 3;
	private WheelView usWheel, enemyWheel;
	private Button answerButton;

    private ShowHideAnimator gridAnimator;
	private TextView backButton, titleView;

	/**
	 * restraintAdapter holds this same list object, so refreshSoldiers changes it in place rather
	 * than assigning a new list.
	 */
	private ArrayList<SoldierBean> soldiers = new ArrayList<SoldierBean>();
	/**
	 * Wheel positions 0, 1 and 2 mean Terran, Protoss and Zerg in refreshSoldiers, and pick
	 * counter_t, counter_p and counter_z in getRecomends, matching the T, P, Z order of
	 * RaceWheelAdapter.
	 */
	private int usRace, enemyRace;
	private SoldierGridAdapter restraintAdapter;
    private GridView gridView;

    /**
     * Rebuilt by buildResults on every answer tap and handed by reference to ResultDialog.
     */
    private ArrayList<ResultBean> results = new ArrayList<ResultBean>();

	// 加载动画
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;


    public LayoutInflater layoutInflater;

	/**
	 * First-run guide overlays, shown and chained by setupRaceMask.
	 */
	private View raceMask;
    private View secondMask;

	// 联网更新的处理类（update）
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        private void showToastFailure() {
            Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showToastFailure();
        }

        // Parses the body as RestraintGsonModel JSON and lets the model persist itself through
        // save. A non-200 status, or an exception while parsing or saving, shows the failure
        // toast. A body that parses to null is dropped without a toast.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (statusCode != 200) {
                showToastFailure();
                return;
            }

            String updateString = new String(responseBody);
            Gson gson = new Gson();
            try {
                RestraintGsonModel update = gson.fromJson(updateString, RestraintGsonModel.class);
                if (update == null) {
                    return;
                }

                update.save();
            } catch (Exception e) {
                e.printStackTrace();
                showToastFailure();
            }
        }
    };

    /**
     * Does nothing without a network connection. Otherwise it downloads the counter JSON when the
     * stored version reads "-1" or differs from the cached server version string, and
     * responseHandler handles the response.
     */
    private void updateDataIfNeeded() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        }

        String serverVersion = VersionCache.getRestraintVersion();
        String localVersion = PreferenceStore.getStoredValue("RestraintGsonModel_VERSION");

        // compareTo is used only as an inequality test, so a server version that is either older
        // or newer triggers the download.
        if (localVersion.equals("-1") || serverVersion.compareTo(localVersion) != 0) {
            AsyncHttpHelper.getUrl(ApiUrls.unitRestraintJsonUrl, responseHandler);
        }
    }


    /**
     * Loads the units of the enemy race from SoldierDao into the shared soldiers list; an
     * enemyRace outside 0 to 2 leaves the list empty. The selection is cleared because the picked
     * beans belong to the previous race, and clearSelected also tells the grid to redraw.
     */
    private void refreshSoldiers() {
        ArrayList<SoldierBean> soldierBeans = new ArrayList<SoldierBean>();

        switch (enemyRace) {
            case 0:
                soldierBeans = SoldierDao.getInstance(this).getTerranSoldiers();
                break;
            case 1:
                soldierBeans = SoldierDao.getInstance(this).getProtossSoldiers();
                break;
            case 2:
                soldierBeans = SoldierDao.getInstance(this).getZergSoldiers();
                break;
            default:
                break;
        }

        // Clearing and then calling addAll keeps the same list object that the grid adapter reads.
        soldiers.clear();
        soldiers.addAll(soldierBeans);

        if (restraintAdapter != null) {
            restraintAdapter.clearSelected();
        }
    }


    /**
     * Wheel adapter for the three races. Index i pairs raceNames[i] with raceIcons[i], so both
     * arrays must keep the same order and length.
     */
    private static class RaceWheelAdapter extends wheel.h.a.b_2 {
        private String raceNames[] = {"T", "P", "Z"};
        private int raceIcons[] = new int[] {
                R.drawable.btntrran_1,
                R.drawable.btnpro_1,
                R.drawable.btnzerg_1
        };

        public RaceWheelAdapter(Context context) {
            super(context, R.layout.us_layout_v2, 0);
        }

        @Override
        public int a() {
            return raceNames.length;
        }

        /**
         * Lets the base class produce the row view, then puts the race icon for the same index on
         * its flag image.
         */
        @Override
        public View c(int index, View convertView, ViewGroup parent) {
            View view = super.c(index, convertView, parent);
            ImageView iconView = (ImageView) view.findViewById(R.id.flag);
            iconView.setImageResource(raceIcons[index]);
            return view;
        }

        @Override
        protected CharSequence i(int index) {
            return raceNames[index];
        }
    }


    /**
     * Called by both loader callbacks, and the only caller of setupRaceMask, so the guide overlays
     * are set up only after loading ends.
     */
    private void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}

        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }

        setupRaceMask();
	}


	/**
	 * Returns the counter units for the player's race from rb; for example, usRace 1 picks
	 * rb.counter_p. A null rb, a null counter list or an unknown race gives an empty list, never
	 * null.
	 */
	private ArrayList<SoldierBean> getRecomends(RestraintBean rb) {
		ArrayList<SoldierBean> recomds = new ArrayList<SoldierBean>();

		if (rb == null) {
			return recomds;
		}

		switch (usRace) {
			case 0:
				if (rb.counter_t != null) {
					recomds.addAll(rb.counter_t);
				}
				break;
			case 1:
				if (rb.counter_p != null) {
					recomds.addAll(rb.counter_p);
				}
				break;
			case 2:
				if (rb.counter_z != null) {
					recomds.addAll(rb.counter_z);
				}
				break;
			default:
				break;
		}

		return recomds;
	}


	/**
	 * Fills results with one NORMAL row per selected enemy unit, in selection order, each with a
	 * fresh bean from SoldierBeanFactory and that unit's counters for the player's race. When two
	 * or more units are selected, a RECOMEND row built from the team restraint is added, but only
	 * if it has counters. For example, three selected units give three or four rows.
	 */
	private void buildResults() {
		results.clear();

		List<SoldierBean> selected = restraintAdapter.getSelected();

		for (SoldierBean e : selected) {
			RestraintBean restraintBean = RestraintService.getRestraintBySoldier(e);
			ResultBean resultBean = new ResultBean();
			resultBean.type = "NORMAL";
			resultBean.enemy = SoldierBeanFactory.createSoldierBean(e.getId());
			resultBean.recomend = getRecomends(restraintBean);

			results.add(resultBean);
		}

		if (selected.size() > 1) {
			ArrayList<SoldierBean> combineds = getRecomends(RestraintService.getRestraintByTeam(selected));
			if (combineds.size() > 0) {
				ResultBean resultBean = new ResultBean();
				resultBean.type = "RECOMEND";
				resultBean.recomend = combineds;
				results.add(resultBean);
			}
		}
	}
    
	/**
	 * Shown when the answer button is tapped with nothing selected. Its OK button makes the answer
	 * button clickable and gives both wheels touch listeners that return false, so those listeners
	 * consume no touch events.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void showSelectDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请选择对方兵种");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answerButton.setClickable(true);

				usWheel.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});

				enemyWheel.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
		});
		
		builder.create().show();
	}

	/**
	 * Order matters: restraintAdapter must exist before initViews, because findViews attaches it
	 * to the grid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml_bingzhongxiangke_v2);
        layoutInflater = LayoutInflater.from(this);
        gridAnimator = new ShowHideAnimator();

		restraintAdapter = new SoldierGridAdapter(soldiers);

		initViews();
		// Fills the grid for the default enemyRace of 0; the loader callback repeats this when its
		// lists arrive.
		refreshSoldiers();
        updateDataIfNeeded();
	}


	/**
	 * findViews must run first, because loadData and bindListeners use the views it assigns.
	 */
	private void initViews() {
		findViews();
		loadData();
		bindListeners();
	}


	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

        usWheel.i(new wheel.d_2() {
            @Override
            public void a(WheelView wheel) {
                // Only stored here; the player's race takes effect when getRecomends runs for the
                // result dialog.
                usRace = wheel.getCurrentItem();
            }

            @Override
            public void b(WheelView wheel) {

            }
        });


        enemyWheel.i(new wheel.d_2() {
            @Override
            public void a(WheelView wheel) {
                // A new enemy race animates the grid in and reloads its units, which also drops
                // the current selection.
                enemyRace = wheel.getCurrentItem();
                gridAnimator.slideFadeIn(gridView, 500, 0);
                refreshSoldiers();
            }

            @Override
            public void b(WheelView wheel) {

            }
        });

		answerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty selection brings up a prompt instead of an empty result dialog.
				if (restraintAdapter.getSelected().size() > 0) {
					showResultDialog();
				} else {
					showSelectDialog();
				}
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> viewGroup, View arg1, int arg2, long arg3) {
                // The adapter caps the selection at four; the notify call redraws the selection
                // markers.
                restraintAdapter.toggleSelected(arg2);
                restraintAdapter.notifyDataSetChanged();
			}
		});
	}


	/**
	 * Shows the spinner and asks SoldierListLoader for the unit lists. The success callback
	 * ignores the lists it receives and re-reads SoldierDao through refreshSoldiers. Both
	 * callbacks hide the spinner, and onEmpty also shows a failure toast.
	 */
	private void loadData() {
		showLoading();

		new SoldierListLoader(this).loadSoldiers(new SoldierListCallback() {
			@Override
			public void onListsLoaded(ArrayList<SoldierBean> terran, ArrayList<SoldierBean> protoss, ArrayList<SoldierBean> zerg) {
				refreshSoldiers();
				hideLoading();
			}

			@Override
			public void onEmpty() {
				hideLoading();
                Toast.makeText(RestraintActivity.this, "更新数据失败", Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Hides the loading layout until showLoading runs, and gives each wheel its own
	 * RaceWheelAdapter.
	 */
	private void findViews() {
        answerButton = (Button) findViewById(R.id.yingdui);
        usWheel = (WheelView) findViewById(R.id.us);
		enemyWheel = (WheelView) findViewById(R.id.enemy);
		backButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
		titleView = (TextView) findViewById(R.id.ivTitleName);

		loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
		loadingLayout.setVisibility(View.GONE);

		loadingImage = (ImageView) findViewById(R.id.add_loading_turn);

        gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(restraintAdapter);

        raceMask = findViewById(R.id.mask_race);
        secondMask = findViewById(R.id.mask_second);

        backButton.setVisibility(View.VISIBLE);
		titleView.setText("兵种相克");

		usWheel.setVisibleItems(VISIBLE_ITEMS);
		usWheel.setViewAdapter(new RaceWheelAdapter(this));
		enemyWheel.setVisibleItems(VISIBLE_ITEMS);
		enemyWheel.setViewAdapter(new RaceWheelAdapter(this));
	}


    /**
     * Shows the race guide overlay when its stored flag reads "-1" or "false", and stores "true"
     * at once so later calls hide it. A tap on that overlay hands over to the second overlay, and
     * a tap there hides it.
     */
    private void setupRaceMask() {
        if (PreferenceStore.getStoredValue("mask_race_Flag").equals("-1") ||
                PreferenceStore.getStoredValue("mask_race_Flag").equals("false")) {
            PreferenceStore.putValue("mask_race_Flag", "true");
            raceMask.setVisibility(View.VISIBLE);
        } else {
            raceMask.setVisibility(View.GONE);
        }

        raceMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                raceMask.setVisibility(View.GONE);
                secondMask.setVisibility(View.VISIBLE);
            }
        });

        secondMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondMask.setVisibility(View.GONE);
            }
        });
    }


	/**
	 * Rebuilds results from the current selection before each dialog, so every dialog reflects the
	 * latest picks.
	 */
	private void showResultDialog() {
		buildResults();

        Dialog dialog = new ResultDialog(this, R.style.dialog_result, results);
        dialog.setCancelable(true);
        dialog.show();
	}


	/**
	 * Starts the app-wide loading animation on the spinner image; hideLoading clears it.
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingImage.startAnimation(BaseApplication.loadingAnimation);
	}
}
