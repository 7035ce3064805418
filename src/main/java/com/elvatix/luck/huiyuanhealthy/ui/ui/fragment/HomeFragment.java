/*
 * Builds a home screen with an auto-advancing image banner, one indicator dot per image, and three
 * short lists: checkup packages, experts and member services, each showing at most four rows.
 * onCreateView looks up the views, then initViews sets up the adapters and fires two requests:
 * ads() for the banner and HotList() for the lists. A pull-to-refresh repeats both requests. The
 * banner's raw JSON is saved in the shared preferences under "images", so a server error or a
 * network failure can still show the last good copy. A repeat status from HotList calls LogOut,
 * which on success wipes the preferences, opens the login screen and finishes the host activity.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.internet.ResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.adapter.ImageAdapter;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.ApplicationManager;
import com.elvatix.luck.huiyuanhealthy.ui.ui.application.MyApplication;
import com.elvatix.luck.huiyuanhealthy.ui.ui.custom_view.MultiListView;
import com.elvatix.luck.huiyuanhealthy.ui.ui.custom_view.MyGridView;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.BaseGetDataController;
import com.elvatix.luck.huiyuanhealthy.ui.ui.http.OnDataGetListener;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.swiperefresh.SwipeRefreshHelper;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.MD5Util;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.T;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ExpertActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ExpertDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.HuaActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.HuiYuanServiceActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.HuiYuanServiceDetails;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MessageActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyPhysical;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.PhysicalDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.YuYueActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that owns the banner state and three nested adapters; the adapters use the fragment's
 * sp and startAct, so they only work as inner classes of a live fragment.
 */
public class HomeFragment extends BaseFragment implements OnClickListener {

    private View rootView;

    private ViewPager vp;
    /**
     * Holds one dot per banner image; its length is the modulus that maps a ViewPager page number
     * back to an image index.
     */
    private ImageView[] iv_vp = null; //存储亮点的数组
    private LinearLayout ll_dian;
    private FrameLayout fl_ads;
    /**
     * Banner entries parsed from the ads response; each fresh or cached load replaces the whole
     * list instead of editing it.
     */
    private List<HashMap<String, Object>> imgs = new ArrayList<>();
    private ImageAdapter imageAdapter;
    /**
     * Delay in milliseconds before each banner advance, used for the first post and for every
     * repost of autoScrollTask.
     */
    private int times = 3000; // 图片播放速度 3 秒

    private MyGridView mGridView;
    private MultiListView listview1, listview2;
    private ExpertAdapter expertAdapter;
    private ServiceAdapter serviceAdapter;
    public ImageButton left_back;
    private FrameLayout fl_left;
    /**
     * True while a pull-to-refresh is running; it hides the loading dialog in HotList and is
     * cleared when HotList succeeds, fails or returns an error message.
     */
    private boolean isRefresh = false;

    private SwipeRefreshLayout mSryt;
    private SwipeRefreshHelper mSwipeRefreshHelper;

    /**
     * Data object of the last successful HotList response, with the sections "combo", "expert" and
     * "service".
     */
    private HashMap<String, Object> list = new HashMap<>();

    private ComboAdapter comboAdapter;
    private List<HashMap<String, Object>> comboList = new ArrayList<>();
    private List<HashMap<String, Object>> expertList = new ArrayList<>();
    private List<HashMap<String, Object>> serviceList = new ArrayList<>();

