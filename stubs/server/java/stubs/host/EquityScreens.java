// Small steps the Equity area's tests share: a page of a section's pager, a tab tap, a list row's
// text and tap, and the arguments of the screen a tap opened.
package stubs.host;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mellero.bse.mobile.HomeActivity;
import com.mellero.bse.mobile.R;

import java.lang.reflect.Field;
import java.util.List;

public final class EquityScreens {
    private EquityScreens() {
    }

    /** The page of this class that a section's pager shows (pagers add pages to the section's child manager). */
    public static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        Fragment fragment = find(home.getSupportFragmentManager().getFragments(), type);
        if (fragment == null) {
            throw new AssertionError("no page " + type.getSimpleName());
        }
        return type.cast(fragment);
    }

    /** The first shown fragment of this class among these fragments and their children, or null. */
    public static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
            Fragment inner = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the tab at this position of the section on screen, and lets its page load. */
    public static void tab(HomeActivity home, int position) {
        TabLayout tabs = Host.current(home).getView().findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        Host.run(400);
    }

    /** The list of the page, once its rows have come. */
    public static RecyclerView list(Fragment page) {
        final RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        Host.settle(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** The shown text of the row at this position, one line per view. */
    public static String row(RecyclerView list, int position) {
        return Host.visibleText(list.findViewHolderForAdapterPosition(position).itemView).trim();
    }

    /** Taps the row at this position: its ripple hands the listener on to its child. */
    public static void tapRow(RecyclerView list, int position) {
        View ripple = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ripple);
        ((ViewGroup) ripple).getChildAt(0).performClick();
        Host.run(200);
    }

    /**
     * A finger drags the list down from its top and lets go, which sets the spinner going. On a
     * device the layout calls its refresh listener when the spinner's animation ends; Robolectric
     * draws no frames, so the animation never ends, and this calls that listener as the layout does.
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        if (swipe.isRefreshing()) {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        }
    }

    /** The arguments of the screen on top, checking it is the one the code opens. */
    public static Bundle opened(HomeActivity home, Class<? extends Fragment> type) {
        Fragment top = Host.current(home);
        if (!type.isInstance(top)) {
            throw new AssertionError("on screen: " + top);
        }
        return top.getArguments();
    }
}
