/*
 * Robolectric tests drive the app's main screen, the logout paths, the push receiver, the message
 * screens, MessageDB and the WeChat registration receiver, with ApiServer started once for the
 * whole class. Screens are built with Robolectric.buildActivity; started activities are read back
 * from their shadows and rebuilt from those intents to follow a flow across screens. Pushes are
 * fed straight into PushDemoReceiver.onReceive, and MessageDB is checked through its own methods.
 * The static helpers find fragments, list rows, toast text and icon resources, and idle() runs
 * posted main-looper work before UI state is asserted.
 */
package com.elvatix.luck.huiyuanhealthy;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.ui.ui.MainActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.MessageDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.HomeFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.MineFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.PhysicalFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.getui.PushDemoReceiver;
import com.elvatix.luck.huiyuanhealthy.ui.ui.mode.Message;
import com.elvatix.luck.huiyuanhealthy.ui.ui.net.sourceforge.simcpux.AppRegister;
import com.elvatix.luck.huiyuanhealthy.ui.ui.net.sourceforge.simcpux.WxUtil;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.LoginActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MessageActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MessageDetailsActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MessageListActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.PersonalCenterActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start, logout, messages and the MessageDB rules. */
@RunWith(RobolectricTestRunner.class)
public class MainAndMessagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Restarting rather than starting lets the class run after another that left the server
        // up.
        ApiServer.restart();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ApiServer.stop();
    }

    /** MessageDB keeps a static handle that may still point at the previous test's database file. */
    @Before
    public void closeStaleDatabase() {
        // An anonymous subclass whose instance initializer runs after the MessageDB constructor,
        // so closeDataBase is reached through the subclass; the object itself is thrown away.
        new MessageDB(RuntimeEnvironment.getApplication()) {
            {
                closeDataBase();
            }
        };
    }

    @Test
    public void startShowsTabsLoginForMineAndBackKeys() throws Exception {
        // setup() takes the activity through create, start, resume and the first layout, so the
        // tab fragments are already added.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = fragment(main, HomeFragment.class);
        assertTrue(home.isVisible());
        assertTrue(main.findViewById(R.id.btn_a).isSelected());

        // Clicking a tab changes fragments through a transaction, so idle() must run before the
        // fragments' visibility is checked.
        main.findViewById(R.id.btn_b).performClick();
        idle();
        PhysicalFragment physical = fragment(main, PhysicalFragment.class);
        assertTrue(physical.isVisible());
        assertTrue(home.isHidden());
        assertTrue(main.findViewById(R.id.btn_b).isSelected());

        // "mine" without login opens LoginActivity and keeps the current tab
        main.findViewById(R.id.btn_e).performClick();
        // The login screen is only started, never built, so the physical tab must still be the
        // visible one.
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(physical.isVisible());

        // back on another tab returns to home, back on home shows the tip first
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 10000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        idle();
        assertTrue(home.isVisible());
        assertTrue(physical.isHidden());
        assertTrue(main.findViewById(R.id.btn_a).isSelected());
        assertFalse(main.findViewById(R.id.btn_b).isSelected());
        assertNull(ShadowToast.getLatestToast());
        // A second press, with time 20000, on the home tab shows the exit tip while the activity
        // keeps running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 20000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertEquals("再按一次退出程序", tipText());
        assertFalse(main.isFinishing());
    }

    @Test
    public void logoutFromMineClearsPrefsAndShowsHome() throws Exception {
        // The test keeps the returned prefs so that it can poll them for the uid after logout.
        final SharedPreferences sp = ApiServer.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_e).performClick();
        idle();
        MineFragment mine = fragment(main, MineFragment.class);
        assertTrue(mine.isVisible());
        // The mine tab shows the phone number masked, with the middle four digits starred.
        assertEquals("138****8000", ((TextView) mine.getView().findViewById(R.id.tv_phone)).getText().toString());

        // The logout button only opens a confirm dialog; nothing is cleared until its commit
        // button is clicked.
        mine.getView().findViewById(R.id.btn_logut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出应用吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_commit).performClick();
        // Checking the UI right after the click is not enough, so the test waits on a condition
        // that becomes true once "uid" has left the prefs.
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !sp.contains("uid");
            }
        });
        // idle() runs the UI work posted after logout: the dialog closes, the success tip shows
        // and the home tab is selected again.
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("注销成功！", tipText());
        assertTrue(fragment(main, HomeFragment.class).isVisible());
        assertTrue(mine.isHidden());
        assertTrue(main.findViewById(R.id.btn_a).isSelected());
        assertFalse(main.findViewById(R.id.btn_e).isSelected());
    }

    @Test
    public void logoutFromPersonalCenterClearsPrefsAndCloses() throws Exception {
        final SharedPreferences sp = ApiServer.login();
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.btn_logut).performClick();
        // The personal center logs out through the same confirm-dialog steps as the mine tab, but
        // it finishes itself instead of switching tabs.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !sp.contains("uid");
            }
        });
        assertEquals("注销成功！", tipText());
        assertTrue(center.isFinishing());
    }

    @Test
    public void pushIsStoredOnceNotifiedBadgedAndNotificationOpensDetails() throws Exception {
        ApiServer.login();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // Two pushes with the same mid check that the message is stored, notified and counted only
        // once.
        push(app, "m1", "体检提醒", "请按时体检");
        push(app, "m1", "体检提醒", "请按时体检");
        // The badge count is shown asynchronously, so its visibility is the signal that the push
        // has been handled.
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.tv_msg_count).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, new MessageDB(app).getByUidAllMessage("1").size());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_msg_count)).getText().toString());
        // left_back is read as a field of each fragment; both fragments switch to the dotted icon
        // while a message is unread.
        assertEquals(R.mipmap.xiaoxi_dian_1x, iconRes(fragment(main, HomeFragment.class).left_back));
        assertEquals(R.mipmap.xiaoxi_dian_1x, iconRes(fragment(main, MineFragment.class).left_back));

        List<Notification> notes = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notes.size());
        // The notification text joins the title and the content with one space.
        assertEquals("体检提醒 请按时体检", notes.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // tapping the notification opens MainActivity with type 1, which opens the details and marks it read
        Intent tap = Shadows.shadowOf(notes.get(0).contentIntent).getSavedIntent();
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity opened = running.get();
        Intent next = Shadows.shadowOf(opened).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, next).setup().get();
        // The details screen puts two tabs before the content, and opening it brings the unread
        // count down from 1 to 0.
        assertEquals("\t\t请按时体检", ((TextView) details.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(0, new MessageDB(app).getAllMessagesCount());

        // the next notification, tapped while MainActivity runs, opens its own message
        push(app, "m2", "复查提醒", "请按时复查");
        // The test takes the first notification in the list and expects it to carry m2.
        Notification second = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // newIntent hands the intent to the MainActivity that is already running, covering a tap
        // while the app is open.
        running.newIntent(Shadows.shadowOf(second.contentIntent).getSavedIntent());
        assertEquals("m2", Shadows.shadowOf(opened).getNextStartedActivity().getStringExtra("mid"));
    }

    @Test
    public void messageScreensListOpenMarkReadAndDelete() throws Exception {
        ApiServer.login();
        Application app = RuntimeEnvironment.getApplication();
        // Empty titles are used here; the summary screen then shows the content of the later push.
        push(app, "m1", "", "旧消息");
        push(app, "m2", "", "新消息");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment(main, HomeFragment.class).left_back.performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // m2 was pushed after m1, so the summary row shows its content.
        assertEquals("新消息", ((TextView) messages.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(R.mipmap.xt_d_1x, iconRes((ImageView) messages.findViewById(R.id.iv_icon)));

        messages.findViewById(R.id.ll_system).performClick();
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                Shadows.shadowOf(messages).getNextStartedActivity()).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listview);
        assertEquals(2, listView.getAdapter().getCount());
        // The row is found by its content, so the test does not depend on how the list is ordered.
        int row = position(listView, "新消息");

        Shadows.shadowOf(listView).performItemClick(row);
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("新消息", next.getStringExtra("content"));
        // Opening m2 marks it read, so one of the two type-"1" messages is left unread.
        assertEquals(1, new MessageDB(app).getMessagesCount("1"));
        // The row view is built again from the adapter, so the hidden corner badge reflects the
        // read flag stored after the click.
        View read = listView.getAdapter().getView(row, null, listView);
        assertEquals(View.GONE, read.findViewById(R.id.iv_jiaobiao).getVisibility());

        // long press asks first, then deletes; the list empties to the no-data image
        for (int i = 0; i < 2; i++) {
            View child = listView.getAdapter().getView(0, null, listView);
            listView.getOnItemLongClickListener().onItemLongClick(listView, child, 0, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("确定删除该消息吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
            dialog.findViewById(R.id.btn_commit).performClick();
        }
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_nodata).getVisibility());
        assertEquals(0, new MessageDB(app).getByUidAllMessage("1").size());
    }

    @Test
    public void messageDbRulesAndPushWithoutLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        MessageDB db = new MessageDB(app);

        // no uid stored: the push is dropped and nothing is notified
        push(app, "m0", "t", "c");
        sp.edit().putString("uid", "1").commit();
        assertEquals(0, db.getAllMessagesCount());
        assertTrue(Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // A duplicate mid for the same user is stored once, so three saves leave two rows: m1 with
        // type "1" and m2 with type "2".
        db.saveMessage(message("m1", "1"));
        db.saveMessage(message("m1", "1"));
        db.saveMessage(message("m2", "2"));
        assertEquals(2, db.getAllMessagesCount());
        // These counts show that the argument selects by type and that only unread rows are
        // counted.
        assertEquals(1, db.getMessagesCount("1"));
        assertEquals(1, db.getMessagesCount("2"));

        // Marking m1 read removes it from both unread counts, but getByUidAllMessage still returns
        // it, with is_read set to 1.
        db.updateMessageRead("m1");
        assertEquals(0, db.getMessagesCount("1"));
        assertEquals(1, db.getAllMessagesCount());
        assertEquals(1, db.getByUidAllMessage("1").get(0).getIs_read());

        // Deleting m2 empties type "2" and leaves type "1" as it was.
        db.deleteMessage("m2");
        assertEquals(0, db.getByUidAllMessage("2").size());
        assertEquals(1, db.getByUidAllMessage("1").size());

        // rows belong to their user: uid "2" sees none of uid "1"'s and may store the same mid
        db.saveMessage(message("m3", "1"));
        sp.edit().putString("uid", "2").commit();
        // The current user comes from the stored uid, so uid "2" sees none of uid "1"'s rows.
        assertEquals(0, db.getAllMessagesCount());
        assertEquals(0, db.getByUidAllMessage("1").size());
        // m1 is accepted again under uid "2", because rows count as duplicates only within one
        // user.
        db.saveMessage(message("m1", "1"));
        assertEquals(1, db.getAllMessagesCount());
        sp.edit().putString("uid", "1").commit();
        // Back on uid "1", two type-"1" rows (m1 read, m3 unread) give one unread in all; uid
        // "2"'s copy of m1 is not counted.
        assertEquals(2, db.getByUidAllMessage("1").size());
        assertEquals(1, db.getAllMessagesCount());
    }

    /**
     * Builds the intent the receiver handles: action 10001 with a JSON payload whose type is
     * always "1", given as bytes. It calls onReceive directly instead of sending a broadcast.
     */
    private static void push(Context context, String mid, String title, String content) {
        Intent intent = new Intent();
        intent.putExtra("action", 10001);
        String json = "{\"mid\":\"" + mid + "\",\"type\":\"1\",\"title\":\"" + title + "\",\"content\":\"" + content
                + "\",\"time\":\"1700000000\"}";
        intent.putExtra("payload", json.getBytes());
        new PushDemoReceiver().onReceive(context, intent);
    }

    /**
     * The type argument is stored as the message type, and the content is made unique for each
     * mid.
     */
    private static Message message(String mid, String type) {
        Message m = new Message();
        m.setMid(mid);
        m.setType(type);
        m.setTitle("标题");
        m.setContent("内容" + mid);
        m.setTime("1700000000");
        return m;
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    /**
     * Builds each row fresh from the adapter, with no convertView, and returns the index of the
     * first row whose content matches. The test fails if no row matches.
     */
    private static int position(ListView listView, String content) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View v = listView.getAdapter().getView(i, null, listView);
            if (((TextView) v.findViewById(R.id.tv_content)).getText().toString().equals(content)) return i;
        }
        throw new AssertionError("no row " + content);
    }

    // WeChat's refresh broadcast reaches AppRegister, which registers the app
    @Test
    public void weChatBroadcastReachesAppRegister() {
        Context context = RuntimeEnvironment.getApplication();
        // The action string is resolved against the receivers declared in the manifest; exactly
        // one receiver, AppRegister, must match.
        Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(AppRegister.class.getName(), receivers.get(0).activityInfo.name);
        new AppRegister().onReceive(context, intent);
        assertTrue(WXAPIFactory.isRegistered(WxUtil.appId));
    }

    private static int iconRes(ImageView view) {
        // Gives the resource id that the shadowed drawable was loaded from, so icons can be
        // compared with R.mipmap ids.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Text of the latest T.showTips toast (a custom view with an icon and a TextView). */
    private static String tipText() {
        return text(ShadowToast.getLatestToast().getView());
    }

    /**
     * A depth-first search that returns the text of the first TextView found, or null when the
     * subtree holds none.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task waiting on the main looper, such as committed fragment transactions and
        // posted UI updates.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
