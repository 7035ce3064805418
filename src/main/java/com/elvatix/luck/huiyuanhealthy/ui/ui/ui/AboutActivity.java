/*
 * Shows the about screen: the activity_about layout inside the rl_body_main container, with only
 * its title set.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import com.android.pc.ioc.inject.InjectLayer;
import com.elvatix.luck.huiyuanhealthy.R;

/**
 * 关于我们
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @Override
    public void initView() {
        //设置标题
        setTitle("关于我们");

    }
}
