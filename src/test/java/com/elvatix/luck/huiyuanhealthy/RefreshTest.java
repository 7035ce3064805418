/*
 * Drives the refresh and load-more behaviour of the app's list screens under Robolectric, against
 * the local ApiServer test server. Private helpers stand in for touch input: they fetch the
 * listeners each screen installed on its SwipeRefreshLayout or ListView by reflection and call
 * them directly. Each test builds real activities, waits on ApiServer.waitFor until the
 * asynchronous loads settle, then checks the row counts, the footer's text and the spinner's
 * state. The tests only read views, so the assertions depend on the order in which each screen
 * updates its footer, its rows and its spinner.
 */
package com.elvatix.luck.huiyuanhealthy;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.ui.ui.MainActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.db.MessageDB;
import com.elvatix.luck.huiyuanhealthy.ui.ui.fragment.PhysicalFragment;
import com.elvatix.luck.huiyuanhealthy.ui.ui.mode.Message;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MessageListActivity;
import com.elvatix.luck.huiyuanhealthy.ui.ui.ui.MyPhysical;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Pull to refresh / load more of the list screens (SwipeRefreshHelper). */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    /**
     * Every test starts against a freshly restarted server, so a server stopped inside one test
     * does not carry over to the next.
     */
    @Before
    public void start() throws Exception {
        ApiServer.restart();
    }

    /**
     * Runs once after all tests, so the server is left stopped.
     */
    @AfterClass
    public static void stop() throws Exception {
        ApiServer.stop();
    }

    /** What a pull-down gesture ends in: the layout shows the spinner and calls its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is private in SwipeRefreshLayout, so reflection is the only way to reach the
        // listener the screen installed. The spinner is switched on before the call so that a
        // later isRefreshing check shows whether the screen turned it off.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** Scrolling stops with the last row (the footer) on screen. */
    private static void scrollToBottom(ListView listview) throws Exception {
        // An exact 480 by 4000 size gives room for every row and the footer at once; the assertion
        // below fails if a loaded page ever outgrows this height.
        listview.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        listview.layout(0, 0, 480, 4000);
        assertEquals(listview.getCount() - 1, listview.getLastVisiblePosition());
        // Robolectric does no real scrolling, so the screen's own scroll listener is taken from
        // AbsListView's private field and told the scroll came to rest with the footer visible.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(listview)).onScrollStateChanged(listview, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Depth-first search that includes view itself. It appends to the list it is given and returns
     * that same list, so calls can be nested to gather matches from several windows into one list.
     */
    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * A ListView that has a footer wraps its adapter in HeaderViewListAdapter, so the last
     * position is the footer, which is assumed to be a TextView. Passing null builds the view
     * fresh from current adapter state.
     */
    private static String footer(ListView listview) {
        return ((TextView) ((HeaderViewListAdapter) listview.getAdapter()).getView(listview.getCount() - 1, null, listview)).getText().toString();
    }

    @Test
    public void hospitalListLastPageAndPullToRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_b).performClick();
        // Idling the main looper lets the fragment transaction started by the tab click run before
        // the fragment manager is searched.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhysicalFragment) fragment = f;
        }
        final ListView listview = (ListView) fragment.getView().findViewById(R.id.listview);
        final SwipeRefreshLayout sryt = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.sryt_swipe_listview);
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listview.getCount() == 3; // 2 seeded hospitals + footer
            }
        });
        // Before any scroll the footer offers to load more.
        assertEquals("点击加载更多", footer(listview));

        // 2 hospitals < page size 10: page 1 is the last, reaching the bottom asks for no page 2
        scrollToBottom(listview);
        assertEquals("没有更多了", footer(listview));
        assertEquals(3, listview.getCount());

        // pull to refresh reloads page 1 in place of the old rows and re-enables loading more
        pull(sryt);
        assertEquals("点击加载更多", footer(listview));
        // The footer resets at once, but page 1 arrives asynchronously. Once the spinner stops the
        // reload is done, and a count still of 3 shows the old rows were replaced and not
        // appended.
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !sryt.isRefreshing();
            }
        });
        assertEquals(3, listview.getCount());
        // Rows are present, so the no-data image stays hidden.
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.iv_nodata).getVisibility());
    }

    @Test
    public void pullWithServerDownStopsEverySpinner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening each tab makes its fragment create its views under main's decor view, so the
        // search below can reach their layouts.
        for (int tab : new int[]{R.id.btn_b, R.id.btn_c, R.id.tv_tab2, R.id.btn_d}) {
            main.findViewById(tab).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        MyPhysical combos = Robolectric.buildActivity(MyPhysical.class, new Intent().putExtra("hid", "1")).setup().get();
        // The inner call fills a fresh list with MyPhysical's layouts, and the outer call appends
        // main's layouts to that same list.
        final List<SwipeRefreshLayout> layouts = all(main.getWindow().getDecorView(), SwipeRefreshLayout.class,
                all(combos.getWindow().getDecorView(), SwipeRefreshLayout.class, new ArrayList<SwipeRefreshLayout>()));
        assertEquals(6, layouts.size()); // home, hospitals, news x2, services, one hospital's combos
        // A ListView's getCount includes its footer, so a count below 2 means no row has loaded
        // yet. Every pull below therefore starts from a loaded screen.
        ApiServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (SwipeRefreshLayout layout : layouts) {
                    for (AdapterView<?> list : all(layout, AdapterView.class, new ArrayList<AdapterView>())) {
                        if (list.getCount() < 2) return false;
                    }
                }
                return true;
            }
        });

        // With the server down every reload fails, so each wait passes only if that screen's
        // failure path turns its spinner off.
        ApiServer.stop();
        for (final SwipeRefreshLayout layout : layouts) {
            pull(layout);
            ApiServer.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !layout.isRefreshing();
                }
            });
        }
    }

    @Test
    public void messageListPullReloadsFromDatabase() throws Exception {
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView listview = (ListView) activity.findViewById(R.id.listview);
        SwipeRefreshLayout sryt = (SwipeRefreshLayout) activity.findViewById(R.id.mSryt);
        assertEquals(0, listview.getCount());
        // No footer here, so getCount is the plain row count.
        assertEquals(0, listview.getFooterViewsCount()); // load more is off here
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_nodata).getVisibility());

        Message message = new Message();
        message.setMid("7");
        message.setType("1");
        message.setTitle("通知");
        message.setContent("体检报告已出");
        message.setTime("1500000000");
        // The message goes straight into the local database; the server plays no part in this
        // screen.
        new MessageDB(activity).saveMessage(message);
        pull(sryt);
        // Checked right after the pull with no wait, because this screen reloads synchronously
        // from the database.
        assertFalse(sryt.isRefreshing());
        assertEquals(1, listview.getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_nodata).getVisibility());
    }
}
