/*
 * Shows the user's stored invite code and shares it as plain text through the system chooser.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.elvatix.luck.huiyuanhealthy.R;

/**
 * 分享：邀请码
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_share)
public class ShareActivity extends BaseActivity {
    @InjectView
    TextView tv_invite_code;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_share;
    private String invite_code = "";

    @Override
    public void initView() {
        setTitle("分享");
        // Read once when the screen opens. A missing code gives an empty string, which then also
        // ends the shared message.
        invite_code = sp.getString("invite_code", "");
        tv_invite_code.setText(invite_code);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // ACTION_SEND with text/plain lets any app that accepts text receive the invite,
                // and the chooser titled 分享到 lists those apps.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "我正在使用会员健康，注册时填写我的邀请码：" + invite_code);
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }
}