    /**
     * Tappable rows under the three sections that open the full list screens.
     */
    private RelativeLayout rl_more, rl_more2, rl_more3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.activity_main, container, false);
        // findViews must run before initViews, since initViews reads fl_ads, vp, the lists and
        // mSryt, which stay null until they are looked up.
        findViews();
        initViews();
        return rootView;
    }

    @Override
    public void initViews() {
        ads();
        // Gives the banner a 16:9 ratio to the screen width using integer division; for example,
        // 1080 px wide gives 1080*9/16 = 607 px high.
        int height = MyApplication.screenWidth * 9 / 16;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                MyApplication.screenWidth, height);
        fl_ads.setLayoutParams(lp);
        //首页广告部分
        imageAdapter = new ImageAdapter(mContext, imgs);
        // The adapter starts with the empty imgs list; homeBanImage later passes it the loaded
        // list through setList.
        vp.setAdapter(imageAdapter);

        // The list request runs apart from the banner request, and each has its own callback and
        // error toast.
        HotList();

        //体检部分
        comboAdapter = new ComboAdapter(mContext, comboList);
        mGridView.setAdapter(comboAdapter);
        //医生部分
        expertAdapter = new ExpertAdapter(mContext, expertList);
        listview1.setAdapter(expertAdapter);

        //会员服务
        serviceAdapter = new ServiceAdapter(mContext, serviceList);
        listview2.setAdapter(serviceAdapter);

        // The helper wraps the SwipeRefreshLayout; load-more is switched on, but only onRefresh is
        // handled here.
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSryt);
        mSwipeRefreshHelper.setLoadMoreEnable(true);
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before HotList so that no blocking dialog appears on top of the swipe
                // spinner.
                isRefresh = true;
                HotList();
                if (mHandler != null) {
                    // Removes the pending banner advance before ads() reloads. A successful reload
                    // posts autoScrollTask again, and two running chains would advance the banner
                    // twice as fast.
                    mHandler.removeCallbacks(autoScrollTask);
                }
                ads();
            }
        });
    }

    @Override
    public void findViews() {
        vp = (ViewPager) rootView.findViewById(R.id.vp);
        ll_dian = (LinearLayout) rootView.findViewById(R.id.ll_dian);
        fl_ads = (FrameLayout) rootView.findViewById(R.id.fl_ads);
        mGridView = (MyGridView) rootView.findViewById(R.id.mGridView);
        listview1 = (MultiListView) rootView.findViewById(R.id.listview1);
        listview2 = (MultiListView) rootView.findViewById(R.id.listview2);
        rl_more = (RelativeLayout) rootView.findViewById(R.id.rl_more);
        rl_more2 = (RelativeLayout) rootView.findViewById(R.id.rl_more2);
        rl_more3 = (RelativeLayout) rootView.findViewById(R.id.rl_more3);
        fl_left = (FrameLayout)rootView.findViewById(R.id.fl_left);
        left_back = (ImageButton)rootView.findViewById(R.id.left_back);
        mSryt = (SwipeRefreshLayout)rootView.findViewById(R.id.sryt_swipe_listview);
        mSryt.setColorSchemeResources(
                android.R.color.holo_blue_dark, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        rl_more.setOnClickListener(this);
        rl_more2.setOnClickListener(this);
        rl_more3.setOnClickListener(this);
        fl_left.setOnClickListener(this);
        left_back.setOnClickListener(this);
    }

    /**
     * 消息是否有红点
     */
    public void onRefreshDot(int count) {
        // The icon only changes for a logged-in user, meaning a non-empty "uid". Any positive
        // count shows the dotted icon, while zero or a negative count shows the plain one.
        if (sp != null) {
            String uid = sp.getString("uid", "");
            if (!Tools.isNull(uid)) {
                if (count > 0) {
                    left_back.setImageResource(R.mipmap.xiaoxi_dian_1x);
                } else {
                left_back.setImageResource(R.mipmap.xiaoxi_1x);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // Each registered view opens one screen; fl_left is registered in findViews but falls to
        // the default case.
        switch (view.getId()) {
            case R.id.left_back://消息
                startAct(MessageActivity.class);
                break;
            case R.id.rl_more://更多体检
                startAct(MyPhysical.class);
                break;
            case R.id.rl_more2://更多医生
                startAct(ExpertActivity.class);
                break;
            case R.id.rl_more3://其他服务
                startAct(HuiYuanServiceActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * This Handler is bound to the looper of the thread that creates the fragment; autoScrollTask
     * is posted to it and changes views when it runs.
     */
    private Handler mHandler = new Handler();
    /**
     * Moves the banner on by one page and posts itself again after times ms, so it loops until
     * removeCallbacks stops it.
     */
    private Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {
            int index = vp.getCurrentItem();

            // Wrap rule, with 5 images: the limit is 5*100 - 5*10 = 450. Once the pager is at page
            // 450 or later, index becomes 49, and the increment below makes it 50. That is the
            // same start page homeBanImage uses, so the page number stays bounded.
            if (index >= imgs.size() * 100 - imgs.size() * 10) {
                index = imgs.size() * 10 - 1;
            }
            index++;
            // Maps the page to a dot, so with 5 images page 53 lights dot 53 % 5 = 3.
            int p = index % iv_vp.length;

            // The onPageSelected listener sets the same dot again when setCurrentItem changes the
            // page, so both paths agree.
            setSelectVp(p);
            vp.setCurrentItem(index);//切换当前显示的图片
            // Posts again, which keeps the loop running.
            mHandler.postDelayed(autoScrollTask, times);//停留3s后换下一张
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending task keeps it from reposting and touching vp and iv_vp after the
        // view hierarchy is gone.
        mHandler.removeCallbacks(autoScrollTask);
    }

    //首页广告
    private void ads() {
        // Sends no parameters. On success or on fallback to a cache, the path ends in
        // homeBanImage; if no cache exists, the banner is left as it was.
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                String result = status.getContentAsString();
                HashMap<String, Object> map = JsonUtil.parseJsonFinal(result);
                // Tools.formatString turns the status value into a string before comparing it with
                // HttpUtils.SUCCEED.
                if (Tools.formatString(map.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    imgs = (List<HashMap<String, Object>>) map.get(HttpUtils.DATA);
                    iv_vp = new ImageView[imgs.size()];

                    // Saves the whole raw response so the fallback branches can parse it again
                    // through the same code path.
                    edit.putString("images", result);
                    edit.commit();
                    iv_vp = new ImageView[imgs.size()];
                    homeBanImage(result, imgs);
                } else { //服务器有错，读取本地的数据
                    // On a server-side error, shows the server's message, then loads the last
                    // saved banner JSON if there is one.
                    T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
                    String resule = sp.getString("images", "");
                    // With an empty cache, nothing is rebuilt and no auto-advance is posted.
                    if (!Tools.isNull(resule)) {
                        HashMap<String, Object> maps = JsonUtil.parseJsonFinal(resule);
                        imgs = (List<HashMap<String, Object>>) maps.get(HttpUtils.DATA);
                        iv_vp = new ImageView[imgs.size()];
                        homeBanImage(resule, imgs);
                    }
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                //联网失败，读取本地数据
                String result = sp.getString("images", "");
                // A network failure uses the same cache fallback, and the toast appears whether or
                // not a cached copy was found.
                if (!Tools.isNull(result)) {
                    HashMap<String, Object> map = JsonUtil.parseJsonFinal(result);
                    imgs = (List<HashMap<String, Object>>) map.get(HttpUtils.DATA);
                    iv_vp = new ImageView[imgs.size()];
                    homeBanImage(result, imgs);
                }
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        controller.getData(HttpUtils.ads, params);
    }

    //动态创建下面的小圆点
    private void homeBanImage(String result, List<HashMap<String, Object>> imgs) {
        // setMargins takes pixels: 5 px on each side, so neighbouring dots sit 10 px apart.
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);//包裹内容
        wrapParams.setMargins(5, 0, 5, 0);
        // Clearing first keeps a refresh from adding a second row of dots next to the old ones.
        ll_dian.removeAllViews();
        for (int i = 0; i < imgs.size(); i++) {
            //设置图片
            edit.putString("images", result);
            edit.commit();
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.mipmap.banner_on);
            iv.setLayoutParams(wrapParams);
            // The caller must have sized iv_vp to imgs.size() already, because this loop fills it
            // by index.
            iv_vp[i] = iv;
            ll_dian.addView(iv_vp[i]);
        }

        //设置当前选中哪个小圆点
        setSelectVp(0);

        //配置图片数据
        imageAdapter.setList(imgs);
        // Notifies after setList so the pager has the new pages before setCurrentItem runs below.
        imageAdapter.notifyDataSetChanged();

        //添加界面改变监听
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int index = vp.getCurrentItem(); // 当前的 page 的位置
                // Uses the same modulus as autoScrollTask, so a swipe and an auto-advance light
                // the same dot for a given page.
                int n = index % iv_vp.length; // 根据一定的算法得到 具体的 图片位置

                setSelectVp(n);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts at imgs.size()*10, which is page 50 for five images. That is a multiple of the
        // image count, so it shows image 0 and matches dot 0 set above.
        int initIndex = imgs.size() * 10;
        vp.setCurrentItem(initIndex);//设置当前选中的位置

        // 没有图片时不自动轮播
        if (!imgs.isEmpty()) {
            // With no images iv_vp is empty and the modulo in autoScrollTask would divide by zero,
            // so the loop only starts when there is at least one image.
            mHandler.postDelayed(autoScrollTask, times);
        }
    }

    //设置选中的tip的背景
    public void setSelectVp(int n) {
        //判断viewpager的i(position)是否为n,改变图片
        for (int i = 0; i < iv_vp.length; i++) {
            // Only index n gets the "on" image and every other dot gets "off", so an n outside 0
            // to length-1 turns every dot off.
            if (i == n) {
                iv_vp[i].setImageResource(R.mipmap.banner_on);
            } else {
                iv_vp[i].setImageResource(R.mipmap.banner_off);
            }
        }
    }

    /**
     * Loads all three home lists in one request. In the response's data object, each of "combo",
     * "expert" and "service" carries a "result" list that replaces the matching adapter's list.
     */
    private void HotList() {
        if (!isRefresh) {
            // Shows the blocking dialog only outside a pull-to-refresh, which already shows the
            // swipe spinner.
            fc_Handler.sendEmptyMessage(SHOW_DIALOG);
        }
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                // Closes the dialog on every response before the status is checked, so it never
                // stays open after a server error.
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                String result = status.getContentAsString();
                HashMap<String, Object> map = JsonUtil.parseJsonFinal(result);
                if (Tools.formatString(map.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    mSwipeRefreshHelper.refreshComplete();
                    isRefresh = false;
                    // The casts below expect each section to be present with a "result" list; a
                    // missing section makes the following get call throw.
                    list= (HashMap<String, Object>) map.get(HttpUtils.DATA);

                    //体检
                    HashMap<String, Object> combo = (HashMap<String, Object>)list.get("combo");
                    comboList = (List<HashMap<String, Object>>) combo.get("result");
                    // setList only swaps the reference, so the fragment field and the adapter then
                    // hold the same list object, and notifyDataSetChanged has to follow.
                    comboAdapter.setList(comboList);
                    comboAdapter.notifyDataSetChanged();

                    //医生
                    HashMap<String, Object> expert = (HashMap<String, Object>)list.get("expert");
                    expertList = (List<HashMap<String, Object>>) expert.get("result");
                    expertAdapter.setList(expertList);
                    expertAdapter.notifyDataSetChanged();

                    //会员服务
                    HashMap<String, Object> service = (HashMap<String, Object>)list.get("service");
                    serviceList = (List<HashMap<String, Object>>) service.get("result");
                    serviceAdapter.setList(serviceList);
                    serviceAdapter.notifyDataSetChanged();
                }else if (Tools.formatString(map.get(HttpUtils.STATUS)).equals(HttpUtils.REPEAT)){
                    T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
                    LogOut();
                } else {
                    mSwipeRefreshHelper.refreshComplete();
                    isRefresh = false;
                    T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                fc_Handler.sendEmptyMessage(CLOSE_DIALOG);
                mSwipeRefreshHelper.refreshComplete();
                isRefresh = false;
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // currentTimeMillis has 13 digits now, so the first 10 are whole seconds since the epoch.
        // The same string is sent as "time" and hashed with HttpUtils.KEY into "token", so both
        // come from one clock reading.
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        String MD5_IME = MD5Util.MD5(time + HttpUtils.KEY);
        params.put("token", MD5_IME);
        // The session id and uid come from the preferences and are empty strings when nobody is
        // logged in.
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));
        params.put("uid", sp.getString("uid", ""));

        // The endpoint is written inline here, while ads() takes its endpoint from HttpUtils.ads.
        controller.getData("http://203.0.113.10/ApiV1/HotList", params);
    }

    /**
     * Sends the same time and token pair plus the session id; local state is only torn down when
     * the status is success.
     */
    private void LogOut() {
        BaseGetDataController controller = new BaseGetDataController(mContext, new OnDataGetListener() {
            @Override
            public void onGetDataSucceed(ResponseEntity status) {
                String result = status.getContentAsString();
                HashMap<String, Object> map = JsonUtil.parseJsonFinal(result);
                if (Tools.formatString(map.get(HttpUtils.STATUS)).equals(HttpUtils.SUCCEED)) {
                    SharedPreferences.Editor edit = sp.edit();
                    // clear removes every key in these preferences, including uid, the session id
                    // and the cached banner JSON under "images".
                    edit.clear();
                    edit.commit();
                    // The login screen is requested before AppExit and finish, so a new screen is
                    // already queued when the current activity closes.
                    startAct(LoginActivity.class);
                    ApplicationManager.AppExit();
                    getActivity().finish();
                } else {
                    T.showToast(mContext, Tools.formatString(map.get(HttpUtils.MSG)));
                }
            }

            @Override
            public void onGetDataFailed(ResponseEntity status) {
                T.showToast(mContext, "网络错误");
            }
        });
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        params.put("time", time);
        String MD5_IME = MD5Util.MD5(time + HttpUtils.KEY);
        params.put("token", MD5_IME);
        params.put(HttpUtils.SESSIONID, sp.getString(HttpUtils.SESSIONID, ""));

        controller.getData("http://203.0.113.10/ApiV1/Logout", params);
    }

    //体检
    private class ComboAdapter extends BaseAdapter {
        private Context context;
        private List<HashMap<String, Object>> list;

        public ComboAdapter(Context context, List<HashMap<String, Object>> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Swaps the reference only; the caller must call notifyDataSetChanged for the rows to
         * update.
         */
        public void setList(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        public List<HashMap<String, Object>> getList() {
            return list;
        }

        @Override
        public int getCount() {
            // Caps the rows at four: 7 items give 4 rows, 3 give 3, and an empty list gives 0, so
            // getView is never called.
            return list.size()<=4 ? list.size() : 4;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
            // View holder pattern: children are looked up only for newly inflated rows, and
            // recycled rows reuse the holder stored in the tag.
            if (view == null) {
                holder = new Holder();
                // Inflating with a null parent means the layout_* attributes on the item's root
                // are not applied.
                view = LayoutInflater.from(context).inflate(R.layout.physical_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }

            Map<String, Object> map = list.get(i);
            String logo = Tools.formatString(map.get("logo"));
            String title = Tools.formatString(map.get("title"));
            String price = Tools.formatString(map.get("price"));
            // A relative logo path gets the server host as prefix; an empty logo shows the same
            // placeholder the loader uses as its default.
            if (!Tools.isNull(logo)) {
                ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo, holder.icon, MyApplication.getInstance().getOptions(R.mipmap.peitu_d));
            }else {
                holder.icon.setImageResource(R.mipmap.peitu_d);
            }

            holder.tv_money.setText(price);
            holder.tv_content.setText(title);
            // The listener is set again on every bind, so a recycled row opens the item it shows
            // now; i is final so the inner class can capture it.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the list at click time, so after a refresh it takes the same position
                    // from the adapter's current list.
                    Map<String, Object> map = list.get(i);
                    Bundle bundle = new Bundle();
                    // Every value is copied under the same key it has in the item map, so the
                    // bundle keeps the response's field names exactly as spelled, "spcialty"
                    // included.
                    bundle.putString("cid", Tools.formatString(map.get("cid")));
                    bundle.putString("title", Tools.formatString(map.get("title")));
                    bundle.putString("desc", Tools.formatString(map.get("desc")));
                    bundle.putString("price", Tools.formatString(map.get("price")));
                    bundle.putString("hospital", Tools.formatString(map.get("hospital")));
                    bundle.putString("address", Tools.formatString(map.get("address")));
                    bundle.putString("time", Tools.formatString(map.get("time")));
                    bundle.putString("apply_people", Tools.formatString(map.get("apply_people")));
                    bundle.putString("spcialty", Tools.formatString(map.get("spcialty")));
                    bundle.putString("logo", Tools.formatString(map.get("logo")));

                    startAct(PhysicalDetailsActivity.class, bundle);
                }
            });
            return view;
        }

        class Holder {
            ImageView icon;
            TextView tv_money, tv_content;
        }
    }

    //医生
    private class ExpertAdapter extends BaseAdapter {
        private Context context;
        private List<HashMap<String, Object>> list;

        public ExpertAdapter(Context context, List<HashMap<String, Object>> list) {
            this.context = context;
            this.list = list;
        }

        public void setList(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        public List<HashMap<String, Object>> getList() {
            return list;
        }

        @Override
        public int getCount() {
            // Same four-row cap as the checkup adapter.
            return list.size()<=4 ? list.size() : 4;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(context).inflate(R.layout.expert_list_item, null);
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
                holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                holder.tv_sc = (TextView) view.findViewById(R.id.tv_sc);
                holder.tv_score = (TextView) view.findViewById(R.id.tv_score);
                holder.rb_bar1 = (RatingBar) view.findViewById(R.id.rb_bar1);
                holder.btn_sendHua = (Button) view.findViewById(R.id.btn_sendHua);
                holder.btn_yuyue = (Button) view.findViewById(R.id.btn_yuyue);
                // Hidden only when a row is inflated, so every expert row hides this button even
                // though its listener is still set below.
                holder.btn_sendHua.setVisibility(View.INVISIBLE);
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }
            // Final so that the three click listeners below capture this row's map.
            final Map<String, Object> map = list.get(i);
            String avatar = Tools.formatString(map.get("avatar"));
            String name = Tools.formatString(map.get("name"));
            String hospital = Tools.formatString(map.get("hospital"));
            String good_at = Tools.formatString(map.get("good_at"));
            String present = Tools.formatString(map.get("present"));
            String grade = Tools.formatString(map.get("grade"));
            String flower = Tools.formatString(map.get("flower"));
            String mid = Tools.formatString(map.get("mid"));
            String level = Tools.formatString(map.get("level"));
            String title = Tools.formatString(map.get("title"));

            if (!Tools.isNull(avatar)) {
                ImageLoader.getInstance().displayImage("http://203.0.113.10/" + avatar, holder.iv_icon, MyApplication.getInstance().getOptions(R.mipmap.quna1a));
            } else {
                holder.iv_icon.setImageResource(R.mipmap.quna1a);
            }

            if (!Tools.isNull(name)) {
                holder.tv_name.setText(name);
            }

            // Joins mid, level and title with single spaces; empty fields still leave their spaces
            // in the text.
            holder.tv_type.setText(mid + " " + level + " " + title);
            holder.tv_desc.setText(hospital + "/" + present);
            if (!Tools.isNull(good_at)) {
                holder.tv_sc.setText("擅长：" + good_at);
            }
            if (!Tools.isNull(grade)) {
                // grade must be numeric text, because Float.valueOf throws NumberFormatException
                // otherwise. The value drives both the star bar and the score label.
                holder.rb_bar1.setRating(Float.valueOf(grade));
                holder.tv_score.setText(grade + "分");
            }

            holder.btn_sendHua.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-empty session id counts as logged in; without one the button opens the
                    // login screen instead of HuaActivity.
                    String isLogin = sp.getString(HttpUtils.SESSIONID,"");

                    Intent intent = new Intent();
                    Bundle bundle  = new Bundle();
                    if (!Tools.isNull(isLogin)){
                        bundle.putString("eid", Tools.formatString(map.get("eid")));
                        intent.setClass(context, HuaActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }else {
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

            holder.btn_yuyue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle  = new Bundle();

                    // The booking screen gets the expert id plus renamed display fields: name as
                    // title, hospital as desc and avatar as logo. "type" is built the same way as
                    // the tv_type text.
                    bundle.putString("eid", Tools.formatString(map.get("eid")));
                    bundle.putString("title", Tools.formatString(map.get("name")));
                    bundle.putString("desc", Tools.formatString(map.get("hospital")));
                    bundle.putString("logo", Tools.formatString(map.get("avatar")));
                    String mid = Tools.formatString(map.get("mid"));
                    String level = Tools.formatString(map.get("level"));
                    String title = Tools.formatString(map.get("title"));
                    bundle.putString("type", mid + " "  +level + " " + title);
                    intent.setClass(context, YuYueActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            //跳转至详情
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row opens the detail screen and passes only the expert id.
                    Intent intent = new Intent();
                    Bundle bundle  = new Bundle();
                    intent.setClass(context, ExpertDetailsActivity.class);
                    bundle.putString("eid", Tools.formatString(map.get("eid")));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            return view;
        }

        class Holder {
            Button btn_yuyue, btn_sendHua;
            ImageView iv_icon;
            TextView tv_name, tv_type, tv_desc, tv_sc;
            TextView tv_score;
            RatingBar rb_bar1;
        }
    }

    //其他服务
    private class ServiceAdapter extends BaseAdapter {
        private Context context;
        private List<HashMap<String, Object>> list;

        public ServiceAdapter(Context context, List<HashMap<String, Object>> list) {
            this.context = context;
            this.list = list;
        }

        public void setList(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        public List<HashMap<String, Object>> getList() {
            return list;
        }

        @Override
        public int getCount() {
            // Same four-row cap as the other two adapters.
            return list.size()<=4 ? list.size() : 4;
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(context).inflate(R.layout.huiyuan_service_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            }else {
                holder = (Holder) view.getTag();
            }
            Map<String, Object> map = list.get(i);

            String logo = Tools.formatString(map.get("logo"));
            if (!Tools.isNull(logo)) {
                // Same host prefix and placeholder fallback as the checkup rows, but with a
                // different default image.
                ImageLoader.getInstance().displayImage("http://203.0.113.10/" + logo, holder.icon, MyApplication.getInstance().getOptions(R.mipmap.peitu_back));
            } else {
                holder.icon.setImageResource(R.mipmap.peitu_back);
            }
            holder.tv_title.setText(Tools.formatString(map.get("title")));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // Reads list.get(i) at click time, not a captured map, so it takes the entry
                    // at that position in the current list.
                    bundle.putString("sid", Tools.formatString(list.get(i).get("sid")));
                    bundle.putString("title", Tools.formatString(list.get(i).get("title")));
                    intent.setClass(context, HuiYuanServiceDetails.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            return view;
        }

        class Holder {
            ImageView icon;
            TextView tv_title;
        }
    }

}
