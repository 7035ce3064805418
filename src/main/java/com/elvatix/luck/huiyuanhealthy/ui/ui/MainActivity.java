/*
 * Hosts five tab fragments in one container and switches between them with hide/show transactions,
 * using slide animations whose direction depends on whether the new index is above or below
 * currentTabIndex. Every switch path updates that index and the button selection together. An
 * unread-message badge and both fragments' message dots are refreshed from MessageDB on resume and
 * whenever the app broadcast arrives. Intents of type 1 from onCreate or onNewIntent open the
 * message detail screen. The activity also publishes itself statically so the mine fragment can
 * request a tab change after logout.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.MessageDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.HomeFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.HuiYuanServiceFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.MineFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.NewsFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.PhysicalFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MessageDetailsActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends FragmentActivity implements MineFragment.onLogout {
	/**
	 * Index into fragments and mTabs of the tab now shown; it starts at 0, matching home shown and
	 * the first button selected at startup.
	 */
	private int currentTabIndex;
	/**
	 * Target index of the last tab click; it keeps its value across clicks, so an unmatched view
	 * id reuses the previous index.
	 */
	private int index;
	private Button mTabs[];
	//记录两次点击时间
	private long eventTime = 0;
	private SharedPreferences sp;
	private MessageDB messageDB;
	private TextView tv_msg_count;
	private MyBroadcastReceiver myReceiver;
	private Context mContext;

	private int activity_type = 0;
	private String mid = "";
	private HomeFragment homeFragment;
	private MineFragment mineFragment;
	private PhysicalFragment physicalFragment;
	private NewsFragment newsFragment;
	private HuiYuanServiceFragment serviceFragment;
	private Fragment[] fragments;
	/**
	 * Static handle set to this activity in onCreate and returned by getOnLogout; it always refers
	 * to the most recently created instance.
	 */
	public static MineFragment.onLogout onLogout;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		mContext = this;
		ZhugeSDK.getInstance().openDebug();
		getImageInputSdCard();
		messageDB = new MessageDB(mContext);

		// Type 1 marks a launch from a message notification; mid is null when the extra is absent.
		activity_type = getIntent().getIntExtra("type",0);
		mid = getIntent().getStringExtra("mid");

		notificationActivity(getIntent(),activity_type,mid);
		PushManager.getInstance().initialize(mContext);
		onLogout = this;
		// Logged-in state is the uid key in this store; onResume, the receiver and the mine tab
		// all check it.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// initFragment must run before initViews and before any tab switch, because fragments and
		// mTabs are both indexed by the same tab numbers.
		initFragment();
		initViews();
		/** 初始化广播接收者 */
		if(myReceiver == null){
			myReceiver = new MyBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action makes the receiver re-read the unread count; it is
		// unregistered in onDestroy.
		filter.addAction("com.elvatix.luck.huiyuanhealthy");
		registerReceiver(myReceiver, filter);
	}



	/**
	 * 将图标图片写入到SD卡中
	 * */
	private void getImageInputSdCard(){
		// Copies the bundled icon asset to external storage only once: an existing file is left
		// untouched. IO errors are only printed, so startup continues without the file.
		try{
			InputStream is = getAssets().open("huiyuan_icon_w.png");
			File file = new File("mnt/sdcard/"+"huiyuan_icon_w.png");
			if(!file.exists()){
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = 0;
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written
				// as 1024, 1024 and 452 bytes.
				while((len = is.read(buffer)) != -1){
					fos.write(buffer,0,len);
				}
				fos.flush();
				fos.close();
				is.close();
			}else{
				is.close();
				return;
			}
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Only type 1 acts: it passes mid and the incoming intent's content extra to the detail
	 * screen. Every other type is ignored.
	 */
	private void notificationActivity(Intent data, int type, String mid){
		switch (type){
			case 1:
				Intent intent = new Intent(this,MessageDetailsActivity.class);
				String content = data.getStringExtra("content");
				intent.putExtra("mid",mid);
				intent.putExtra("content",content);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhugeSDK.getInstance().init(getApplicationContext());
		// Badge and dots are updated only when a uid is stored; when logged out, the badge keeps
		// whatever visibility it had.
		String uid = sp.getString("uid","");
		if(!Tools.isNull(uid)){
			int msg_count = messageDB.getAllMessagesCount();
			// A zero count uses INVISIBLE, so the badge keeps its layout space.
			if(msg_count > 0){
				tv_msg_count.setVisibility(View.VISIBLE);
				tv_msg_count.setText(""+msg_count);

			}else{
				tv_msg_count.setVisibility(View.INVISIBLE);
			}
			if(homeFragment != null){
				homeFragment.onRefreshDot(msg_count);
			}
			if(mineFragment != null){
				mineFragment.onRefreshDot(msg_count);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A notification tapped while the app runs: the same "type" and "mid" extras as onCreate.
		activity_type = intent.getIntExtra("type",0);
		mid = intent.getStringExtra("mid");

		notificationActivity(intent,activity_type,mid);
	}

    private void initFragment(){
    	homeFragment = new HomeFragment();
    	physicalFragment  = new PhysicalFragment();
    	newsFragment = new NewsFragment();
    	serviceFragment = new HuiYuanServiceFragment();
    	mineFragment = new MineFragment();
    	fragments = new Fragment[] { homeFragment, physicalFragment, newsFragment,serviceFragment,mineFragment };
    	// Only home and mine are added at start, with mine hidden. The other three are added the
    	// first time their tab is shown.
    	getSupportFragmentManager().beginTransaction().add(R.id.tab_content, homeFragment).add(R.id.tab_content, mineFragment)
        .hide(mineFragment).
		show(homeFragment).commit();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZhugeSDK.getInstance().flush(getApplicationContext());
		if(myReceiver != null){
			unregisterReceiver(myReceiver);
		}
	}

	/**
	 * Button order must match the fragments array, 0 for home through 4 for mine; only the first
	 * starts selected.
	 */
	private void initViews() {
		mTabs = new Button[5];
		tv_msg_count = (TextView)findViewById(R.id.tv_msg_count);
		mTabs[0] = (Button) findViewById(R.id.btn_a);
		mTabs[1] = (Button) findViewById(R.id.btn_b);
		mTabs[2] = (Button) findViewById(R.id.btn_c);
		mTabs[3] = (Button) findViewById(R.id.btn_d);
		mTabs[4] = (Button) findViewById(R.id.btn_e);
		mTabs[0].setSelected(true);
	}

	/**
	 * Click handler for the five tab buttons. It maps the view id to index 0-4 and does nothing
	 * when that tab is already current.
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.btn_a:
			index = 0;
			break;
		case R.id.btn_b:
			index = 1;
			break;
		case R.id.btn_c:
			index = 2;
			break;
		case R.id.btn_d:
			index = 3;
			break;
		case R.id.btn_e:
			index = 4;
			break;
		}
		if (currentTabIndex != index) {
			// 未登录时“我的”页跳转到登录
			if(index == 4 && sp.getString("uid", "").equals("")){
				Intent intent = new Intent(mContext,LoginActivity.class);
				startActivity(intent);
			}else{
				// A single transaction hides the old tab, adds the target if it was never added,
				// then shows it. For example, going from 0 to 2 uses the slide-left pair.
				FragmentTransaction trx = obtainFragmentTransaction(index);
				trx.hide(fragments[currentTabIndex]);
				if (!fragments[index].isAdded()) {
					trx.add(R.id.tab_content, fragments[index]);
				}
				trx.show(fragments[index]).commit();
				mTabs[currentTabIndex].setSelected(false);
				// 把当前tab设为选中状态
				mTabs[index].setSelected(true);
				currentTabIndex = index;
			}
		}
	}

	/**
	 * Direction is found by comparing against currentTabIndex, so this must be called before that
	 * field changes. A higher index slides left; an equal or lower one slides right.
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (index > currentTabIndex) {
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		return ft;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long eventT;
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back on a non-home tab returns to home. On home, two presses under 2000 ms apart
				// end the process: presses at 10000 and 11500 differ by 1500 and exit. A gap of
				// 3000 shows the tip again and stores the new time.
				if (inFirst()) {
					eventT = event.getEventTime();
					if (eventT - eventTime < 2000) {
						android.os.Process.killProcess(android.os.Process.myPid());
						moveTaskToBack(false);
					} else {
						T.showTips(R.mipmap.tips_warning,"再按一次退出程序",mContext);
						eventTime = eventT;
					}
				} else {
					openFirst();
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	public boolean inFirst() {
		return currentTabIndex == 0;
	}

	/**
	 * Switches to home. It pauses the current fragment by a direct call, sets the index to 0, then
	 * showTab shows home and hides the rest.
	 */
	public void openFirst() {
		int index = 0;
		getCurrentFragment().onPause(); // 暂停当前tab
		if (currentTabIndex != index ) {
			currentTabIndex = index;
		}
		Fragment fragment = fragments[currentTabIndex];
		// The index is already 0 here, so the slide-right pair is chosen.
		FragmentTransaction ft = obtainFragmentTransaction(currentTabIndex);
		// Home is added in initFragment, so normally this branch runs: it reselects button 0 and
		// calls onResume directly.
		if (fragment.isAdded()) {
			onCheckedIndex(currentTabIndex);
			fragment.onResume(); // 启动目标tab的onResume()
		} else {
			ft.add(R.id.tab_content, fragment);
		}
		showTab(currentTabIndex); // 显示目标tab
		ft.commit();
	}

	private void showTab(int idx) {
		// Each fragment gets its own transaction, committed with state loss allowed. Only idx is
		// shown, every other fragment is hidden, and idx then becomes current.
		for (int i = 0; i < fragments.length; i++) {
			Fragment fragment = fragments[i];
			FragmentTransaction ft = obtainFragmentTransaction(idx);
				if (idx == i) {
					ft.show(fragment);
				} else {
					ft.hide(fragment);
				}
			ft.commitAllowingStateLoss();
		}
		currentTabIndex = idx; // 更新目标tab为当前tab
	}

	public void onCheckedIndex(int currentTab) {
		// Clears the selection and sets a white background on every button, then selects only the
		// button at currentTab. Any value outside 0-4 leaves no button selected.
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(false);
			mTabs[i].setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		switch (currentTab) {
		case 0:
			mTabs[currentTab].setSelected(true);
			break;
		case 1:
			mTabs[currentTab].setSelected(true);
			break;
		case 2:
			mTabs[currentTab].setSelected(true);
			break;
		case 3:
			mTabs[currentTab].setSelected(true);
			break;
		case 4:
			mTabs[currentTab].setSelected(true);
			break;
		}
	}

	public Fragment getCurrentFragment() {
		return fragments[currentTabIndex];
	}

	/**
	 * 	用户注销监听
	 *
	 * */
	public static MineFragment.onLogout getOnLogout() {
		return onLogout;
	}

	@Override
	public void onLogoutFinish(int index) {
		changTabs(index);
	}

	/**
	 * Works like openFirst for any idx from 0 to 4. The transaction is built and the current
	 * fragment paused before showTab changes currentTabIndex, so both use the old index.
	 */
	public void changTabs(final int idx) {
		onCheckedIndex(idx);
		Fragment fragment = fragments[idx];
		FragmentTransaction ft = obtainFragmentTransaction(idx);

		getCurrentFragment().onPause(); // 暂停当前tab
		if (fragment.isAdded()) {
			fragment.onResume(); // 启动目标tab的onResume()
		} else {
			ft.add(R.id.tab_content, fragment);
		}
		showTab(idx); // 显示目标tab
		ft.commitAllowingStateLoss();
	}
	/** 广播接收者 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses the same uid gate as onResume. It updates the badge and switches both
			// fragments' left_back image between the dotted and plain message icons.
			if(sp != null){
				String uid = sp.getString("uid","");
				if(!Tools.isNull(uid)){
					int msg_count = messageDB.getAllMessagesCount();
						if(msg_count > 0){
							tv_msg_count.setVisibility(View.VISIBLE);
							tv_msg_count.setText(""+msg_count);
							// left_back is read here without a null check on either fragment.
							homeFragment.left_back.setImageResource(R.mipmap.xiaoxi_dian_1x);
							mineFragment.left_back.setImageResource(R.mipmap.xiaoxi_dian_1x);
						}else{
							homeFragment.left_back.setImageResource(R.mipmap.xiaoxi_1x);
							mineFragment.left_back.setImageResource(R.mipmap.xiaoxi_1x);
							tv_msg_count.setVisibility(View.INVISIBLE);
						}
				}
			}
		}
	}
}
