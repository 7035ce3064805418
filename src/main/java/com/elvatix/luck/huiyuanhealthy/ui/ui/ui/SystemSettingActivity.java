/*
 * A settings menu with two rows: feedback opens FeedbackActivity and about opens AboutActivity,
 * both through the inherited startAct.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.elvatix.luck.huiyuanhealthy.R;

/**
 * 系统设置
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_system_setting)
public class SystemSettingActivity extends BaseActivity {
    /**
     * Both rows are bound to onClick, which tells them apart by view id.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    RelativeLayout rl_feedback, rl_about;

    @Override
    public void initView() {
        setTitle("系统设置");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_feedback:// 意见反馈
                startAct(FeedbackActivity.class);
                break;
            case R.id.rl_about:// 关于我们
                startAct(AboutActivity.class);
                break;
        }
    }
}
