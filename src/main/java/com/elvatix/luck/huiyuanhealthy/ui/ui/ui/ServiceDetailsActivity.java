/*
 * Shows the details of one membership card, identified by the "mid" intent extra, and lets the
 * user go on to buy it. initView reads the id and calls CardCon, which sends a signed request. On
 * a success status, CardCon fills in the title, image, price and description, and keeps logo and
 * price in fields. onClick then passes those fields, along with the displayed title and
 * description, to ServiceInfoActivity. A user with no stored session id is sent to LoginActivity
 * instead.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_service_details)
public class ServiceDetailsActivity extends BaseActivity {
    @InjectView
    ImageView icon;
    @InjectView
    TextView tv_name, tv_money, tv_desc,money_fh;
    @InjectView(binders = {@InjectBinder(listeners = {OnClick.class}, method = "onClick")})
    Button btn_ok;
    /**
     * Card id taken from the launching intent; it is sent as the "mid" request parameter and
     * passed on to the purchase screen.
     */
    private String mid = "";
    /**
     * Set only by CardCon's success callback, so a tap on btn_ok before the response arrives
     * passes on an empty string.
     */
    private String price = "";
    /**
     * Relative image path from the response, stored so it can be passed on; it stays empty until
     * the request succeeds.
     */
    private String logo = "";
    @Override
    public void initView() {
        setTitle("VIP金卡");
        ApplicationManager.addActivity(this);
        ApplicationManager.addYueActivity(this);
        // The id must be read before CardCon runs, because the request includes it.
        mid = getIntent().getStringExtra("mid");
        CardCon();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
               // An empty stored session id counts as logged out, so the purchase screen is
               // reached only with a session.
               String  isLogin = sp.getString(HttpUtils.SESSIONID, "");
                if (Tools.isNull(isLogin)) {
                    startAct(LoginActivity.class);
                } else {
                    Bundle b = new Bundle();
                    b.putString("logo", logo);
                    // The title is read from tv_title, which is inherited from BaseActivity,
                    // rather than from a field of this class.
                    b.putString("title", tv_title.getText().toString());
                    b.putString("price", price);
                    b.putString("mid", mid);
                    b.putString("desc", tv_desc.getText().toString());
                    startAct(ServiceInfoActivity.class, b);
                }

                break;
        }
    }

    /**
     * 会员卡详情
     */
    private void CardCon() {
        // Both callbacks send CLOSE_DIALOG first, so the dialog closes whether the request
        // succeeds or fails.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity arg0) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = arg0.getContentAsString();
                HashMap<String, Object> myData = JsonUtil
                        .parseJsonFinal(jsonStr);
                if (Tools.formatString(myData.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    // The cast assumes the parser produced a HashMap under the DATA key whenever
                    // the status is a success.
                    HashMap<String, Object> data = (HashMap<String, Object>) myData.get(HttpUtils.DATA);
                    String title = Tools.formatString(data.get("title"));
                    setTitle(title);
                    tv_name.setText(title);
                    logo = Tools.formatString(data.get("logo"));
                    if (!Tools.isNull(logo)) {
                        // The logo is a relative path joined to a fixed host; peitu_back is the
                        // image given to the loader options.
                        ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo, icon, MyApplication.getInstance().getOptions(R.mipmap.peitu_back));
                    }
                    price = Tools.formatString(data.get("price"));
                    // When the price is empty, tv_money keeps its layout text and money_fh gets a
                    // fixed label instead.
                    if (!Tools.isNull(price)) {
                        tv_money.setText(price);
                    } else {
                        money_fh.setText("私人定制卡");
                    }
                    tv_desc.setText(Tools.formatString(data.get("desc")));
                } else {
                    T.showToast(mContext, Tools.formatString(myData.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity arg0) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The first ten digits of the millisecond clock give whole seconds, so 1234567890123
        // becomes "1234567890".
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        // The token is built from the same time string plus HttpUtils.KEY, so time and token must
        // come from one value.
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("mid", mid);
        controller.getData("http://203.0.113.10/ApiV1/CardCon", params);
    }
}
