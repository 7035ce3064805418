/*
 * Shows a package's details in three tabs, TaoCangDetailsFg, YiYuanDetailsFg and
 * ShuoMingDetailsFg, switched over one container. showTab hides the fragment being left, adds the
 * new one the first time it is chosen and then shows it, so each fragment keeps its state between
 * switches.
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
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.ShuoMingDetailsFg;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.TaoCangDetailsFg;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.YiYuanDetailsFg;

/**
 * 套餐详情：套餐项目、医院介绍、体检须知（三个子页读取本页的 intent）
 */
public class PhysicalDetailsActivity extends FragmentActivity implements View.OnClickListener {
    private TextView tv_tab1, tv_tab2, tv_tab3;
    private TextView[] tabs;
    private Fragment[] fragments;
    /**
     * Stays -1 until the first showTab, so nothing is hidden on that first call.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_details);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("套餐详情");
        findViewById(R.id.left_back).setOnClickListener(this);
        tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) findViewById(R.id.tv_tab3);
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        tv_tab3.setOnClickListener(this);
        tabs = new TextView[]{tv_tab1, tv_tab2, tv_tab3};
        fragments = new Fragment[]{new TaoCangDetailsFg(), new YiYuanDetailsFg(), new ShuoMingDetailsFg()};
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
            case R.id.tv_tab3:
                showTab(2);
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
        }
        // Each fragment is added to fl_content only once; later switches just show and hide it.
        if (!fragments[index].isAdded()) {
            ft.add(R.id.fl_content, fragments[index]);
        }
        ft.show(fragments[index]).commit();
        // Only the text color marks the selection: #2AA7E7 for the chosen tab and #333333 for the
        // tab left behind; backgrounds are not changed.
        tabs[index].setTextColor(Color.parseColor("#2AA7E7"));
        currentIndex = index;
    }
}
