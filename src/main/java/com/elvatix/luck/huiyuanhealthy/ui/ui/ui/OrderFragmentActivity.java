/*
 * Hosts two order lists as tabs over one container: MyOrderActivity is the first fragment and
 * MyServiceOrderFg the second. Clicking a tab calls showTab, which hides the current fragment,
 * adds the chosen one the first time and only shows it after that. Each fragment therefore keeps
 * its state when tabs are switched.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.MyServiceOrderFg;

/**
 * 我的订单：专家预约订单、会员卡订单
 */
public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tv_tab1, tv_tab2;
    private TextView[] tabs;
    private Fragment[] fragments;
    /**
     * -1 means no tab is shown yet, so the first showTab skips hiding.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_fragment);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的订单");
        findViewById(R.id.left_back).setOnClickListener(this);
        tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        tabs = new TextView[]{tv_tab1, tv_tab2};
        fragments = new Fragment[]{new MyOrderActivity(), new MyServiceOrderFg()};
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.tv_tab1:
                showTab(0);
                break;
            case R.id.tv_tab2:
                showTab(1);
                break;
        }
    }

    private void showTab(int index) {
        // Clicking the tab that is already selected does nothing.
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0) {
            ft.hide(fragments[currentIndex]);
            tabs[currentIndex].setTextColor(Color.parseColor("#333333"));
            tabs[currentIndex].setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // Each fragment is added to fl_content once and afterwards only shown or hidden; adding an
        // already-added fragment would throw IllegalStateException.
        if (!fragments[index].isAdded()) {
            ft.add(R.id.fl_content, fragments[index]);
        }
        ft.show(fragments[index]).commit();
        // The selected tab gets white text on #2AA7E7, while the tab left behind returns to
        // #333333 text on white, so only one tab looks selected.
        tabs[index].setTextColor(Color.parseColor("#FFFFFF"));
        tabs[index].setBackgroundColor(Color.parseColor("#2AA7E7"));
        currentIndex = index;
    }
}
