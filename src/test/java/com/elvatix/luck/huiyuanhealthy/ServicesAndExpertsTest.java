/*
 * Runs the member-service purchase, expert browsing, search and filtering, expert booking and
 * flower-sending screens end to end under Robolectric, against the ApiServer test server. Each
 * test builds an activity, then follows its flow: next() pops the Intent the previous screen
 * started and build() turns it into the following activity. Asynchronous server replies are
 * awaited through the wait helpers, while checks that never reach the server read the latest toast
 * straight after a click. Tests that log in clear the queue of started activities first, so next()
 * sees only intents that the test itself caused.
 */
package com.elvatix.luck.huiyuanhealthy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.elvatix.luck.huiyuanhealthy.ui.ui.MainActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.FindDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.entity.Model;
import com.elvatix.luck.huiyuanhealthy.ui.ui.entity.Sort;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.HuiYuanServiceFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.*;
import com.elvatix.luck.huiyuanhealthy.wxapi.WXPayEntryActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** Member services, experts, booking an expert, sending flowers; FindDB's area lookups. */
@RunWith(RobolectricTestRunner.class)
public class ServicesAndExpertsTest {
    /**
     * An 11-digit number that each form accepts; the shorter or other-leading-digit numbers in the
     * tests are the rejected cases.
     */
    private static final String PHONE = "13800138000";

    /**
     * Each test starts against a freshly restarted server, so logins, balances and comments left
     * by one test do not carry over to the next.
     */
    @Before
    public void setUp() throws Exception {
        ApiServer.restart();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        ApiServer.stop();
    }

