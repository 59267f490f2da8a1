/*
 * Works out adapter positions from the laid-out children and the layout manager of a RecyclerView.
 * This lets callers find the first visible row for any manager, not just LinearLayoutManager.
 */
package tv.vol2.fatcattv.helper;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item positions of any RecyclerView, whatever its layout manager.
 */
public class RecyclerViewPositionHelper {
    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The layout manager is captured once here, so a manager set on the RecyclerView
        // afterwards is not seen by this helper.
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /** Adapter position of the first child at least partly on screen, or NO_POSITION. */
    public int findFirstVisibleItemPosition() {
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        // Measures along the axis the list scrolls: vertical if the manager can scroll vertically,
        // otherwise horizontal.
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // A child counts as visible when its decorated span overlaps the area inside the
            // padding. For example, with a visible area from 0 to 1000, a child from -50 to 150
            // overlaps it, and its position is returned. Children are checked in layout order, so
            // the first overlapping one wins.
            if (helper.getDecoratedStart(child) < helper.getEndAfterPadding()
                    && helper.getDecoratedEnd(child) > helper.getStartAfterPadding()) {
                return recyclerView.getChildAdapterPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
