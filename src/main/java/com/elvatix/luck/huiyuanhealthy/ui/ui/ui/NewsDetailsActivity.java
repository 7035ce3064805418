/*
 * Shows one news article. The title passed in the intent appears at once; NewsView then fetches
 * the article by new_id and replaces the title, time and body. The request is signed with the
 * current time and an MD5 token, and a progress dialog is shown through ac_mHandler while it runs.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 资讯详情
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_news_details)
public class NewsDetailsActivity extends BaseActivity {
    @InjectView
    TextView tv_news_title, tv_news_time, tv_news_content;
    private String new_id = "";

    @Override
    public void initView() {
        setTitle("资讯详情");
        // formatString turns a missing extra into an empty string, so the title stays blank until
        // the response arrives.
        tv_news_title.setText(Tools.formatString(getIntent().getStringExtra("title")));
        new_id = getIntent().getStringExtra("new_id");
        NewsView();
    }

    /**
     * 资讯详情接口
     */
    private void NewsView() {
        // Both callbacks below send CLOSE_DIALOG first, so this dialog is closed on success and on
        // failure.
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity arg0) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = arg0.getContentAsString();
                HashMap<String, Object> myData = JsonUtil.parseJsonFinal(jsonStr);
                if (Tools.formatString(myData.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    HashMap<String, Object> data = (HashMap<String, Object>) myData.get(HttpUtils.DATA);
                    tv_news_title.setText(Tools.formatString(data.get("title")));
                    String time = Tools.formatString(data.get("time"));
                    if (!Tools.isNull(time)) {
                        // time is epoch seconds. SubTime3 formats it as yyyy-MM-dd HH:mm, or shows
                        // it unchanged if it isn't a number.
                        tv_news_time.setText(Tools.SubTime3(time));
                    } else {
                        tv_news_time.setText("");
                    }
                    tv_news_content.setText(Tools.formatString(data.get("content")));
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
        // The millisecond clock has 13 digits, so keeping the first 10 gives the current epoch
        // second.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        // The token is the MD5 of this time string followed by HttpUtils.KEY, so time and token
        // must be built from the same value.
        params.put("token", MD5Util.MD5(time + HttpUtils.KEY));
        // This request sends an empty session id, unlike the screens here that read one from sp.
        params.put(HttpUtils.SESSIONID, "");
        params.put("new_id", new_id);
        controller.getData("http://203.0.113.10/ApiV1/NewsView", params);
    }
}
