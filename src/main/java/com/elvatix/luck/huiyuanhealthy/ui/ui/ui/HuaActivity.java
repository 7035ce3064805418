/*
 * Shows a screen for sending one of three fixed flower gifts, paid in gold, to the user identified
 * by the "eid" intent extra. A tap on a grid item sets `type` and `money`. A tap on the OK button
 * checks the selection, the locally stored gold balance and the message text, then shows a
 * confirmation dialog. Confirming calls Review, which posts the gift. On success it subtracts the
 * price from the cached "gold" preference and closes the screen. A REPEAT status instead triggers
 * LogOut, which clears all preferences and restarts at the login screen.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.HuaAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.dialog.CustomDialog;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 送花
 */
@InjectLayer(value = R.layout.activity_hua, parent = R.id.rl_body_main)
public class HuaActivity extends BaseActivity {
    /**
     * Wired by injection to onClick below; this is where the selection, balance and message checks
     * start.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_ok;

    /**
     * Wired to the same onClick; opens RechargeActivity.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    LinearLayout ll_apply;
    private HuaAdapter adapter;
    //标记是哪个鲜花
    private int type = 0;
    /**
     * Holds the three option maps with keys number, money, isChecked and img. The adapter receives
     * this same list, so the in-place isChecked changes show after notifyDataSetChanged.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Forwarded as the "eid" request parameter when the gift is confirmed.
     */
    private String eid = "";
    @InjectView
    TextView tv_money;
    /**
     * Cached balance, reread from the "gold" preference on every onResume and used both for the
     * affordability check and for computing the new balance.
     */
    private float gold;
    /**
     * Price string of the selected item, parsed with Float.parseFloat for the balance check and
     * the deduction; it is only non-empty once an item is tapped.
     */
    private String money = "";
    /**
     * Set to the same value as money but used only for the confirmation dialog text.
     */
    private String sendMoney = "";
    @InjectView
    EditText et_content;
    @InjectView
    GridView mGridView;

