/*
 * Robolectric tests for the home tab, the physical-exam tab, booking and paying for an exam, and
 * the news tab. Every test gets a fresh server from ApiServer. The tests build activities from the
 * intents the previous screen started and poll with waitCount and waitText until lists and text
 * fill in. The small helpers below count adapter rows without the load-more footer, fetch
 * fragments by type, and run the main looper.
 */
package com.elvatix.luck.huiyuanhealthy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.elvatix.luck.huiyuanhealthy.ui.ui.MainActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.HomeFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.NewsFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.NewsTab1Fragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.NewsTab2Fragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.PhysicalFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.ShuoMingDetailsFg;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.TaoCangDetailsFg;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.YiYuanDetailsFg;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ApplySucessActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ExpertActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ExpertDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.HuiYuanServiceActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.HuiYuanServiceDetails;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MessageActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyPhysical;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.NewsDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.OrderDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.PhysicalDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.YesOrderActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.YuYueTiJianActivity;
import com.elvatix.luck.huiyuanhealthy.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Home, physical exams, booking an exam (with WeChat pay), news. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndPhysicalTest {
    /**
     * The ID number that passes the format check. STEPS and the booking test both use it.
     */
    private static final String ID_NUMBER = "11010519491231002X";

    // each step: the toast while the field is still empty/wrong, then the value that passes it
    private static final Object[][] STEPS = {
            {R.id.et_username, "李四", "请输入体检人姓名"}, {R.id.et_age, "30", "请输入体检人年龄"},
            {R.id.tv_sex, "男", "请选择性别"}, {R.id.tv_marry, "未婚", "请选择婚否"},
            {R.id.tv_time, "2030-01-01", "请选择体检日期"}, {R.id.et_phone, "12345", "请输入联系电话"},
            {R.id.et_phone, "13900139000", "手机号码格式错误"}, {R.id.et_card, "123456", "请输入身份证号"},
            {R.id.et_card, ID_NUMBER, "身份证号格式错误"}, {R.id.et_name, "王五", "请输入预约人姓名"},
            {R.id.et_iphne, "13700137000", "请输入预约人电话"}, {R.id.et_code, "000000", "请输入验证码"}};

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test, so the booking and the stale-session test start from the
        // same data.
        ApiServer.restart();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        ApiServer.stop();
    }

    // Banner ads (saved to prefs), hot lists, "more" rows, rows, message icon
    @Test
    public void homeShowsAdsAndHotListsAndOpensScreens() throws Exception {
        // The controller is kept so that the banner test can later pause, stop and destroy the
        // activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final View home = fragment(main.getSupportFragmentManager(), HomeFragment.class).getView();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three page dots mean the three ads have loaded; three service rows mean the hot
                // lists have too.
                return count(home, R.id.ll_dian) == 3 && count(home, R.id.listview2) == 3;
            }
        });
        // The same page count is asserted when the ads come from prefs, so it does not depend on
        // where the ads came from.
        assertEquals(300, ((ViewPager) home.findViewById(R.id.vp)).getAdapter().getCount());
        // A loaded ad list is saved in prefs under images. The next test relies on this to show a
        // banner while offline.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("images", "").contains("upload/ad3.png"));
        assertEquals(4, count(home, R.id.mGridView));
        assertEquals(4, count(home, R.id.listview1));

        started(MyPhysical.class, clickAndNext(main, home.findViewById(R.id.rl_more)));
        started(ExpertActivity.class, clickAndNext(main, home.findViewById(R.id.rl_more2)));
        started(HuiYuanServiceActivity.class, clickAndNext(main, home.findViewById(R.id.rl_more3)));

        // Each hot row passes its id or title as an intent extra to the screen it opens.
        Intent combo = started(PhysicalDetailsActivity.class, clickAndNext(main, row(home, R.id.mGridView, 0)));
        assertEquals("白领基础体检套餐", combo.getStringExtra("title"));
        Intent expert = started(ExpertDetailsActivity.class, clickAndNext(main, row(home, R.id.listview1, 0)));
        assertEquals("1", expert.getStringExtra("eid"));
        Intent service = started(HuiYuanServiceDetails.class, clickAndNext(main, row(home, R.id.listview2, 0)));
        assertEquals("1", service.getStringExtra("sid"));

        // the message icon opens MessageActivity even without login; no message is shown then
        Intent message = started(MessageActivity.class, clickAndNext(main, home.findViewById(R.id.left_back)));
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, message).setup().get();
        assertEquals(View.GONE, messages.findViewById(R.id.tv_content).getVisibility());

        // the banner turns every 3 s, and stops once the screen is gone
        ViewPager vp = (ViewPager) home.findViewById(R.id.vp);
        // The banner advances one page per 3 seconds of looper time. After destroy, 6 more seconds
        // leave the page unchanged, so the timer must be stopped when the screen goes away.
        int item = vp.getCurrentItem();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(item + 1, vp.getCurrentItem());
        controller.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(item + 1, vp.getCurrentItem());
    }

    // When the Ads request fails the banner comes from prefs
    @Test
    public void homeShowsSavedAdsWhenRequestFails() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first activity's successful load saves the ads. Stopping the server then makes the
        // second activity's request fail.
        waitCount(first.findViewById(android.R.id.content), R.id.ll_dian, 3);
        ApiServer.stop();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = fragment(second.getSupportFragmentManager(), HomeFragment.class).getView();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the network-error toast and three dots built from the saved ads must
                // appear.
                return "网络错误".equals(ShadowToast.getTextOfLatestToast()) && count(home, R.id.ll_dian) == 3;
            }
        });
        assertEquals(300, ((ViewPager) home.findViewById(R.id.vp)).getAdapter().getCount());
    }

    // Hospitals -> combos (search, clear) -> details with three tabs
    @Test
    public void physicalHospitalCombosSearchAndDetails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hospitals = hospitalList(main);
        assertTrue(hospitals.findViewById(R.id.iv_nodata).getVisibility() != View.VISIBLE);
        // Tapping the first hospital starts MyPhysical with hid 1; the intent is read from the
        // main activity's queue.
        tapRow(hospitals, R.id.listview);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("hid"));

        MyPhysical combos = Robolectric.buildActivity(MyPhysical.class, intent).setup().get();
        View body = combos.findViewById(android.R.id.content);
        // Hospital 1 has two combos.
        waitCount(body, R.id.mGridView, 2);
        assertEquals("慧远体检中心（徐汇店）体检套餐", text(combos, R.id.tv_title));
        final EditText search = (EditText) combos.findViewById(R.id.input_search_query);
        search.requestFocus();
        Shadows.shadowOf(combos).setCurrentFocus(search); // Robolectric keeps the activity's focus apart
        // An empty keyword toasts and sends no request.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字~", ShadowToast.getTextOfLatestToast());
        search.setText("入职");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitCount(body, R.id.mGridView, 1);
        assertEquals("入职体检套餐", rowText(body, R.id.mGridView, R.id.tv_content));
        // Clearing the text restores the full list at once, with no search action and no wait, so
        // the reset happens when the text changes.
        search.setText("");
        assertEquals(2, count(body, R.id.mGridView));
        // A keyword with no match leaves zero rows and shows the no-data image. Clearing the text
        // hides it again.
        search.setText("没有这种套餐");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitCount(body, R.id.mGridView, 0);
        assertEquals(View.VISIBLE, combos.findViewById(R.id.iv_nodata).getVisibility());
        search.setText("");
        assertEquals(2, count(body, R.id.mGridView));
        assertTrue(combos.findViewById(R.id.iv_nodata).getVisibility() != View.VISIBLE);

        tapRow(body, R.id.mGridView);
        Intent details = Shadows.shadowOf(combos).getNextStartedActivity();
        assertEquals("1", details.getStringExtra("cid"));
        PhysicalDetailsActivity activity = Robolectric.buildActivity(PhysicalDetailsActivity.class, details).setup().get();
        View items = fragment(activity.getSupportFragmentManager(), TaoCangDetailsFg.class).getView();
        waitCount(items, R.id.lv, 3);
        assertEquals("白领基础体检套餐", rowText(items, R.id.lv, R.id.tv_title));
        activity.findViewById(R.id.tv_tab2).performClick();
        // The tab click commits a fragment transaction on the main looper, so the looper must run
        // before the fragment can be found.
        idle();
        View hospital = fragment(activity.getSupportFragmentManager(), YiYuanDetailsFg.class).getView();
        waitText(hospital, R.id.tv_desc, "慧远体检中心徐汇店");
        activity.findViewById(R.id.tv_tab3).performClick();
        idle();
        View notes = fragment(activity.getSupportFragmentManager(), ShuoMingDetailsFg.class).getView();
        waitText(notes, R.id.tv_zy, "孕妇及备孕女性");
        assertTrue(((TextView) notes.findViewById(R.id.tv_content)).getText().toString().startsWith("请提前一天"));
    }

    // A hospital's combos come whole (MyPhysical sends no page), each combo with its own notes
    @Test
    public void physicalWholeComboListAndOwnNotes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hospitals = hospitalList(main);
        ((AbsListView) hospitals.findViewById(R.id.listview)).performItemClick(row(hospitals, R.id.listview, 1), 1, 1);
        // The second hospital's intent yields twelve combos at once, so the last one, at position
        // 11, is tapped without any scrolling or paging.
        MyPhysical combos = Robolectric.buildActivity(MyPhysical.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        View body = combos.findViewById(android.R.id.content);
        waitCount(body, R.id.mGridView, 12);
        ((AbsListView) body.findViewById(R.id.mGridView)).performItemClick(row(body, R.id.mGridView, 11), 11, 11);
        Intent details = Shadows.shadowOf(combos).getNextStartedActivity();
        PhysicalDetailsActivity activity = Robolectric.buildActivity(PhysicalDetailsActivity.class, details).setup().get();
        activity.findViewById(R.id.tv_tab3).performClick();
        idle();
        View notes = fragment(activity.getSupportFragmentManager(), ShuoMingDetailsFg.class).getView();
        // The notes tab of combo 12 shows text that names that combo, not the first combo's notes.
        waitText(notes, R.id.tv_zy, "儿童成长体检套餐的报告");
    }

    // Book from the combo details, SMS countdown, date dialog, choices, order, unpaid then paid
    @Test
    public void bookExamAndPay() throws Exception {
        // Booking needs a session id, so the test logs in before opening the form.
        ApiServer.login();
        YuYueTiJianActivity form = openBookingForm();
        set(form, R.id.et_username, "李四");
        set(form, R.id.et_age, "30");
        form.findViewById(R.id.tv_sex).performClick();
        // The first popup item sets the first choice for each field, and popupClick checks that
        // the popup closes.
        popupClick(R.id.item_popupwindows_Photo);
        assertEquals("女", text(form, R.id.tv_sex));
        form.findViewById(R.id.tv_marry).performClick();
        popupClick(R.id.item_popupwindows_Photo);
        assertEquals("已婚", text(form, R.id.tv_marry));
        form.findViewById(R.id.tv_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Saving the date dialog without touching it stores today's date in yyyy-MM-dd form.
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(form, R.id.tv_time));
        set(form, R.id.et_phone, "13900139000");
        set(form, R.id.et_card, ID_NUMBER);
        set(form, R.id.et_name, "王五");
        set(form, R.id.et_iphne, "13700137000");
        final TextView getCode = (TextView) form.findViewById(R.id.btn_getcode);
        getCode.performClick();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the printed SMS code and the countdown text, which ends in
                // seconds. The button stays disabled while the countdown runs.
                return ApiServer.smsCode("13700137000") != null && getCode.getText().toString().endsWith("秒");
            }
        });
        assertFalse(getCode.isEnabled());
        set(form, R.id.et_code, ApiServer.smsCode("13700137000"));
        form.findViewById(R.id.btn_yes).performClick();
        // The order screen starts only after the server accepts the booking, so it is polled for.
        Intent order = started(YesOrderActivity.class, waitNext(form));

        YesOrderActivity yes = Robolectric.buildActivity(YesOrderActivity.class, order).setup().get();
        assertEquals("白领基础体检套餐", text(yes, R.id.tv_name));
        // The price extra 399 is shown with a currency sign. The order number is the tid extra the
        // server returned.
        assertEquals("￥399", text(yes, R.id.tv_money));
        assertEquals("订单号：" + order.getStringExtra("tid"), text(yes, R.id.tv_tid));
        assertFalse(order.getStringExtra("tid").isEmpty());

        Intent pay = clickAndNext(yes, yes.findViewById(R.id.btn_pay));
        // With the default pay answer, the result activity toasts a failure and finishes.
        WXPayEntryActivity unpaid = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(unpaid.isFinishing());

        // Switches the factory to a paid answer. The finally block puts it back so that later
        // tests see the unpaid default.
        WXAPIFactory.setPayAnswerForTest(true);
        try {
            pay = clickAndNext(yes, yes.findViewById(R.id.btn_pay));
            WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
            // A paid answer makes WXPayEntryActivity start ApplySucessActivity; its order-details
            // button then opens the order screen.
            Intent success = started(ApplySucessActivity.class, Shadows.shadowOf(paid).getNextStartedActivity());
            ApplySucessActivity done = Robolectric.buildActivity(ApplySucessActivity.class, success).setup().get();
            Intent details = clickAndNext(done, done.findViewById(R.id.btn_orderDetails));
            OrderDetailsActivity orderDetails = Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get();
            assertEquals("订单信息", text(orderDetails, R.id.tv_title));
        } finally {
            WXAPIFactory.setPayAnswerForTest(false);
        }
    }

    // Each empty field, mobile and ID formats, SMS mobile, wrong code from the server
    @Test
    public void bookingFormChecks() throws Exception {
        ApiServer.login();
        YuYueTiJianActivity form = openBookingForm();
        View code = form.findViewById(R.id.btn_getcode);
        // The SMS button checks the contact mobile first for empty input and then for format. The
        // field is reset to empty so that the STEPS loop starts with it blank.
        code.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        set(form, R.id.et_iphne, "1370013");
        code.performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        set(form, R.id.et_iphne, "");

        // Each step submits, expects that step's toast, and then sets the field. When a field
        // appears twice, the first value passes the empty check and triggers the next error. For
        // example, phone "12345" is not empty, so the following submit shows the format error, and
        // the valid mobile then clears it.
        for (Object[] step : STEPS) {
            form.findViewById(R.id.btn_yes).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            set(form, (Integer) step[0], (String) step[1]);
        }
        // Every local check now passes, so the request goes out. The server rejects the code
        // "000000", and no activity is started.
        form.findViewById(R.id.btn_yes).performClick();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, Shadows.shadowOf(form).getNextStartedActivity());
    }

    // Booking with a replaced session -> toast, prefs cleared, LoginActivity
    @Test
    public void bookingWithStaleSessionLogsOut() throws Exception {
        final SharedPreferences sp = ApiServer.login();
        YuYueTiJianActivity form = openBookingForm();
        // The bad session id is committed after the form opens, so the booking request carries it.
        sp.edit().putString("sessionid", "stale-session").commit();
        // Setting every step's value leaves the last value for each field, which is the valid one.
        for (Object[] step : STEPS) set(form, (Integer) step[0], (String) step[1]);
        form.findViewById(R.id.btn_yes).performClick();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sp.getString("uid", "").isEmpty();
            }
        });
        assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        // The logout clears every pref, not just uid.
        assertEquals(0, sp.getAll().size());
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    // News tabs (types 1 and 2) -> article
    @Test
    public void newsTabsAndArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_c).performClick();
        idle();
        Fragment news = fragment(main.getSupportFragmentManager(), NewsFragment.class);
        // The news tabs live in NewsFragment's child fragment manager, not the activity's.
        View tab1 = fragment(news.getChildFragmentManager(), NewsTab1Fragment.class).getView();
        waitCount(tab1, R.id.listview, 3);
        assertEquals("体检前需要注意什么", rowText(tab1, R.id.listview, R.id.tv_title));
        news.getView().findViewById(R.id.tv_tab2).performClick();
        idle();
        View tab2 = fragment(news.getChildFragmentManager(), NewsTab2Fragment.class).getView();
        waitCount(tab2, R.id.listview, 3);
        assertEquals("邀请好友得金币", rowText(tab2, R.id.listview, R.id.tv_title));
        tapRow(tab2, R.id.listview);
        Intent intent = started(NewsDetailsActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        NewsDetailsActivity article = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        waitText(article.findViewById(android.R.id.content), R.id.tv_news_content, "好友通过您的邀请码注册");
        assertEquals("邀请好友得金币", text(article, R.id.tv_news_title));
    }

    /** The physical-exam tab's hospital list, loaded. */
    private static View hospitalList(MainActivity main) throws Exception {
        // btn_b switches to the physical-exam tab. idle lets the fragment attach before it is
        // looked up.
        main.findViewById(R.id.btn_b).performClick();
        idle();
        View hospitals = fragment(main.getSupportFragmentManager(), PhysicalFragment.class).getView();
        // Two hospitals in the fresh data.
        waitCount(hospitals, R.id.listview, 2);
        return hospitals;
    }

    private YuYueTiJianActivity openBookingForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhysicalDetailsActivity.class);
        // Builds the combo details screen directly with the extras a combo row would pass. The
        // first item's book button then starts the booking form.
        intent.putExtra("cid", "1").putExtra("title", "白领基础体检套餐").putExtra("price", "399").putExtra("logo", "upload/hospital.png");
        PhysicalDetailsActivity details = Robolectric.buildActivity(PhysicalDetailsActivity.class, intent).setup().get();
        idle();
        View items = fragment(details.getSupportFragmentManager(), TaoCangDetailsFg.class).getView();
        Intent next = started(YuYueTiJianActivity.class, clickAndNext(details, row(items, R.id.lv, 0).findViewById(R.id.btn_yuyue)));
        return Robolectric.buildActivity(YuYueTiJianActivity.class, next).setup().get();
    }

    private static Fragment fragment(FragmentManager fm, Class<?> type) {
        // Returns the first fragment of the type and fails the test if there is none.
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int count(View root, int id) {
        View v = root.findViewById(id);
        if (v instanceof ListView) { // without header/footer views (the load-more footer)
            ListView list = (ListView) v;
            return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        }
        // Grid views use their adapter's count. Any other container, such as the dot row, counts
        // its child views.
        return v instanceof AbsListView ? ((AbsListView) v).getAdapter().getCount() : ((ViewGroup) v).getChildCount();
    }

    private static void waitCount(final View root, final int id, final int n) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(root, id) == n;
            }
        });
    }

    private static void waitText(final View root, final int id, final String start) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) root.findViewById(id)).getText().toString().startsWith(start);
            }
        });
    }

    /**
     * Checks that the intent targets the expected class and returns it, so the caller can build
     * that activity.
     */
    private static Intent started(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(View root, int id, int position) {
        AbsListView list = (AbsListView) root.findViewById(id);
        // Builds a fresh row view from the adapter, not the one on screen. This works even before
        // layout, and the click still goes through the list's item listener.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View root, int listId, int id) {
        return ((TextView) row(root, listId, 0).findViewById(id)).getText().toString();
    }

    private static void tapRow(View root, int id) {
        ((AbsListView) root.findViewById(id)).performItemClick(row(root, id, 0), 0, 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static void popupClick(int id) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        // A choice must close the popup, so the next click on the form reaches the form rather
        // than the popup.
        assertFalse(popup.isShowing());
    }

    private static Intent clickAndNext(Activity a, View v) {
        v.performClick();
        // Runs the looper so that any launch posted by the click has happened. Returns null when
        // the click started nothing.
        idle();
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    private static Intent waitNext(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Every poll consumes from the activity's queue, so the first intent found is the
                // one returned.
                next[0] = Shadows.shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static void idle() {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
