/*
 * Scroll listener for paged loading in pages of 14 items. On each scroll it reads the visible and
 * total item counts through RecyclerViewPositionHelper. It calls onLoadMore with the next page
 * number once the list ends on a full page and its last item is visible. initPrevTotal resets the
 * paging state for a new list.
 */
package tv.vol2.fatcattv.listener;

import androidx.recyclerview.widget.RecyclerView;

import tv.vol2.fatcattv.helper.RecyclerViewPositionHelper;

public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "EndlessScrollListener";

    private int previousTotal = 0;

    /**
     * Starts true, so the first scroll callback only clears it and never requests a page.
     */
    private boolean loading = true;

    public int currentPage;

    public RecyclerViewPositionHelper positionHelper;

    public abstract void onLoadMore(int page);

    public int visibleItemCount;

    public int totalItemCount;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A new helper is built on every scroll.
        positionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = positionHelper.getItemCount();
        int firstVisibleItem = positionHelper.findFirstVisibleItemPosition();

        // pages hold 14 items; request the next page once the end of a full page is visible
        if (!loading && totalItemCount % 14 == 0 && (visibleItemCount + firstVisibleItem) >= totalItemCount &&
                currentPage != totalItemCount / 14 + 1) {

            loading = true;
            currentPage = totalItemCount / 14 + 1;
            onLoadMore(currentPage);
            // Example: 28 items, first visible 20, 8 visible: 20 + 8 ≥ 28 and 28 is a multiple of
            // 14, so page 3 is requested. A total such as 30 never triggers a request.
            return;
        }
        // This clears loading on the next scroll even when no items have arrived, so the
        // currentPage check is what stops the same page being requested twice.
        if (totalItemCount >= previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
    }

    /**
     * Setting currentPage to 1 allows page 2 to be requested again. The loading flag is left as it
     * is.
     */
    public void initPrevTotal() {
        previousTotal = 0;
        currentPage = 1;
    }
}
