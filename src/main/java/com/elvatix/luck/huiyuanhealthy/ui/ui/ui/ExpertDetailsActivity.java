/*
 * Shows one expert's profile and reviews for the eid passed in the launching intent. initView
 * inflates a header holding the profile widgets and two buttons and adds it to the review list,
 * and onResume requests the expert's data each time the screen becomes visible, so the page
 * refreshes after returning from other screens. The reply fills the header, stores the avatar path
 * for the booking screen and replaces the review list. Both buttons treat a stored session id as
 * the login test and send the user to LoginActivity when there is none.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.PingLunAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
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

@InjectLayer(value = R.layout.activity_expert_details, parent = R.id.rl_body_main)
public class ExpertDetailsActivity extends BaseActivity {
    @InjectView
    ListView lv;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private PingLunAdapter adapter;
    private View headView;
    private ImageView iv_icon;
    private TextView tv_name, tv_type, tv_desc, tv_score, tv_pln, tv_sc, tv_hj;
    private RatingBar rb_bar1;
    private Button btn_sendHua;
    private Button btn_yuyue;
    /**
     * Overwritten in initView by the intent extra, which is null if the launcher passed no "eid".
     */
    private String eid = "";

    @Override
    public void initView() {
        setTitle("专家详情");
        eid = getIntent().getStringExtra("eid");
        // Inflated with no parent because ListView.addHeaderView attaches it later.
        headView = LayoutInflater.from(mContext).inflate(R.layout.pinglun_head, null);
        iv_icon = (ImageView) headView.findViewById(R.id.iv_icon);
        tv_name = (TextView) headView.findViewById(R.id.tv_name);
        tv_type = (TextView) headView.findViewById(R.id.tv_type);
        tv_desc = (TextView) headView.findViewById(R.id.tv_desc);
        tv_score = (TextView) headView.findViewById(R.id.tv_score);
        tv_pln = (TextView) headView.findViewById(R.id.tv_pln);
        tv_sc = (TextView) headView.findViewById(R.id.tv_sc);
        tv_hj = (TextView) headView.findViewById(R.id.tv_hj);
        rb_bar1 = (RatingBar) headView.findViewById(R.id.rb_bar1);
        btn_sendHua = (Button) headView.findViewById(R.id.btn_sendHua);
        btn_yuyue = (Button) headView.findViewById(R.id.btn_yuyue);
        btn_sendHua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stored session id is the only login check; nothing here confirms the
                // session is still valid on the server.
                String isLogin = sp.getString(HttpUtils.SESSIONID, "");
                if (!Tools.isNull(isLogin)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("eid", eid);
                    startAct(HuaActivity.class, bundle);
                } else {
                    startAct(LoginActivity.class);
                }
            }
        });
        btn_yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isLogin = sp.getString(HttpUtils.SESSIONID, "");
                if (!Tools.isNull(isLogin)) {
                    Bundle bundle = new Bundle();
                    // Title, description and type are copied from the header's displayed text, so
                    // they hold whatever the last reply filled in.
                    bundle.putString("title", tv_name.getText().toString());
                    bundle.putString("desc", tv_desc.getText().toString());
                    // Still an empty string if the button is pressed before the first reply has
                    // set avatar.
                    bundle.putString("logo", avatar);
                    bundle.putString("eid", eid);
                    bundle.putString("type", tv_type.getText().toString());
                    startAct(YuYueActivity.class, bundle);
                } else {
                    startAct(LoginActivity.class);
                }

            }
        });
        adapter = new PingLunAdapter(mContext, list);
        // The header is added before setAdapter, which older Android versions require, and it then
        // occupies position 0 of the ListView.
        lv.addHeaderView(headView);
        lv.setAdapter(adapter);
    }

    /**
     * The avatar path from the last reply, kept so the booking button can pass it on.
     */
    private String avatar = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen shows the dialog and reloads profile
        // and reviews.
        ExpertView(eid);
    }

    private void ExpertView(String eid) {
        ac_mHandler.sendEmptyMessage(SHOW_DIALOG);
        BaseGetDataController controller = new BaseGetDataController(mContext
                , new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                ac_mHandler.sendEmptyMessage(CLOSE_DIALOG);
                String jsonStr = status.getContentAsString();
                HashMap<String, Object> data = JsonUtil
                        .parseJsonFinal(jsonStr);
                if (Tools.formatString(data.get(HttpUtils.STATUS)).equals(
                        HttpUtils.SUCCEED)) {
                    HashMap<String, Object> item = (HashMap<String, Object>) data.get(HttpUtils.DATA);
                    String name = Tools.formatString(item.get("name"));
                    String hospital = Tools.formatString(item.get("hospital"));
                    String good_at = Tools.formatString(item.get("good_at"));
                    String present = Tools.formatString(item.get("present"));
                    String grade = Tools.formatString(item.get("grade"));
                    String mid = Tools.formatString(item.get("mid"));
                    String level = Tools.formatString(item.get("level"));
                    String title = Tools.formatString(item.get("title"));
                    avatar = Tools.formatString(item.get("avatar"));
                    if (!Tools.isNull(avatar)){
                        // The server returns a relative path that is appended to the host prefix;
                        // with no avatar the image view is left as the layout set it.
                        ImageLoader.getInstance().displayImage("http://203.0.113.1/" + avatar, iv_icon, MyApplication
                                .getInstance().getOptions(R.mipmap.quna1a));
                    }
                    tv_hj.setText(present);
                    tv_name.setText(name);
                    tv_desc.setText(hospital);
                    tv_sc.setText(good_at);
                    if (!Tools.isNull(grade)) {
                        // Float.valueOf throws NumberFormatException on a non-numeric grade; "4.5"
                        // sets 4.5 stars and shows "4.5" with a suffix in tv_score.
                        rb_bar1.setRating(Float.valueOf(grade));
                        tv_score.setText(grade + "分");
                    }
                    // mid, level and title are joined by single spaces, e.g. "A", "B", "C" become
                    // "A B C".
                    tv_type.setText(mid + " " + level + " " + title);
                    // The review list replaces the field, and its size goes into the heading, so 3
                    // reviews show as "(3)" after the label.
                    list = (List<Map<String, Object>>) item.get("review");
                    tv_pln.setText("用户评论" + "(" + list.size() + ")");
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                } else {
                    T.showToast(mContext,
                            Tools.formatString(data.get(HttpUtils.MSG)));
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
        // The eid from the intent identifies which expert to load.
        params.put("eid", eid);
        controller.getData("http://203.0.113.1/ApiV1/ExpertView", params);
    }


}
