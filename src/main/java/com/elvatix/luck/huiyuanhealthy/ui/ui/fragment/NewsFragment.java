/*
 * Fragment whose two tab labels switch between two child fragments shown in fl_news_content. Both
 * children are created when the views are set up, added to the child fragment manager only on
 * their first show, and afterwards hidden and shown rather than replaced, so each keeps its state
 * while the other is visible. currentIndex tracks the visible tab; its starting value of -1 makes
 * the first showTab add and highlight without hiding anything.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.R;

/**
 * 资讯：两个子页（类型1、类型2）
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView tv_tab1, tv_tab2;
    private Fragment[] fragments;
    private TextView[] tabs;
    private int currentIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        findViews();
        // findViews must run first, because initViews wires the tab TextViews that it looks up.
        initViews();
        return rootView;
    }

    @Override
    public void initViews() {
        fragments = new Fragment[]{new NewsTab1Fragment(), new NewsTab2Fragment()};
        tabs = new TextView[]{tv_tab1, tv_tab2};
        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        showTab(0);
    }

    @Override
    public void findViews() {
        tv_tab1 = (TextView) rootView.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) rootView.findViewById(R.id.tv_tab2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab1:
                showTab(0);
                break;
            case R.id.tv_tab2:
                showTab(1);
                break;
        }
    }

    private void showTab(int index) {
        // Tapping the selected tab again does nothing, so no empty transaction is committed.
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The old tab goes back to dark text on white, while the new one gets white text on blue
        // below.
        if (currentIndex >= 0) {
            ft.hide(fragments[currentIndex]);
            tabs[currentIndex].setTextColor(Color.parseColor("#333333"));
            tabs[currentIndex].setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        // Adding a fragment that is already added is rejected by the fragment manager, so each
        // child is added only on its first show.
        if (!fragments[index].isAdded()) {
            ft.add(R.id.fl_news_content, fragments[index]);
        }
        // commit schedules the transaction, so the content switches when it runs, while the tab
        // colours change at once.
        ft.show(fragments[index]).commit();
        tabs[index].setTextColor(Color.parseColor("#FFFFFF"));
        tabs[index].setBackgroundColor(Color.parseColor("#2AA7E7"));
        currentIndex = index;
    }
}
