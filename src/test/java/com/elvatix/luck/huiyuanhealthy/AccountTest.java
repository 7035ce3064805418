/*
 * Robolectric tests for the account side of the app: login, registration, password reset, personal
 * info, orders, reports, experts, funds, sharing and settings. Each test starts from a fresh
 * server through ApiServer. It drives real activities by clicking views and takes the next
 * launched intent with next(). It then polls with ApiServer.waitFor until the server's reply shows
 * up in prefs, a toast or a list. The last tests call the Tools and JsonUtil helpers directly.
 */
package com.elvatix.luck.huiyuanhealthy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.ui.ui.MainActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.json_util.JsonUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.AboutActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ApplyListActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.FeedbackActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ForgetPasswordActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyExpertActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyTiJianDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyTingJianActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.OrderFragmentActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.PersonActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.RechargeActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.RegistereActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.ShareActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.SystemSettingActivity;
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

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account, personal info, orders, reports, my experts, funds, share, settings, and the Tools/JsonUtil rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The app's userInfo prefs. Tests read login results from them, and two tests write a bad
     * session id into them to force the logged-out path.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test resets its data, so an account, booking or order made in one
        // test never shows up in another.
        ApiServer.restart();
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        ApiServer.stop();
    }

    @Test
    public void loginFromMineTabStoresUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // btn_e is the mine tab. Without a login, clicking it launches LoginActivity, which next()
        // then builds.
        main.findViewById(R.id.btn_e).performClick();
        final LoginActivity a = login(next(LoginActivity.class), "13800138000", "123456");
        // LoginActivity finishes only after a successful reply, so waiting for isFinishing waits
        // for the prefs to be written.
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("1", sp.getString("uid", ""));
        // Only the length is checked because the session id's value comes from the server.
        assertEquals(32, sp.getString("sessionid", "").length());
        assertEquals(1000f, sp.getFloat("gold", 0), 0);
        assertEquals("HY8888", sp.getString("invite_code", ""));
        assertEquals("13800138000", sp.getString("mobile", ""));
    }

    @Test
    public void loginChecksAndWrongPassword() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each local check toasts before any request is sent, so its toast can be read at once. A
        // blank password counts as empty, and a five-character password is one short of the
        // six-character minimum.
        login(a, "", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login(a, "12345678901", "123456");
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        login(a, "13800138000", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login(a, "13800138000", "12345");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        // Only the wrong password reaches the server, and its toast arrives from a worker thread,
        // so it needs waitToast.
        login(a, "13800138000", "654321");
        waitToast("账号或密码错误");
        // A failed login writes no uid, so the empty default comes back.
        assertEquals("", sp.getString("uid", ""));
    }

    @Test
    public void registerThenLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_reg).performClick();
        final RegistereActivity reg = next(RegistereActivity.class);
        fill(reg, R.id.et_username, "13900001111");
        reg.findViewById(R.id.btn_getcode).performClick();
        // The code arrives only after the server prints it, so smsCode must not be read before
        // this wait.
        waitSms("13900001111");
        fill(reg, R.id.et_code, ApiServer.smsCode("13900001111"));
        fill(reg, R.id.et_password, "abcdef");
        fill(reg, R.id.et_password2, "abcdef");
        reg.findViewById(R.id.btn_reg_submit).performClick();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reg.isFinishing();
            }
        });
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The same LoginActivity instance is reused; registration finished only its own activity.
        login(login, "13900001111", "abcdef");
        waitPref("mobile", "13900001111");
        // The new account gets uid 2, after the account the server seeds with uid 1.
        assertEquals("2", sp.getString("uid", ""));
    }

    @Test
    public void forgetPasswordThenLoginWithNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_changPassword).performClick();
        final ForgetPasswordActivity fp = next(ForgetPasswordActivity.class);
        fill(fp, R.id.et_username, "13800138000");
        fp.findViewById(R.id.btn_getcode).performClick();
        waitSms("13800138000");
        fill(fp, R.id.et_code, ApiServer.smsCode("13800138000"));
        fill(fp, R.id.et_password, "654321");
        fill(fp, R.id.et_password2, "654321");
        fp.findViewById(R.id.btn_reg_submit).performClick();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fp.isFinishing();
            }
        });
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        login(login, "13800138000", "654321");
        // The seeded account keeps uid 1 after the reset, which proves the new password is
        // accepted.
        waitPref("uid", "1");
    }

    @Test
    public void personInfoNicknameIdNumberAvatar() throws Exception {
        MainActivity main = mainAsUser();
        main.findViewById(R.id.tv_update).performClick();
        PersonActivity a = next(PersonActivity.class);
        // The phone number is shown with its middle four digits masked; the first three and last
        // four stay visible.
        assertEquals("138****8000", ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());

        a.findViewById(R.id.rl_nickname).performClick();
        commitDialog("小王");
        waitPref("nickname", "小王");

        a.findViewById(R.id.rl_card).performClick();
        // This ID number fails the format check, so a toast shows and the dialog stays open. The
        // test dismisses it so the next getLatestDialog returns the newly opened one.
        Dialog d = commitDialog("310104199001011234");
        assertEquals("身份证格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.dismiss();
        a.findViewById(R.id.rl_card).performClick();
        commitDialog("11010519491231002X");
        waitPref("id_number", "11010519491231002X");

        a.findViewById(R.id.rl_info).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The first popup item starts an activity for a result. Answering it with a content Uri
        // makes the screen start a crop request, and the crop's bitmap result is what gets
        // uploaded.
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Shadows.shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The upload is done once the saved avatar path starts with the avatar folder and
                // this user's uid 1.
                return sp.getString("avatar", "").startsWith("upload/avatar/1_");
            }
        });
    }

    @Test
    public void myOrdersTwoTabs() throws Exception {
        MainActivity main = mainAsUser();
        String sid = sp.getString("sessionid", "");
        // Orders are created through the API, not through the screens. BuyCard checks an SMS code,
        // so a type-3 code is requested and awaited first.
        post("AddExpert", "sessionid", sid, "eid", "1", "name", "张三", "ytime", "1500000000", "phone", "13800138000");
        post("SendSms", "mobile", "13800138000", "type", "3");
        waitSms("13800138000");
        post("BuyCard", "sessionid", sid, "mid", "1", "yname", "张三", "phone", "13800138000",
                "code", ApiServer.smsCode("13800138000"));
        main.findViewById(R.id.rl_my_order).performClick();
        final OrderFragmentActivity a = next(OrderFragmentActivity.class);
        // The tab index is a position in the fragment manager's list. Each tab should show exactly
        // one order: the expert booking in one, the card purchase in the other.
        waitCount(a, 0, 1);
        a.findViewById(R.id.tv_tab2).performClick();
        waitCount(a, 1, 1);
    }

    @Test
    public void myReportsOpenPdfOrFailureText() throws Exception {
        MainActivity main = mainAsUser();
        // Booking checks a type-2 SMS code sent to the contact mobile, so that code is requested
        // before the Booking call.
        post("SendSms", "mobile", "13700137000", "type", "2");
        waitSms("13700137000");
        post("Booking", "sessionid", sp.getString("sessionid", ""), "cid", "1", "tname", "李四", "phone", "13900139000",
                "id_number", "11010519491231002X", "mobile", "13700137000", "stime", "1900000000",
                "code", ApiServer.smsCode("13700137000"));
        main.findViewById(R.id.rl_my_tijian).performClick();
        final MyTingJianActivity list = next(MyTingJianActivity.class);
        final AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.mGridView);
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three rows: the booking just made at position 0, plus two that the fresh server
                // already holds.
                return grid.getAdapter().getCount() == 3;
            }
        });
        View booked = grid.getAdapter().getView(0, null, grid);
        assertEquals("白领基础体检套餐", ((TextView) booked.findViewById(R.id.tv_title)).getText().toString());
        // The row's time is the booking's epoch-seconds value formatted by SubTime3, the same
        // helper the app uses.
        assertEquals(Tools.SubTime3("1900000000"), ((TextView) booked.findViewById(R.id.tv_time)).getText().toString());
        // Row 1 has a report. It downloads to filesDir/hy_pdf as tid plus "_hy.pdf", and it is
        // complete when the progress view is gone and the file's length equals the server's source
        // file.
        grid.performItemClick(null, 1, 1);
        final MyTiJianDetailsActivity pdf = next(MyTiJianDetailsActivity.class);
        final File file = new File(pdf.getFilesDir(), "hy_pdf/1001_hy.pdf");
        final long size = new File("stubs/server/files/upload/report.pdf").length();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pdf.findViewById(R.id.ll_pb).getVisibility() == View.GONE && file.length() == size;
            }
        });

        // Row 0, the new booking, has no report path, so the failure text shows at once without
        // waiting.
        grid.performItemClick(null, 0, 0);
        MyTiJianDetailsActivity none = next(MyTiJianDetailsActivity.class);
        assertEquals("加载体检报告失败，请联系晨光客服！", ((TextView) none.findViewById(R.id.tv_msg)).getText().toString());

        // a report file the server does not have: the same failure text once the download fails
        final MyTiJianDetailsActivity missing = Robolectric.buildActivity(MyTiJianDetailsActivity.class,
                new Intent().putExtra("tid", "9").putExtra("pdf_path", "upload/none.pdf")).setup().get();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "加载体检报告失败，请联系晨光客服！".equals(((TextView) missing.findViewById(R.id.tv_msg)).getText().toString());
            }
        });
    }

    @Test
    public void myExpertsNoDataThenBooked() throws Exception {
        MainActivity main = mainAsUser();
        main.findViewById(R.id.rl_my_zj).performClick();
        final MyExpertActivity empty = next(MyExpertActivity.class);
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE;
            }
        });
        // eid 2 is booked after the first visit showed no data, so the second visit must show
        // exactly one row.
        post("AddExpert", "sessionid", sp.getString("sessionid", ""), "eid", "2", "name", "张三",
                "ytime", "1500000000", "phone", "13800138000");
        main.findViewById(R.id.rl_my_zj).performClick();
        final MyExpertActivity a = next(MyExpertActivity.class);
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((AdapterView<?>) a.findViewById(R.id.lv)).getAdapter().getCount() == 1;
            }
        });
        // Only "not visible" is asserted, so either GONE or INVISIBLE passes.
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.iv_nodata).getVisibility());
    }

    @Test
    public void fundsBalanceRechargeUnpaidAndLog() throws Exception {
        MainActivity main = mainAsUser();
        main.findViewById(R.id.rl_my_money).performClick();
        RechargeActivity a = next(RechargeActivity.class);
        // The balance is shown from the float gold pref, so 1000 appears with one decimal place.
        assertEquals("1000.0", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
        a.findViewById(R.id.btn_recharge).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        fill(a, R.id.et_money, "100");
        a.findViewById(R.id.btn_recharge).performClick();
        // A one-element array lets the anonymous Callable hand back the intent it finds, because
        // the lambda-free code cannot assign a local.
        final Intent[] pay = new Intent[1];
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pay intent is started asynchronously after the recharge request, so the
                // application's queue is polled until it appears.
                return (pay[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        assertEquals(WXPayEntryActivity.class.getName(), pay[0].getComponent().getClassName());
        // WXAPIFactory's default test answer is an unpaid result, so WXPayEntryActivity takes its
        // failure branch.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay[0]).setup();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.rl_apply_list).performClick();
        final ApplyListActivity log = next(ApplyListActivity.class);
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two log rows come back while the session is still valid.
                return ((AdapterView<?>) log.findViewById(R.id.lv)).getAdapter().getCount() == 2;
            }
        });

        // a replaced session: the log's reply says REPEAT -> toast, logged out, LoginActivity
        sp.edit().putString("sessionid", "stale-session").commit();
        a.findViewById(R.id.rl_apply_list).performClick();
        ApplyListActivity stale = next(ApplyListActivity.class);
        // The REPEAT reply clears uid, so polling for an empty uid waits until the logout has run.
        waitPref("uid", "");
        assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareShowsInviteCodeAndChooser() throws Exception {
        MainActivity main = mainAsUser();
        main.findViewById(R.id.rl_share).performClick();
        ShareActivity a = next(ShareActivity.class);
        assertEquals("HY8888", ((TextView) a.findViewById(R.id.tv_invite_code)).getText().toString());
        a.findViewById(R.id.btn_share).performClick();
        // Sharing launches a chooser that wraps an ACTION_SEND intent, and the invite code must
        // appear in its text.
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("HY8888"));
    }

    @Test
    public void settingsFeedbackAndAbout() throws Exception {
        MainActivity main = mainAsUser();
        main.findViewById(R.id.rl_setting).performClick();
        SystemSettingActivity s = next(SystemSettingActivity.class);
        s.findViewById(R.id.rl_feedback).performClick();
        final FeedbackActivity f = next(FeedbackActivity.class);
        // The empty-content toast is local. After a successful submit the field is cleared, which
        // the assert on the next line checks.
        f.findViewById(R.id.btn_submit).performClick();
        assertEquals("请留下您的宝贵意见吧~", ShadowToast.getTextOfLatestToast());
        fill(f, R.id.et_content, "很好用");
        f.findViewById(R.id.btn_submit).performClick();
        waitToast("提交成功");
        assertEquals("", ((TextView) f.findViewById(R.id.et_content)).getText().toString());
        s.findViewById(R.id.rl_about).performClick();
        AboutActivity about = next(AboutActivity.class);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void toolsRules() {
        // A number with the 12 prefix and a ten-digit number are both rejected.
        assertTrue(Tools.isMobileNO("13800138000"));
        assertFalse(Tools.isMobileNO("12800138000"));
        assertFalse(Tools.isMobileNO("1380013800"));
        // An 18-character ID accepts its check character in either case and fails with a wrong
        // final digit. The 15-digit form passes, and 16 digits fail.
        assertTrue(Tools.personIdValidation("11010519491231002X"));
        assertTrue(Tools.personIdValidation("11010519491231002x"));
        assertFalse(Tools.personIdValidation("110105194912310021"));
        assertTrue(Tools.personIdValidation("110105491231002"));
        assertFalse(Tools.personIdValidation("1101051949123100"));
        // isNull takes a TextView as well as a String. Text that is only whitespace counts as
        // null; text with a letter inside does not.
        assertTrue(Tools.isNull(new TextView(RuntimeEnvironment.getApplication())));
        assertTrue(Tools.isNull("  "));
        assertFalse(Tools.isNull(" a "));
    }

    @Test
    public void toolsTimeConversions() {
        // SubTime2 prints hour and minute without a leading zero on the hour, and getTimeToLong
        // turns that text into minutes since midnight. For example, 14:30 gives 14*60+30 = 870,
        // and 8:05 gives 485.
        String early = Tools.SubTime2(String.valueOf(Tools.getStringTimeToLong("2017-07-14 8:05")));
        String late = Tools.SubTime2(String.valueOf(Tools.getStringTimeToLong("2017-07-14 14:30")));
        assertEquals("8:05", early);
        assertTrue(Tools.getTimeToLong(early) < Tools.getTimeToLong(late));
        assertEquals(14 * 60 + 30, Tools.getTimeToLong(late));
        String secs = "1500000000";
        String text = Tools.SubTime3(secs);
        // SubTime3 works to the minute. 1500000000 divides by 60 exactly (25000000 minutes), so
        // the round trip must return the same seconds.
        assertEquals(1500000000L / 60 * 60, Tools.getStringTimeToLong(text));
        String day = Tools.getStringToGetLongTime(text.substring(0, 10));
        // getStringToGetLongTime parses a date alone to midnight, so formatting it again ends in "
        // 00:00".
        assertEquals(text.substring(0, 10) + " 00:00", Tools.SubTime3(day));
        // Unparseable text gives 0 from one parser and an empty string from the other, not an
        // exception.
        assertEquals(0, Tools.getStringTimeToLong("bad"));
        assertEquals("", Tools.getStringToGetLongTime("bad"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonParseNestedAndBad() {
        // Nested objects come back as maps and arrays as lists of maps. A JSON null stays a key
        // whose value is null.
        HashMap<String, Object> m = JsonUtil.parseJsonFinal(
                "{\"status\":\"1\",\"data\":{\"result\":[{\"tid\":\"1001\"},{\"tid\":\"1002\"}],\"n\":null}}");
        assertEquals("1", m.get("status"));
        Map<String, Object> data = (Map<String, Object>) m.get("data");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("result");
        assertEquals("1002", rows.get(1).get("tid"));
        assertTrue(data.containsKey("n"));
        assertNull(data.get("n"));
        // Non-JSON input and null input both give an empty map, not null.
        assertTrue(JsonUtil.parseJsonFinal("<html>oops").isEmpty());
        assertTrue(JsonUtil.parseJsonFinal(null).isEmpty());
    }

    // ---- steps ----

    private MainActivity mainAsUser() throws Exception {
        // Logs in first so that the mine tab opens its own rows instead of LoginActivity. The rows
        // the tests click sit inside this tab.
        ApiServer.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_e).performClick();
        return main;
    }

    private static <T extends Activity> T next(Class<T> c) {
        // Started intents are consumed in order from the application's queue, so each call must
        // match the next launch. The activity is built with that intent so its extras reach it.
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static LoginActivity login(LoginActivity a, String user, String password) {
        fill(a, R.id.et_username, user);
        fill(a, R.id.et_password, password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Dialog commitDialog(String text) {
        // Every edit dialog here uses et_name and btn_commit, so one helper serves the nickname
        // and the ID number.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText(text);
        d.findViewById(R.id.btn_commit).performClick();
        return d;
    }

    private static void waitToast(final String text) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitSms(final String mobile) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ApiServer.smsCode(mobile) != null;
            }
        });
    }

    private void waitPref(final String key, final String value) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(sp.getString(key, ""));
            }
        });
    }

    private static void waitCount(final FragmentActivity a, final int tab, final int count) throws Exception {
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<Fragment> fs = a.getSupportFragmentManager().getFragments();
                // Until the fragment is attached and its view exists, the check returns false
                // instead of throwing, so waitFor keeps polling.
                View lv = fs.size() <= tab || fs.get(tab).getView() == null ? null : fs.get(tab).getView().findViewById(R.id.lv);
                return lv != null && ((AdapterView<?>) lv).getAdapter().getCount() == count;
            }
        });
    }

    /** Sets up server data the way another screen would (a booking, a card order) through the stand-in's API. */
    private static void post(String name, String... kv) throws Exception {
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Only the values are URL-encoded, as UTF-8, so Chinese names reach the server intact.
            // kv must come in key/value pairs; an odd length throws on the missing value.
            q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10/ApiV1/" + name + "?" + q).openConnection();
        InputStream in = c.getInputStream();
        // The \A delimiter makes Scanner return the whole stream as one token.
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The reply is matched as text, with a space after the colon, rather than parsed. On
        // failure the whole reply becomes the assertion message.
        assertTrue(reply, reply.contains("\"status\": \"1\""));
    }
}
