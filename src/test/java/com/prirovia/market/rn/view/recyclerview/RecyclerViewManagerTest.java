/*
 * Drives the "AndroidRecyclerView" pull-to-refresh list the way JS does. Each test creates views
 * by tag through the UIManagerModule of a running MainActivity, nests them with addChild, sends
 * commands by the ids in RecyclerViewManager's command map, and reads back the view events JSSide
 * recorded. The helpers share the context, JSSide, UIManager and root tag that launch sets up.
 * Most checks first drain the main looper, with idle for work already due or settle for two
 * seconds of delayed work. Touches from pull go through the list's own dispatchTouchEvent, so pull
 * states arrive in the order the list emits them.
 */
package com.prirovia.market.rn.view.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.prirovia.market.TestWaits.map;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSSide;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.prirovia.market.activity.MainActivity;
import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.rn.view.recyclerview.layoutmanager.ExGridLayoutManager;
import com.prirovia.market.views.pullrefresh.PullToRefreshBase;
import com.prirovia.market.views.pullrefresh.PullToRefreshRecycleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Job 9: the pull-to-refresh list "AndroidRecyclerView", made, filled, pulled and commanded
 * through the UIManager as JS does, inside MainActivity's React root.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewManagerTest {
    /**
     * Every list item in these tests is a view of this type; the footer test also uses it as the
     * end container.
     */
    private static final String ITEM = "AndroidPullRefreshFooterEndContainerView";
    /**
     * A manager instance is made here only to read its name-to-id command map.
     */
    private static final Map<String, Integer> COMMANDS = new RecyclerViewManager().getCommandsMap();

    private ReactContext context;
    private JSSide js;
    private UIManagerModule ui;
    private int rootTag;

    @Before
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = JSSide.awaitContext(LoanApplication.getInstance().getReactNativeHost().getReactInstanceManager());
        js = JSSide.of(context);
        ui = context.getNativeModule(UIManagerModule.class);
        // The newest run JSSide recorded gives the root tag that list() adds its views under.
        rootTag = js.runs().get(js.runs().size() - 1).rootTag;
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() {
        // Advances the looper clock by two seconds, so delayed work runs too; idle only runs what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A 300x400 px list in the React root; items get rows 100 px high.
     */
    private PullToRefreshRecycleView list(int tag, Map<String, Object> props) {
        View list = ui.createView(tag, "AndroidRecyclerView", props);
        // The size is set before the list joins the root, so the row and scroll numbers in the
        // tests follow from 300x400.
        list.setLayoutParams(new FrameLayout.LayoutParams(300, 400));
        ui.addChild(rootTag, tag, 0);
        return (PullToRefreshRecycleView) list;
    }

    private void addItems(int listTag, int firstIndex, int count) {
        for (int i = 0; i < count; i++) {
            // Item tags come from the list tag: list 10 gets 1000, 1001, 1002, which tests later
            // look up with resolveView. JS indexes start at firstIndex instead, so the header and
            // footer can hold indexes 0 and 1.
            int tag = listTag * 100 + i;
            ui.createView(tag, ITEM, null);
            ui.addChild(listTag, tag, firstIndex + i);
        }
        idle();
    }

    private void command(int tag, String name, Object... args) {
        // The varargs become one native array, so ints, strings and booleans reach the command as
        // its args.
        ui.dispatchViewManagerCommand(tag, COMMANDS.get(name), Arguments.makeNativeArray(Arrays.asList(args)));
    }

    private List<ReadableMap> events(int tag, String name) {
        List<ReadableMap> events = new ArrayList<>();
        for (JSSide.Sent sent : js.viewEvents()) {
            // Only events for this view tag and event name are kept, in the order they were sent.
            if (sent.targetTag == tag && sent.name.equals(name)) {
                events.add((ReadableMap) sent.params);
            }
        }
        return events;
    }

    private List<String> pullStates(int tag) {
        List<String> states = new ArrayList<>();
        for (ReadableMap event : events(tag, PullEvent.EVENT_NAME)) {
            // Joined as state/mode, for example "REFRESHING/PULL_FROM_START", so a whole sequence
            // compares as one list.
            states.add(event.getString("pullState") + "/" + event.getString("currMode"));
        }
        return states;
    }

    /**
     * A finger pull on the list through the given y positions, from press to release.
     */
    private static void pull(View view, float... ys) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first y is the press and the last the release; every value between is a move, so
            // a pull needs at least two values.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 16 ms apart, all at x 150, the middle of the 300 px list.
            MotionEvent event = MotionEvent.obtain(down, down + i * 16, action, 150, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void pullDownRefreshesUntilJsCompletes() {
        PullToRefreshRecycleView list = list(10, map("refreshMode", "PULL_FROM_START"));
        addItems(10, 1, 2);

        // Down at 100, moves to 130, 150 and 300, release at 300: a 200 px drag, far enough that
        // the list passes through pull, release and refreshing.
        pull(list, 100, 130, 150, 300, 300);

        assertEquals(Arrays.asList("PULL_TO_REFRESH/PULL_FROM_START", "RELEASE_TO_REFRESH/PULL_FROM_START",
                "REFRESHING/PULL_FROM_START"), pullStates(10));
        assertEquals(1, events(10, PullDownToRefreshEvent.EVENT_NAME).size());
        assertTrue(events(10, PullUpToRefreshEvent.EVENT_NAME).isEmpty());
        settle();
        // The header (45 dp) stays in sight while refreshing.
        assertEquals(-45, list.getScrollY());

        // The list keeps refreshing until JS sends this command; then it resets and scrolls back
        // to 0.
        command(10, "onRefreshComplete");
        settle();
        assertEquals("RESET/PULL_FROM_START", pullStates(10).get(3));
        assertEquals(0, list.getScrollY());

        // A short pull springs back without refreshing.
        pull(list, 100, 130, 150, 150);
        settle();
        // Entries 4 and 5 belong to the second pull: a 50 px drag (100 to 150) reaches only
        // PULL_TO_REFRESH before the reset.
        assertEquals(Arrays.asList("PULL_TO_REFRESH/PULL_FROM_START", "RESET/PULL_FROM_START"), pullStates(10).subList(4, 6));
        assertEquals(1, events(10, PullDownToRefreshEvent.EVENT_NAME).size());
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void childrenSkipHeaderAndFooterAndFooterEndsWhenNoMoreData() {
        // A two-span vertical grid that refreshes from both ends, with the default refresh views
        // turned off.
        PullToRefreshRecycleView list = list(10, map("refreshMode", "BOTH", "useRefreshViewDefault", false,
                "layoutManager", map("type", "grid", "orientation", 1, "spanCount", 2)));
        ui.createView(11, "AndroidPullRefreshHeaderContainerView", null);
        ui.createView(12, "AndroidPullRefreshFooterContainerView", null);
        ui.createView(13, "AndroidPullRefreshFooterEndContainerView", null);
        // The end view is nested in the footer container before the footer joins the list.
        ui.addChild(12, 13, 0);
        // The header and footer take JS indexes 0 and 1, so items start at index 2 and the adapter
        // must skip both.
        ui.addChild(10, 11, 0);
        ui.addChild(10, 12, 1);
        addItems(10, 2, 3);

        RecyclerAdapter adapter = (RecyclerAdapter) list.getRefreshableView().getAdapter();
        // The adapter holds only the three items, tags 1000 to 1002, and neither the header nor
        // the footer.
        assertEquals(Arrays.asList(ui.resolveView(1000), ui.resolveView(1001), ui.resolveView(1002)), adapter.getViewList());
        assertTrue(list.getRefreshableView().getLayoutManager() instanceof ExGridLayoutManager);
        assertEquals(2, ((GridLayoutManager) list.getRefreshableView().getLayoutManager()).getSpanCount());
        // The header content sits inside the list's first child and the footer content inside its
        // last.
        assertSame(list.getChildAt(0), ui.resolveView(11).getParent());
        ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        assertSame(footer, ui.resolveView(12).getParent());

        // JS index 3 is the second item.
        ui.removeChildAt(10, 3);
        assertEquals(Arrays.asList(ui.resolveView(1000), ui.resolveView(1002)), adapter.getViewList());

        // Dragging up from 300 to 100 pulls from the end; only RELEASE_TO_REFRESH and REFRESHING
        // are expected, with no PULL_TO_REFRESH first.
        pull(list, 300, 270, 100, 100);
        assertEquals(Arrays.asList("RELEASE_TO_REFRESH/PULL_FROM_END", "REFRESHING/PULL_FROM_END"), pullStates(10));
        assertEquals(1, events(10, PullUpToRefreshEvent.EVENT_NAME).size());

        // After this command the footer holds the end view (tag 13), and the footer content (tag
        // 12) is detached.
        command(10, "onLoadMoreCompleteAndNoData");
        settle();
        assertSame(footer, ui.resolveView(13).getParent());
        assertNull(ui.resolveView(12).getParent());
        assertEquals(View.VISIBLE, ui.resolveView(13).getVisibility());

        // With no more data a pull from the end shows the end view and loads nothing.
        pull(list, 300, 270, 100, 100);
        settle();
        // Still one pull-up event: the end-of-data pull asks for no new load, and the list goes
        // back to RESET at scroll 0.
        assertEquals(1, events(10, PullUpToRefreshEvent.EVENT_NAME).size());
        assertEquals(PullToRefreshBase.State.RESET, list.getState());
        assertEquals(0, list.getScrollY());

        // No settle here, so putting the footer content back has to happen within the command
        // itself.
        command(10, "onLoadMoreComplete");
        assertSame(footer, ui.resolveView(12).getParent());
    }

    @Test
    public void refreshContainersHoldTheirLatestChildWhateverItsIndex() {
        ViewGroup header = (ViewGroup) ui.createView(11, "AndroidPullRefreshHeaderContainerView", null);
        ViewGroup footer = (ViewGroup) ui.createView(12, "AndroidPullRefreshFooterContainerView", null);
        // ITEM is the footer-end container type, so tag 13 acts as an end container here.
        ViewGroup end = (ViewGroup) ui.createView(13, ITEM, null);
        for (int tag = 14; tag <= 17; tag++) {
            ui.createView(tag, ITEM, null);
        }
        ui.createView(18, "AndroidPullRefreshHeaderContainerView", null);
        ui.addChild(11, 14, 0);
        ui.addChild(11, 15, 1);
        ui.addChild(13, 16, 0);
        ui.addChild(13, 17, 1);
        // The end container comes first, so the footer's content arrives at index 1.
        ui.addChild(12, 13, 0);
        ui.addChild(12, 18, 1);

        assertEquals(Arrays.asList(ui.resolveView(15)), children(header));
        assertEquals(Arrays.asList(ui.resolveView(17)), children(end));
        assertEquals(Arrays.asList(ui.resolveView(18)), children(footer));
    }

    private static List<View> children(ViewGroup group) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return children;
    }

    @Test
    public void lastItemVisibleFiresOncePerArrivalAndCommandsScroll() {
        // reciprocalCount sets how close to the end a visible item must be before
        // LastItemVisibleEvent is sent.
        PullToRefreshRecycleView list = list(10, map("reciprocalCount", 2));
        addItems(10, 0, 10);
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getRefreshableView().getLayoutManager();
        // With 400 px of height and 100 px rows, positions 0 to 3 are in view, which is not near
        // the end of 10, so no event yet.
        assertEquals(3, layoutManager.findLastVisibleItemPosition());
        assertTrue(events(10, LastItemVisibleEvent.EVENT_NAME).isEmpty());

        // Rows 5 to 8 in sight: item 8 is within 2 of the end.
        command(10, "scrollBy", 0, 500);
        idle();
        assertEquals(1, events(10, LastItemVisibleEvent.EVENT_NAME).size());
        List<ReadableMap> scrolled = events(10, ScrolledEvent.EVENT_NAME);
        assertEquals(5, scrolled.get(scrolled.size() - 1).getInt("position"));
        assertEquals(0, scrolled.get(scrolled.size() - 1).getInt("itemTop"));
        // Another 100 px keeps the end in sight, and the count stays at 1: the event fires once
        // per arrival, not once per scroll.
        command(10, "scrollBy", 0, 100);
        idle();
        assertEquals(1, events(10, LastItemVisibleEvent.EVENT_NAME).size());

        // With the false argument, idle alone is enough to bring position 2 to the top; the call
        // below leaves it out and is given two seconds.
        command(10, "smoothScrollToPositionFromTop", 2, 0, false);
        idle();
        assertEquals(2, layoutManager.findFirstVisibleItemPosition());

        command(10, "smoothScrollToPositionFromTop", 5, 0);
        settle();
        assertEquals(5, layoutManager.findFirstVisibleItemPosition());
        assertEquals(0, layoutManager.findViewByPosition(5).getTop());
        // At position 2 the last visible row is 5, four rows from the end, so the list left the
        // end; coming back to rows 5 to 8 counts as a new arrival.
        assertEquals(2, events(10, LastItemVisibleEvent.EVENT_NAME).size());

        // A change JS made to the list shows once it asks for a rebind.
        RecyclerAdapter adapter = (RecyclerAdapter) list.getRefreshableView().getAdapter();
        // The adapter's list is edited directly, moving the view at 9 to 5; row 5 shows it, as its
        // wrapped child 0, only after notifyDataSetChanged rebinds.
        View moved = adapter.getViewList().remove(9);
        adapter.getViewList().add(5, moved);
        command(10, "notifyDataSetChanged");
        settle();
        assertSame(moved, ((ViewGroup) layoutManager.findViewByPosition(5)).getChildAt(0));
    }

    @Test
    public void gridTilesSitSideBySide() {
        PullToRefreshRecycleView list = list(10, map("layoutManager", map("type", "grid", "orientation", 1, "spanCount", 2)));
        addItems(10, 0, 4);
        settle();
        GridLayoutManager grid = (GridLayoutManager) list.getRefreshableView().getLayoutManager();
        for (int position = 0; position < 4; position++) {
            View tile = grid.findViewByPosition(position);
            // Two spans across 300 px make 150 px columns, so position 3, for example, sits at
            // left 150 and top 100.
            assertEquals(position % 2 * 150, tile.getLeft());
            assertEquals(position / 2 * 100, tile.getTop());
        }
    }

    @Test
    public void unknownRefreshModeIsRejected() {
        PullToRefreshRecycleView list = list(10, map("refreshMode", "BOTH"));
        try {
            // An unknown mode fails with an IllegalArgumentException whose cause is another
            // IllegalArgumentException.
            ui.updateView(10, map("refreshMode", "UP"));
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
        // A null mode prop leaves the mode as it was, so it stays BOTH.
        ui.updateView(10, map("refreshMode", null));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
    }
}
