/*
 * Order details screen: initView only sets the title, and the InjectLayer annotation supplies the
 * layout placed inside rl_body_main.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import com.android.pc.ioc.inject.InjectLayer;
import com.elvatix.luck.huiyuanhealthy.R;

/**
 * 订单详情
 *
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_order_details)
public class OrderDetailsActivity extends BaseActivity {

    @Override
    public void initView() {
        setTitle("订单信息");

    }
}
