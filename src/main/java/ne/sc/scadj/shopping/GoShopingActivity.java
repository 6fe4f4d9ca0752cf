/*
 * Shows a shop list fetched as JSON and walks a purchase through a buy dialog where the account is
 * entered twice, a confirm dialog, and then the Payment activity, whose result appears in a third
 * dialog. loadCommodities parses on a background thread into fetchedCommodities and posts message
 * 1 on success or 2 on failure to handler. On the main thread, handler copies the list into
 * commodities and passes it to the adapter. accountValid and confirmValid are set by text watchers
 * in the buy dialog, gate its buy button, and are reset when payment starts.
 */
package ne.sc.scadj.shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ApiUrls;

import app.net.HttpStringFetcher;

import java.util.ArrayList;
import java.util.List;

import ne.sc.scadj.R;
import ne.sc.scadj.bean.Commodity;
import ne.sc.scadj.config.BaseApplication;
import ne.sc.scadj.util.AnalyticsHelper;
import ne.sc.scadj.util.ResourceUtils;
import ne.sc.scadj.util.TextUtil;
import ne.sc.scadj.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoShopingActivity extends Activity {

    /**
     * The list the adapter shows; it changes only in handler on the main thread.
     */
    private List<Commodity> commodities;

    /**
     * Filled by the loader thread and copied into commodities only after a successful parse.
     */
    private List<Commodity> fetchedCommodities;

    private TextView backButton;

    private ListView listView;

    private CommodityAdapter adapter;

    private AlertDialog confirmDialog;

    private AlertDialog buyDialog;

    private AlertDialog resultDialog;

    /**
     * True while the trimmed account text passes the format check in the buy dialog.
     */
    private boolean accountValid;

    /**
     * True while the confirmation text equals the account text, both trimmed.
     */
    private boolean confirmValid;

    private RelativeLayout loadingLayout;

    private ImageView loadingIcon;

    private TextView failedView;

    /**
     * The message code for a parsed list; failures use 2.
     */
    private final int successCode = 1;

    public GoShopingActivity() {
        fetchedCommodities = new ArrayList<>();
        accountValid = false;
        confirmValid = false;
    }


    private void loadCommodities() {
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread; a null response is treated as a failure and sends 2.
                String json = HttpStringFetcher.fetch(ApiUrls.goodsUrl);
                if (json != null) {
                    try {
                        // Cleared before parsing. If parsing fails partway, the partial list is
                        // never copied, because only the success message triggers the copy.
                        fetchedCommodities.clear();
                        JSONArray dataList = new JSONArray(json);
                        for (int i = 0; i < dataList.length(); i++) {
                            // Each element needs the keys img, name, price and goods; a missing
                            // key throws JSONException and fails the whole list. The goods value
                            // becomes the commodity id.
                            JSONObject data = dataList.getJSONObject(i);
                            Commodity commodity = new Commodity();
                            String img = data.getString("img")
                                    .toString();
                            String name = data.getString("name")
                                    .toString();
                            String price = data.getString("price").toString();
                            String tid = data.getString("goods").toString();
                            commodity.setImg_url(img);
                            commodity.setName(name);
                            commodity.setPrice(price);
                            commodity.setid(tid);
                            fetchedCommodities.add(commodity);
                        }
                        Message message = handler.obtainMessage();
                        message.what = successCode;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        handler.sendMessage(message);
                        e.printStackTrace();
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.commodity_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> view, View v, int position, long id) {
                // The footer occupies position commodities.size(), so a click on it falls outside
                // the list and is ignored.
                if (position < commodities.size()) {
                    AnalyticsHelper.trackEvent(commodities.get(position).getName());
                    showBuyDialog(GoShopingActivity.this, commodities.get(position)
                            .getName(), commodities.get(position).getPrice(), commodities.get(position).getid());
                }
            }
        });
        // The adapter gets the same list instance that handler later refills.
        adapter = new CommodityAdapter(commodities, getApplicationContext());
        View footView = getLayoutInflater().inflate(R.layout.commodity_list_foot_view, null);
        // The footer is added before setAdapter, which older platform versions require.
        listView.addFooterView(footView);
        listView.setAdapter(adapter);
    }

    private void showBuyDialog(Activity activity, final String gameName, String gamePrice, final String gameId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        buyDialog = new AlertDialog.Builder(activity).create();
        buyDialog.setCanceledOnTouchOutside(true);
        buyDialog.setCancelable(true);
        // show() comes before setContentView, so the custom layout replaces the one the dialog
        // builds when shown.
        buyDialog.show();
        Window window = buyDialog.getWindow();
        // Clearing this flag lets the dialog's text fields raise the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.shopping_buy_alert);
        ((TextView) window.findViewById(R.id.commodity_name))
                .setText(ResourceUtils.getFormattedString(getApplicationContext(),
                        R.string.shopping_buy, gameName));
        ((TextView) window.findViewById(R.id.commodity_price)).setText(gamePrice);

        final ImageView accountIcon = (ImageView) window.findViewById(R.id.shopping_im_account);
        final EditText account = (EditText) window.findViewById(R.id.shopping_ed_account);
        // With long click disabled on both fields, the selection and paste menu does not open, so
        // the confirmation has to be typed.
        account.setLongClickable(false);
        final ImageView confirmIcon = (ImageView) window.findViewById(R.id.shopping_im_account_confirm);
        final EditText confirm = (EditText) window.findViewById(R.id.shopping_ed_account_confirm);
        confirm.setLongClickable(false);

        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Any edit to the account clears the confirmation, which runs the confirm watcher
                // and usually drops confirmValid, so the account must be confirmed again.
                confirm.getText().clear();
                String accountText = TextUtil.getTrimmedText(account);
                if (accountText.length() > 0) {
                    if (accountText.split("\\.").length >= 2 &&
                            accountText.split("\\@").length >= 2 &&
                            accountText.split("\\@")[accountText.split("\\@").length - 1].length() >
                                    accountText.split("\\.")[accountText.split("\\.").length - 1].length() + 1) {
                        accountIcon.setVisibility(View.VISIBLE);
                        accountValid = true;

                    } else {
                        accountIcon.setVisibility(View.GONE);
                        accountValid = false;
                    }

                } else {
                    accountIcon.setVisibility(View.GONE);
                    accountValid = false;
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                String accountText = TextUtil.getTrimmedText(account);
                String confirmText = TextUtil.getTrimmedText(confirm);
                if (accountText.equals(confirmText)) {
                    confirmIcon.setVisibility(View.VISIBLE);
                    confirmValid = true;
                } else {
                    confirmIcon.setVisibility(View.GONE);
                    confirmValid = false;
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        Button sureButton = (Button) window.findViewById(R.id.buy_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags must hold; otherwise a toast is shown and the dialog stays open.
                if (accountValid && confirmValid) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(confirm.getWindowToken(), 0);
                    manager.hideSoftInputFromWindow(account.getWindowToken(), 0);
                    // The fields and icon are passed on so the confirm dialog's edit button can
                    // return focus and clear the confirmation.
                    showConfirmDialog(activity, gameName, TextUtil.getTrimmedText(account), confirm, confirmIcon, account, gameId);
                } else {
                    ToastUtil.showTextToast(view.getContext(), "输入有误");
                }
            }
        });

    }

    private void showConfirmDialog(Activity activity, String name, String account, EditText confirm, ImageView confirmIcon,
                                   EditText editText, final String gameId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        confirmDialog = new AlertDialog.Builder(activity).create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
        Window window = confirmDialog.getWindow();
        window.setContentView(R.layout.shopping_confirm_alert);
        ((TextView) window.findViewById(R.id.bt_account)).setText(account);
        ((TextView) window.findViewById(R.id.commodity_name))
                .setText(ResourceUtils.getFormattedString(getApplicationContext(), R.string.shopping_buy, name));

        Button buyButton = (Button) window.findViewById(R.id.shopping_to_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dialogs close and both flags reset before Payment starts with request code
                // 1. "btl" carries the untrimmed text of the first field, unlike the trimmed
                // account shown here, and "id" carries the goods id.
                confirmDialog.dismiss();
                buyDialog.dismiss();
                accountValid = false;
                confirmValid = false;
                Intent intent = new Intent(GoShopingActivity.this, Payment.class);
                intent.putExtra("btl", editText.getText().toString());
                intent.putExtra("id", gameId);
                startActivityForResult(intent, 1);
            }
        });

        Button editButton = (Button) window.findViewById(R.id.shopping_to_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Returns to the buy dialog, which is still open, with focus on the account field
                // and the confirmation cleared.
                confirmDialog.dismiss();
                editText.requestFocus();
                confirmIcon.setVisibility(View.GONE);
                confirm.getText().clear();
                confirmValid = false;
            }
        });

    }

    private void showPayResult(Activity activity, final boolean isSucc, final String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        resultDialog = new AlertDialog.Builder(activity).create();
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.setCancelable(true);
        resultDialog.show();
        Window window = resultDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.shopping_payresult_alert);
        TextView title = (TextView) window.findViewById(R.id.payresult_title);
        TextView content = (TextView) window.findViewById(R.id.payresult_content);
        if (isSucc) {
            title.setText(getResources().getString(R.string.paysucc_title));
            content.setText(getResources().getString(R.string.paysucc_content));
        } else {
            title.setText(getResources().getString(R.string.payresfail_title));
            content.setText(message);
        }

        Button sureButton = (Button) window.findViewById(R.id.payresult_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSucc) {
                    resultDialog.dismiss();
                } else {
                    // if fail, confirm button is just responsible for closing dialog
                    // if the commodity has been taken off the shelf, reload the list.
                    if (message.contains("商品已下架")) {
                        loadCommodities();
                    }
                    resultDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int paramInt1, int resultCode, Intent intent) {
        super.onActivityResult(paramInt1, resultCode, intent);
        if (resultCode == -1 && paramInt1 == 1) {
            if (intent.getStringExtra("rlt").equals("ok")) {
                showPayResult(this, true, null);
            } else if (intent.getStringExtra("words") != null) {
                showPayResult(this, false, intent.getStringExtra("words"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_shoping);
        loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
        loadingIcon = (ImageView) findViewById(R.id.add_loading_turn);
        loadingIcon.startAnimation(BaseApplication.loadingAnimation);
        failedView = (TextView) findViewById(R.id.add_failed);
        failedView.setVisibility(View.GONE);
        backButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.ivTitleName)).setText("购物中心");
        // commodities is created before initList because the adapter takes this list, and
        // loadCommodities runs last because it uses loadingLayout, which is looked up above.
        commodities = new ArrayList<>();
        initList();
        loadCommodities();
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the loader
     * thread run here, where views may be touched.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case successCode:
                    loadingLayout.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                    // The list is refilled in place, so the adapter's reference stays valid before
                    // setItems is called.
                    commodities.clear();
                    commodities.addAll(fetchedCommodities);
                    adapter.setItems(commodities);
                    break;
                case 2:
                    loadingLayout.setVisibility(View.GONE);
                    failedView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
