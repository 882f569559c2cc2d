package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * The device's user touching the screen in front: {@code :tap <id> [<position> [<child id>]]} taps
 * the view of that id name, or the item at that position of a list (or the item's child view of the
 * given id); {@code :swipe <id> left|right} turns the pager inside that view by one page.
 */
public final class Touch {
    private Touch() {
    }

    private static View find(Host host, String idName) {
        Activity a = host.front();
        if (a == null) return null;
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        return id == 0 ? null : a.findViewById(id);
    }

    public static void tap(Host host, String arg) {
        String[] p = arg.trim().split("\\s+");
        View view = find(host, p[0]);
        if (view != null && p.length > 1 && view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            int position = Integer.parseInt(p[1]);
            list.scrollToPosition(position);
            host.pump(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            view = holder == null ? null : holder.itemView;
            if (view != null && p.length > 2) {
                view = view.findViewById(view.getResources().getIdentifier(p[2], "id", host.app().getPackageName()));
            }
        }
        if (view == null || !view.isShown()) {
            System.out.println("HOST nothing to tap at " + arg.trim());
            return;
        }
        view.performClick();
    }

    public static void swipe(Host host, String arg) {
        String[] p = arg.trim().split("\\s+");
        View view = find(host, p[0]);
        ViewPager2 pager = view == null ? null : pagerIn(view);
        if (pager == null) {
            System.out.println("HOST no pager at " + p[0]);
            return;
        }
        int next = pager.getCurrentItem() + (p.length > 1 && p[1].equals("right") ? -1 : 1);
        if (next >= 0 && pager.getAdapter() != null && next < pager.getAdapter().getItemCount()) {
            pager.setCurrentItem(next, false);
        }
    }

    private static ViewPager2 pagerIn(View view) {
        if (view instanceof ViewPager2) return (ViewPager2) view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager2 found = pagerIn(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
