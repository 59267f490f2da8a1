/*
 * Builds a settings screen listing every saved live category after the first three, each with a
 * visibility toggle, and keeps the saved set of hidden category ids in step with those toggles.
 * onCreateView reads the category list and hidden ids through SharedPreferenceHelper, fills three
 * parallel arrays that share one index, and hands names and states to HideCategoryRecyclerAdapter.
 * When a row is toggled, the adapter's callback reaches updateHiddenCategories with the row
 * position. That method maps the position to an id, edits hiddenCategories, and passes the list to
 * Constants.getLiveFilter and back to preferences.
 */
package tv.vol2.fatcattv.fragment.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.norlabex.cat.fcd.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import tv.vol2.fatcattv.adapter.HideCategoryRecyclerAdapter;
import tv.vol2.fatcattv.apps.Constants;
import tv.vol2.fatcattv.apps.LiveVerticalGridView;
import tv.vol2.fatcattv.fragment.MyFragment;
import tv.vol2.fatcattv.helper.SharedPreferenceHelper;
import tv.vol2.fatcattv.models.CategoryModel;

public class HideMenuOptionFragment extends MyFragment {

    /**
     * Parallel to categoryIds and visibleStates: index i here holds saved category i + 3, so
     * adapter positions can be used directly on all three arrays.
     */
    public String[] categoryNames;

    public String[] categoryIds;
    public boolean[] visibleStates;

    public SharedPreferenceHelper sharedPreferenceHelper;

    public LiveVerticalGridView categoryGrid;

    /**
     * Replaced by the saved list in onCreateView, then edited in place on each toggle and written
     * back whole.
     */
    public List<String> hiddenCategories = new ArrayList<>();


    public HideMenuOptionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_hide_menu, container, false);
        categoryGrid = view.findViewById(R.id.category_list);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Must be loaded before the loop, which tests each category id against this list to set
        // its starting toggle state.
        hiddenCategories = sharedPreferenceHelper.getSharedPreferenceInvisibleLiveCategory();
        // the first three live categories are fixed and cannot be hidden
        categoryNames = new String[(sharedPreferenceHelper.getSharedPreferenceLiveCategory().size() - 3)];
        // Exactly three saved categories gives zero-length arrays and an empty grid.
        categoryIds = new String[(sharedPreferenceHelper.getSharedPreferenceLiveCategory().size() - 3)];
        visibleStates = new boolean[categoryNames.length];

        // With five saved categories, i runs 0 to 1 and reads entries 3 and 4 into slots 0 and 1.
        for (int i = 0; i < sharedPreferenceHelper.getSharedPreferenceLiveCategory().size() - 3; i++) {
            CategoryModel categoryModelInfo = sharedPreferenceHelper.getSharedPreferenceLiveCategory().get(i + 3);
            categoryNames[i] = categoryModelInfo.getName();
            categoryIds[i] = categoryModelInfo.getId();
            // A category is shown as visible unless its id is already in the hidden list.
            visibleStates[i] = !hiddenCategories.contains(categoryModelInfo.getId());
        }

        // The position the adapter reports indexes the shortened arrays, which is why
        // updateHiddenCategories looks the id up in categoryIds rather than in the saved list.
        HideCategoryRecyclerAdapter adapter = new HideCategoryRecyclerAdapter(categoryNames, visibleStates, (position, visible) -> updateHiddenCategories(position, visible));

        categoryGrid.setAdapter(adapter);
        categoryGrid.setSelectedPosition(0);
        categoryGrid.setNumColumns(1);
        categoryGrid.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener below replace the last selected row,
        // since a captured local cannot be reassigned.
        final View[] views = {null};
        categoryGrid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // Clearing the previous row first leaves at most one row in the selected state as
                // focus moves.
                if (views[0] != null) {
                    views[0].setSelected(false);
                }
                views[0] = child.itemView;
                views[0].setSelected(true);
            }
        });
        return view;
    }

    @Override
    public boolean myOnKeyDown(KeyEvent event) {
        // Returns false for every key, so this fragment consumes none itself.
        return false;
    }

    /**
     * Declared to return Unit so it fits the adapter's callback, and hands back null in its place.
     */
    private Unit updateHiddenCategories(Integer position, Boolean visible) {
        if (!visible) {
            // The contains check keeps an id from being added twice when the same row is hidden
            // again.
            if (!hiddenCategories.contains(categoryIds[position])) {
                hiddenCategories.add(categoryIds[position]);
            }
        } else {
            if (hiddenCategories.contains(categoryIds[position])) {
                // removeAll with a one-item list drops every copy of the id, where remove would
                // drop only the first.
                hiddenCategories.removeAll(Collections.singletonList(categoryIds[position]));
            }

        }
        // Both the filter and the saved preference get the same list on every toggle, even when
        // the list did not change.
        Constants.getLiveFilter(hiddenCategories);
        sharedPreferenceHelper.setSharedPreferenceInvisibleLiveCategory(hiddenCategories);
        return null;
    }

}
