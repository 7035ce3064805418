/*
 * Confirms a checkup order before payment. The title, price, order number and logo all come from
 * the launching intent, with no request made here, and the pay button passes the order number to
 * WxUtil.pay.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.net.sourceforge.simcpux.WxUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

/**
 * 体检预约订单确认与支付
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_yes_order)
public class YesOrderActivity extends BaseActivity {
    @InjectView
    ImageView iv_logo;
    @InjectView
    TextView tv_name, tv_money, tv_tid;
    @InjectView(binders = {@InjectBinder(listeners = OnClick.class, method = "onClick")})
    Button btn_pay;
    private String tid = "", logo = "", price = "", title = "";

    @Override
    public void initView() {
        setTitle("确认订单");
        ApplicationManager.addActivity(this);
        // Each extra is null if the caller didn't set it; formatString below turns a null price or
        // tid into empty text.
        tid = getIntent().getStringExtra("tid");
        logo = getIntent().getStringExtra("logo");
        price = getIntent().getStringExtra("price");
        title = getIntent().getStringExtra("title");
        if (!Tools.isNull(logo)) {
            // The logo is a relative path joined to the server address. A blank logo falls back to
            // the jiyin image, the same drawable that is passed to getOptions.
            ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo, iv_logo, MyApplication.getInstance().getOptions(R.mipmap.jiyin));
        } else {
            iv_logo.setImageResource(R.mipmap.jiyin);
        }
        tv_name.setText(title);
        tv_money.setText("￥" + Tools.formatString(price));
        tv_tid.setText("订单号：" + Tools.formatString(tid));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // tid is taken from the intent as it is, so the payment uses whatever order number
                // the caller passed.
                WxUtil.pay(mContext, tid);
                break;
        }
    }

}