    @Test
    public void memberServicesBuyCardThenPayUnpaid() throws Exception {
        ApiServer.login();
        // Empties the started-activity queue so that next() below sees only intents started after
        // this point.
        clearStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btn_d);
        // Lets the fragment transaction from the tab click run before the fragments are searched.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView services = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HuiYuanServiceFragment) services = (ListView) f.getView().findViewById(R.id.listview);
        waitCount(services, 3);
        services.performItemClick(null, 0, 0);
        HuiYuanServiceDetails details = build(HuiYuanServiceDetails.class, next(HuiYuanServiceDetails.class));
        ListView cards = (ListView) details.findViewById(R.id.lv);
        waitCount(cards, 2);
        // Position 1 picks the second card, which the following assertions expect to be the 1999
        // card.
        cards.performItemClick(null, 1, 1);
        ServiceDetailsActivity card = build(ServiceDetailsActivity.class, next(ServiceDetailsActivity.class));
        waitText(card, R.id.tv_money, "1999");
        assertEquals("家庭医生金卡", text(card, R.id.tv_name));
        click(card, R.id.btn_ok);
        ServiceInfoActivity info = build(ServiceInfoActivity.class, next(ServiceInfoActivity.class));
        assertEquals("家庭医生金卡", text(info, R.id.tv_tc_title));
        type(info, R.id.et_username, "王小明");
        type(info, R.id.et_phone, PHONE);
        click(info, R.id.btn_getcode);
        // The code request is asynchronous; once the server holds a code for PHONE, the test reads
        // it back and types it like a user would.
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ApiServer.smsCode(PHONE) != null;
            }
        });
        type(info, R.id.et_code, ApiServer.smsCode(PHONE));
        click(info, R.id.btn_ok);
        // The order is placed through the server, so next() would find an empty queue if it ran
        // before the confirmation screen was started.
        waitStarted();
        YesServiceActivity yes = build(YesServiceActivity.class, next(YesServiceActivity.class));
        waitText(yes, R.id.tv_name, "家庭医生金卡");
        assertEquals("￥1999", text(yes, R.id.tv_money));
        assertTrue(text(yes, R.id.tv_tid).startsWith("订单号：2"));
        click(yes, R.id.btn_pay);
        // Building the payment result activity directly, without any payment step, leaves it to
        // report a failure.
        build(WXPayEntryActivity.class, next(WXPayEntryActivity.class));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceListScreenLoginGateAndFormChecks() throws Exception {
        HuiYuanServiceActivity list = Robolectric.buildActivity(HuiYuanServiceActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // The third row is picked, and its sid is expected to be "3".
        waitCount(lv, 3);
        lv.performItemClick(null, 2, 2);
        assertEquals("3", next(HuiYuanServiceDetails.class).getStringExtra("sid"));
        ServiceDetailsActivity card = build(ServiceDetailsActivity.class, new Intent().putExtra("mid", "1"));
        waitText(card, R.id.tv_money, "999");
        // Not logged in yet, so confirming the card leads to the login screen and not the form.
        click(card, R.id.btn_ok);
        next(LoginActivity.class);
        ServiceInfoActivity form = build(ServiceInfoActivity.class, new Intent().putExtra("mid", "1").putExtra("price", "999"));
        // Requesting a code is validated before login: an empty phone is reported first, then a
        // malformed one.
        check(form, R.id.btn_getcode, "请输入手机号");
        type(form, R.id.et_phone, "12345");
        check(form, R.id.btn_getcode, "手机号码格式错误");
        ApiServer.login();
        // The phone is cleared so the later empty-phone check can be seen. Each check fills only
        // the fields the earlier checks asked for, so the toast shows the first remaining failure:
        // name, then phone, then format (10 digits here), then code.
        type(form, R.id.et_phone, "");
        check(form, R.id.btn_ok, "请输入名称");
        type(form, R.id.et_username, "王小明");
        check(form, R.id.btn_ok, "请输入手机号");
        type(form, R.id.et_phone, "1380013800");
        check(form, R.id.btn_ok, "手机号码格式错误");
        type(form, R.id.et_phone, PHONE);
        check(form, R.id.btn_ok, "请输入验证码");
        type(form, R.id.et_code, "000000x");
        // A well-formed but wrong code reaches the server, so its error toast arrives
        // asynchronously.
        click(form, R.id.btn_ok);
        waitToast("验证码错误");
    }

    @Test
    public void repeatSessionOnServiceOrdersTabLogsOut() throws Exception {
        final SharedPreferences sp = ApiServer.login();
        OrderFragmentActivity orders = Robolectric.buildActivity(OrderFragmentActivity.class).setup().get();
        // Waits for the loading dialog of the first tab to close, so the request below is the one
        // that meets the replaced session.
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        clearStarted();
        // The session id is replaced with one the server does not know, so the next request is
        // answered as a login from another device.
        sp.edit().putString("sessionid", "bogus").commit();
        click(orders, R.id.tv_tab2);
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The app is expected to clear every stored preference and send the user to the
                // login screen.
                return sp.getString("uid", "").isEmpty();
            }
        });
        assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(sp.getAll().isEmpty());
        next(LoginActivity.class);
    }

    @Test
    public void expertsByDepartmentToDetails() throws Exception {
        ExpertActivity depts = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        GridView grid = (GridView) depts.findViewById(R.id.mGridView);
        waitCount(grid, 3);
        grid.performItemClick(null, 0, 0);
        ExpertListActivity list = build(ExpertListActivity.class, next(ExpertListActivity.class));
        // The department's name, passed from the grid, becomes the list's title.
        assertEquals("内科", text(list, R.id.tv_welfare));
        ListView lv = (ListView) list.findViewById(R.id.lv);
        waitCount(lv, 3);
        assertEquals("张明华", text(row(lv, 0), R.id.tv_name));
        row(lv, 0).performClick();
        ExpertDetailsActivity details = build(ExpertDetailsActivity.class, next(ExpertDetailsActivity.class));
        // The comment count loads asynchronously. The list's adapter count of 3 is one profile
        // header row plus the 2 comments.
        waitText(details, R.id.tv_pln, "用户评论(2)");
        assertEquals("张明华", text(details, R.id.tv_name));
        assertEquals("4.5分", text(details, R.id.tv_score));
        assertEquals(3, ((ListView) details.findViewById(R.id.lv)).getAdapter().getCount());

        // a new expert with no grade yet: the details still show, with no score
        ExpertDetailsActivity unrated = build(ExpertDetailsActivity.class, new Intent().putExtra("eid", "5"));
        waitText(unrated, R.id.tv_pln, "用户评论(0)");
        // An expert with no grade shows an empty score instead of a number.
        assertEquals("", text(unrated, R.id.tv_score));
    }

    @Test
    public void expertSearchAndListFilters() throws Exception {
        ExpertActivity depts = Robolectric.buildActivity(ExpertActivity.class).setup().get();
        EditText query = (EditText) depts.findViewById(R.id.input_search_query);
        // An empty query is refused before any request, so the toast can be read at once.
        search(depts, query, "");
        assertEquals("请输入关键字~", ShadowToast.getTextOfLatestToast());
        search(depts, query, "没有这个人");
        waitToast("没有搜索到相关内容~");
        search(depts, query, "协和");
        waitStarted();
        // A matching query opens the expert list, here with 2 results.
        waitCount((ListView) build(ExpertListActivity.class, next(ExpertListActivity.class)).findViewById(R.id.lv), 2);

        final ExpertListActivity list = byDept("1", "内科");
        final ListView lv = (ListView) list.findViewById(R.id.lv);
        waitCount(lv, 3);
        click(list, R.id.ll_area);
        ListView provinces = popupList(R.id.lv1), cities = popupList(R.id.lv2);
        // The popup lists 9 provinces to FindDB's 8, so there is one extra first row. That is why
        // Shanghai, index 2 in FindDB, sits at row 3 here.
        assertEquals(9, provinces.getAdapter().getCount());
        assertEquals("上海", text(row(provinces, 3), R.id.area_name));
        // Each city list begins with a whole-province row, so Shanghai's 5 districts become 6 rows
        // and 徐汇区 moves from index 1 to row 2.
        assertEquals(6, cities.getAdapter().getCount());
        assertEquals("全上海", text(row(cities, 0), R.id.area_name));
        provinces.performItemClick(null, 1, 1);
        assertEquals("全北京", text(row(cities, 0), R.id.area_name));
        provinces.performItemClick(null, 3, 3);
        assertEquals("徐汇区", text(row(cities, 2), R.id.area_name));
        // Picking a district closes the filter on it, shows its name and reloads the list, here
        // leaving 1 expert.
        row(cities, 2).performClick();
        assertEquals("徐汇区", text(list, R.id.tv_area));
        waitCount(lv, 1);
        assertEquals("张明华", text(row(lv, 0), R.id.tv_name));
        // department 外科 (row 0 is 全部科室) keeps the area: none in 徐汇区 -> the no-data image
        click(list, R.id.ll_welfare);
        popupList(R.id.lv_Welfare).performItemClick(null, 2, 2);
        assertEquals("外科", text(list, R.id.tv_welfare));
        waitCount(lv, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_nodata).getVisibility());
        click(list, R.id.ll_area);
        // Row 0, the whole-province entry, widens the area back to Shanghai and shows the province
        // name, leaving 1 surgeon.
        row(popupList(R.id.lv2), 0).performClick();
        assertEquals("上海", text(list, R.id.tv_area));
        waitCount(lv, 1);
        click(list, R.id.ll_welfare);
        popupList(R.id.lv_Welfare).performItemClick(null, 1, 1);
        waitCount(lv, 2);
        // The sort popup reuses the lv_Welfare list id; row 1 reorders the experts by star grade.
        click(list, R.id.ll_salary);
        popupList(R.id.lv_Welfare).performItemClick(null, 1, 1);
        assertEquals("按星级", text(list, R.id.tv_salary));
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(row(lv, 0), R.id.tv_name).equals("李静");
            }
        });
        assertEquals("张明华", text(row(lv, 1), R.id.tv_name));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.iv_nodata).getVisibility());
        EditText box = (EditText) list.findViewById(R.id.input_search);
        // A query of only a space is refused like an empty one.
        search(list, box, " ");
        assertEquals("请输入关键字~", ShadowToast.getTextOfLatestToast());
        search(list, box, "糖尿病");
        waitCount(lv, 1);
        assertEquals("李静", text(row(lv, 0), R.id.tv_name));
    }

    @Test
    public void bookExpertFromListRow() throws Exception {
        ApiServer.login();
        clearStarted();
        ListView lv = (ListView) byDept("1", "内科").findViewById(R.id.lv);
        waitCount(lv, 3);
        // The booking button sits inside the row, so it is clicked on a row view built by the
        // adapter.
        row(lv, 0).findViewById(R.id.btn_yuyue).performClick();
        YuYueActivity yuyue = build(YuYueActivity.class, next(YuYueActivity.class));
        assertEquals("张明华", text(yuyue, R.id.tv_name));
        type(yuyue, R.id.et_username, "王小明");
        type(yuyue, R.id.et_phone, PHONE);
        click(yuyue, R.id.btn_time);
        Dialog slots = ShadowDialog.getLatestDialog();
        // Moving to the next day leaves every slot enabled whatever the current time, so slot 0
        // can be tapped.
        slots.findViewById(R.id.btn_add).performClick();
        row((GridView) slots.findViewById(R.id.mGridView), 0).performClick();
        assertFalse(slots.isShowing());
        // Picking a slot closes the dialog and writes the day and slot time, slot 0 being 8:30.
        assertTrue(text(yuyue, R.id.tv_cbTime).endsWith(" 8:30"));
        click(yuyue, R.id.btn_yes);
        waitToast("预约成功");
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("您已成功提交预约！", text(done.findViewById(android.R.id.content), R.id.tv_title));
        // Dismissing the success dialog also closes the booking screen.
        done.findViewById(R.id.btn_commit).performClick();
        assertTrue(yuyue.isFinishing());
    }

    @Test
    public void bookingChecksAndTimeSlots() throws Exception {
        // Built straight from an Intent that carries the same eid and title extras the list row
        // passes.
        YuYueActivity yuyue = build(YuYueActivity.class, new Intent().putExtra("eid", "1").putExtra("title", "张明华"));
        check(yuyue, R.id.btn_yes, "请输入您的姓名");
        type(yuyue, R.id.et_username, "王小明");
        check(yuyue, R.id.btn_yes, "请输入联系方式");
        // 11 digits, but a leading 2 is rejected as a malformed number.
        type(yuyue, R.id.et_phone, "23800138000");
        check(yuyue, R.id.btn_yes, "手机号码格式错误");
        type(yuyue, R.id.et_phone, PHONE);
        check(yuyue, R.id.btn_yes, "请选择预约时间");
        click(yuyue, R.id.btn_time);
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) d.findViewById(R.id.mGridView);
        View sub = d.findViewById(R.id.btn_sub), add = d.findViewById(R.id.btn_add);
        TextView day = (TextView) d.findViewById(R.id.tv_time);
        String today = day.getText().toString();
        // The day cannot move back from today.
        assertFalse(sub.isEnabled());
        // today's slots before the current minute are grey and ignore taps
        long now = Tools.getTimeToLong(Tools.SubTime2(String.valueOf(System.currentTimeMillis() / 1000)));
        for (int k = 0; k < 12; k++) {
            long at = Tools.getTimeToLong(text(row(grid, k), R.id.cb_name));
            assertEquals(at < now ? 0xFFE6E6E6 : 0xFFFFFFFF, slotColor(grid, k));
            // Tapping a greyed slot neither closes the dialog nor fills in a time, as the two
            // assertions after the loop check.
            if (at < now) row(grid, k).performClick();
        }
        assertTrue(d.isShowing());
        assertEquals("", text(yuyue, R.id.tv_cbTime));
        add.performClick();
        assertTrue(sub.isEnabled());
        assertNotEquals(today, day.getText().toString());
        for (int k = 0; k < 12; k++) assertEquals(0xFFFFFFFF, slotColor(grid, k));
        sub.performClick();
        assertFalse(sub.isEnabled());
        // Moving back restores the part of today's label after its first space.
        assertTrue(day.getText().toString().endsWith(today.substring(today.indexOf(' '))));
        // Back on today, the last slot (18:30) is grey only if that time has already passed.
        assertEquals(now > Tools.getTimeToLong("18:30") ? 0xFFE6E6E6 : 0xFFFFFFFF, slotColor(grid, 11));
    }

    @Test
    public void sendFlowersFromListRow() throws Exception {
        SharedPreferences sp = ApiServer.login();
        clearStarted();
        ListView lv = (ListView) byDept("1", "内科").findViewById(R.id.lv);
        waitCount(lv, 3);
        row(lv, 0).findViewById(R.id.btn_sendHua).performClick();
        HuaActivity hua = build(HuaActivity.class, next(HuaActivity.class));
        // The logged-in balance starts at 1000 and is read from the activity's private tv_money
        // field.
        assertEquals("1000.0", money(hua));
        ((GridView) hua.findViewById(R.id.mGridView)).performItemClick(null, 1, 1);
        type(hua, R.id.et_content, "谢谢张医生");
        click(hua, R.id.btn_ok);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The flower at position 1 costs 90, so 1000 minus 90 leaves the 910 checked below.
        assertEquals("扣除90金币？", text(confirm.findViewById(android.R.id.content), R.id.tv_content));
        confirm.findViewById(R.id.btn_commit).performClick();
        waitToast("送花成功");
        assertEquals(910f, sp.getFloat("gold", 0), 0.001);
        assertTrue(hua.isFinishing());
        ExpertDetailsActivity details = build(ExpertDetailsActivity.class, new Intent().putExtra("eid", "1"));
        // The flower's message is added as a comment, raising the expert's count from 2 to 3.
        waitText(details, R.id.tv_pln, "用户评论(3)");
        HuaActivity again = build(HuaActivity.class, new Intent().putExtra("eid", "1"));
        assertEquals("910.0", money(again));
        // From this screen the recharge entry opens the recharge activity.
        click(again, R.id.ll_apply);
        next(RechargeActivity.class);
    }

    @Test
    public void flowerChecksAndLoginGate() throws Exception {
        ListView lv = (ListView) byDept("2", "外科").findViewById(R.id.lv);
        waitCount(lv, 2);
        row(lv, 0).findViewById(R.id.btn_sendHua).performClick();
        next(LoginActivity.class);
        // Instead of a server login, a session id and a balance of 100 are written straight into
        // the userInfo preferences, which is enough for the flower screen to open.
        app().getSharedPreferences("userInfo", 0).edit().putString("sessionid", "s").putFloat("gold", 100f).commit();
        HuaActivity hua = build(HuaActivity.class, new Intent().putExtra("eid", "3"));
        GridView grid = (GridView) hua.findViewById(R.id.mGridView);
        check(hua, R.id.btn_ok, "请选择鲜花吧！");
        grid.performItemClick(null, 2, 2);
        type(hua, R.id.et_content, "好");
        // The flower at position 2 is refused as costing more than the 100 on hand.
        check(hua, R.id.btn_ok, "余额不足！");
        // The 90 flower fits within 100, so only the blank message remains to be refused.
        grid.performItemClick(null, 1, 1);
        type(hua, R.id.et_content, " ");
        check(hua, R.id.btn_ok, "对医生说点什么吧！");
    }

    @Test
    public void findDbProvincesAndCities() {
        FindDB db = new FindDB(app());
        List<Sort> provinces = db.getProvinces();
        // getCitys is keyed by the province id as a string; an unknown id gives an empty list, not
        // an error.
        assertEquals(8, provinces.size());
        assertEquals("北京", provinces.get(0).getSortName());
        assertEquals("上海", provinces.get(2).getSortName());
        assertEquals("[东城区, 西城区, 朝阳区, 海淀区]", names(db.getCitys("1")));
        assertEquals("[和平区, 河西区, 南开区]", names(db.getCitys("2")));
        assertEquals("[黄浦区, 徐汇区, 长宁区, 静安区, 浦东新区]", names(db.getCitys("3")));
        assertEquals("[渝中区, 江北区, 南岸区]", names(db.getCitys("4")));
        assertEquals("[石家庄, 保定]", names(db.getCitys("5")));
        assertEquals("[]", names(db.getCitys("99")));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T build(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** ExpertListActivity as ExpertActivity's department grid starts it. */
    private static ExpertListActivity byDept(String mid, String title) {
        return build(ExpertListActivity.class, new Intent().putExtra("mid", mid).putExtra("title", title));
    }

    /**
     * Pops the oldest started Intent and checks it targets c, so each call consumes one start and
     * must match the order in which screens were opened.
     */
    private static Intent next(Class<?> c) {
        Intent i = Shadows.shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + c.getSimpleName(), i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void clearStarted() {
        Shadows.shadowOf(app()).clearNextStartedActivities();
    }

    private static ListView popupList(int id) {
        return (ListView) Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Builds a fresh view for position i from the adapter, not the one on screen, so it reflects
     * current data. Clicking it works only where the adapter sets its listeners in getView.
     */
    private static View row(AdapterView<?> v, int i) {
        return v.getAdapter().getView(i, null, v);
    }

    /**
     * Assumes the slot label's background is a plain ColorDrawable.
     */
    private static int slotColor(GridView grid, int i) {
        return ((ColorDrawable) row(grid, i).findViewById(R.id.cb_name).getBackground()).getColor();
    }

    /**
     * Formats the names the way List.toString does, giving "[]" for an empty list.
     */
    private static String names(List<Model> list) {
        StringBuilder sb = new StringBuilder();
        for (Model m : list) sb.append(sb.length() > 0 ? ", " : "").append(m.getModelName());
        return "[" + sb + "]";
    }

    private static String money(HuaActivity a) {
        return ReflectionHelpers.<TextView>getField(a, "tv_money").getText().toString();
    }

    /** Text of the activity's view with this id, else of the one in its list's header (ExpertDetails' profile). */
    private static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        // Views that are not found directly are taken from row 0 of the lv list, which holds
        // ExpertDetails' profile header.
        if (v == null) v = (TextView) row((ListView) a.findViewById(R.id.lv), 0).findViewById(id);
        return v.getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only for checks answered without the server, since the toast is read right after the click.
     */
    private static void check(Activity a, int button, String toast) {
        click(a, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The user types into the search box and presses the keyboard's search key. */
    private static void search(Activity a, EditText box, String s) {
        box.setText(s);
        // Makes the box the activity's focused view, as if the user were typing in it, before the
        // search key is sent.
        Shadows.shadowOf(a).setCurrentFocus(box);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for the list's row count (a ListView's header and footer rows not counted). */
    private static void waitCount(final AdapterView<?> v, final int n) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView lv = v instanceof ListView ? (ListView) v : null;
                // A ListView's adapter count includes header and footer rows, which are
                // subtracted; for example 2 rows plus 1 footer gives 3 - 1 = 2. GridView counts
                // are taken as they are.
                return v.getAdapter().getCount() - (lv == null ? 0 : lv.getHeaderViewsCount() + lv.getFooterViewsCount()) == n;
            }
        });
    }

    private static void waitText(final Activity a, final int id, final String s) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.equals(text(a, id));
            }
        });
    }

    private static void waitStarted() throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only peeks, so the Intent stays queued for the next() that follows.
                return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
    }

    private static void waitToast(final String s) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