    @Override
    public void initView() {
        setTitle("礼物");
        // getStringExtra returns null if the launching intent had no "eid" extra.
        eid = getIntent().getStringExtra("eid");
        ApplicationManager.addActivity(this);
        // Builds the three options in grid order; the order matters because onItemClick maps
        // positions to type by index.
        for (int i = 0; i < 3; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (i == 0) {
                map.put("number", "1朵鲜花");
                map.put("money", "10");
                map.put("isChecked", false);
                map.put("img", R.mipmap.flower_one_1x);
            } else if (i == 1) {
                map.put("number", "10朵鲜花");
                map.put("money", "90");
                map.put("isChecked", false);
                map.put("img", R.mipmap.flower_ten_1x);
            } else if (i == 2) {
                map.put("number", "100朵鲜花");
                map.put("money", "888");
                map.put("isChecked", false);
                map.put("img", R.mipmap.flower_hun_1x);
            }
            list.add(map);
        }
        adapter = new HuaAdapter(mContext, list);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag before setting the tapped one, so at most one item is marked
                // checked.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).put("isChecked", false);
                }
                list.get(position).put("isChecked", true);
                sendMoney = Tools.formatString(list.get(position).get("money"));
                // For example, tapping position 1 gives type 2 and money "90".
                if (position == 0) {
                    type = 1;
                } else if (position == 1) {
                    type = 2;
                } else if (position == 2) {
                    type = 3;
                }
                money = Tools.formatString(list.get(position).get("money"));
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than once in initView means a balance written to preferences while
        // another screen was in front, such as after recharging, is shown on return.
        gold = sp.getFloat("gold", 0);
        tv_money.setText(gold + "");
    }

    /**
     * The checks run in a fixed order: a flower must be chosen, then gold must cover its price,
     * then the message must be non-empty, and only then does the dialog open.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_apply:
                startAct(RechargeActivity.class);
                break;
            case R.id.btn_ok:
                if (type != 0) {
                    // Example: with gold 50 and the 10-flower item (money "90"), 50 < 90, so the
                    // "insufficient balance" toast is shown.
                    float cost = Float.parseFloat(money);
                    if (gold < cost) {
                        T.showToast(mContext, "余额不足！");
                    } else {
                        if (!Tools.isNull(et_content)) {
                            sendHuaDialog(sendMoney);
                        } else {
                            T.showToast(mContext, "对医生说点什么吧！");
                        }
                    }
                } else {
                    T.showToast(mContext, "请选择鲜花吧！");
                }
                break;
        }
    }

    /**
     * Builds a confirmation dialog sized to three quarters of the screen width and a quarter of
     * its height, showing the amount to be deducted.
     */
    private void sendHuaDialog(String strMoney) {
        /**
         * 扣除金币确认框
         */
        final CustomDialog dialog = new CustomDialog(mContext, MyApplication.screenWidth * 3 / 4, MyApplication.screenHeight / 4,
                R.layout.wind_del_dialog_xml, R.style.Theme_dialog);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_commit = (Button) dialog.findViewById(R.id.btn_commit);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText("扣除" + strMoney + "金币？");
        //取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads eid, type, the message text and money at the moment of confirmation, so
                // the last grid selection is the one sent.
                Review(eid, type, et_content.getText().toString(), money);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 送花
     */
    private void Review(String eid, int type, String comment, final String money) {
        // Shows the loading indicator; both callbacks send CLOSE_DIALOG first so it is hidden on
        // every outcome.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSucceed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String content = status.getContentAsString();
                        Map<String, Object> map = JsonUtil.parseJsonFinal(content);
                        // The STATUS field selects one of three branches: success deducts and
                        // closes, REPEAT logs out, and anything else only shows the server
                        // message.
                        if (Tools.formatString(map.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                            T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
                            SharedPreferences.Editor edit = sp.edit();
                            // The new balance is computed locally from the cached gold rather than
                            // read from the response; for example, gold 100 and money "90" store
                            // 10.0.
                            float apply = Float.parseFloat(money);
                            float newMoney = gold - apply;
                            edit.putFloat("gold", newMoney);
                            // commit writes synchronously, so the new balance is in preferences
                            // before finish, and the next onResume elsewhere can read it.
                            edit.commit();
                            finish();
                        } else if (Tools.formatString(map.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)) {
                            T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
                            // A REPEAT status leads to a logout request instead of a retry.
                            LogOut();
                        } else {
                            T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        T.showToast(mContext, "网络错误");
                    }
                });
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Takes the first 10 digits of the millisecond clock, which for today's 13-digit values
        // equals whole seconds since the epoch.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        // The token is the MD5 of the same time string followed by HttpUtils.KEY, so time and
        // token must come from one value.
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("uid", sp.getString("uid", ""));
        params.put("eid", eid);
        params.put("type", type + "");
        // An empty or null comment, as judged by Tools.isNull, is sent as an empty string so the
        // parameter is always present.
        if (!Tools.isNull(comment)) {
            params.put("comment", comment);
        } else {
            params.put("comment", "");
        }
        // Parameters go out in insertion order because a LinkedHashMap is used.
        controller.getData("http://203.0.113.10/ApiV1/Review", params);
    }

    /**
     * 退出登录
     */
    private void LogOut() {
        // Sends the logout request with the same time/token/session parameters as Review.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext,
                new OnDataGetListener() {
                    @Override
                    public void onGetDataSucceed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        String content = status.getContentAsString();
                        Map<String, Object> map = JsonUtil.parseJsonFinal(content);
                        if (Tools.formatString(map.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                            SharedPreferences.Editor editor = sp.edit();
                            // clear removes every preference, including the cached gold, uid and
                            // session id, not just the login data.
                            editor.clear();
                            editor.commit();
                            startAct(LoginActivity.class);
                            // AppExit runs after LoginActivity is started, and finish closes this
                            // screen as well.
                            ApplicationManager.AppExit();
                            finish();
                        } else {
                            T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
                        }
                    }

                    @Override
                    public void onGetDataFailed(ResponseEntity status) {
                        ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                        T.showToast(mContext, "网络错误");
                    }
                });
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        controller.getData("http://203.0.113.10/ApiV1/Logout", params);
    }
}
