/*
 * Payment-success screen whose only action, the btn_orderDetails button, opens
 * OrderDetailsActivity.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.view.View;
import android.widget.Button;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.elvatix.luck.huiyuanhealthy.R;

/**
 * 支付成功界面
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_apply_sucess)
public class ApplySucessActivity extends BaseActivity {

    /**
     * InjectBinder names the click handler "onClick" as a string, so renaming that method breaks
     * the button.
     */
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_orderDetails;

    @Override
    public void initView() {
        //设置标题
        setTitle("支付成功");
    }

    /**
     * Only btn_orderDetails is handled; clicks from other views do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_orderDetails:
                startAct(OrderDetailsActivity.class);
                break;
        }
    }
}
