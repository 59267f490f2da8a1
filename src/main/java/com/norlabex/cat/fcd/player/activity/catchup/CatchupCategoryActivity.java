/*
 * Shows a full-screen grid of the live categories that hold at least one catch-up channel, and
 * opens the channel list for the category the user taps. onCreate applies the saved
 * configuration's styling and reads the live categories and catch-up channels from MasterMindsApp.
 * It then keeps only the categories whose ids appear among those channels and binds them to the
 * grid. A tap position indexes categoriesWithArchive, whose category id is sent as the
 * "category_id" extra to CatchupListChannelActivity.
 */
package com.norlabex.cat.fcd.player.activity.catchup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.CategoryLiveAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.LiveCategory;

import java.util.ArrayList;
import java.util.List;

public class CatchupCategoryActivity extends AppCompatActivity {

    public List<LiveCategory> liveCategories = new ArrayList<>();
    /**
     * Filtered subset of liveCategories shown in the grid; its order matches the grid positions,
     * which openCategoryChannels relies on.
     */
    public List<LiveCategory> categoriesWithArchive = new ArrayList<>();
    public SwipeRefreshLayout swipeRefresh;
    public GridView categoryGrid;
    public SharedPreferenceHelper preferenceHelper;
    public Configuration configuration = new Configuration();
    /**
     * Distinct category ids of the catch-up channels, filled once by get_catch_up_categories and
     * never cleared.
     */
    public final ArrayList<Integer> categoryIds = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_catchup_category);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Keeps the display awake while the activity is in front.
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);
        this.preferenceHelper = new SharedPreferenceHelper(this);
        configuration = preferenceHelper.getConfiguration();
        // Styling is skipped when no configuration has been saved.
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }
        this.categoryGrid = (GridView) findViewById(R.id.rvCategoryCatchup);
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeCat);
        preferenceHelper.getSharedPreferenceUser();
        // Must be set before get_catch_up_categories runs, since getLiveCategoryHasArchive filters
        // this list.
        this.liveCategories = MasterMindsApp.getLiveCategories();
        get_catch_up_categories();
        categoryGrid.setOnItemClickListener((parent, view, position, id) -> onCategoryItemClick(this, parent, view, position, id));
    }

    @Override
    public final void onResume(){
        super.onResume();
    }

    private void get_catch_up_categories(){
        // Channels sharing a category add its id only once, so channel categories 5, 3, 5 give [5,
        // 3].
        for (Channel catchup : MasterMindsApp.getCatchUpChannels()) {
            if (!categoryIds.contains(catchup.getCategory_id()))
                categoryIds.add(catchup.getCategory_id());

        }
        this.categoriesWithArchive = getLiveCategoryHasArchive(categoryIds);
        // The adapter gets its own copy of the list, so later changes to categoriesWithArchive do
        // not reach it.
        CategoryLiveAdapter adapter = new CategoryLiveAdapter(CatchupCategoryActivity.this, R.layout.row_category_movie, new ArrayList<>(this.categoriesWithArchive));
        this.categoryGrid.setAdapter(adapter);
        // The grid is filled once from in-memory data, so the pull-to-refresh spinner is stopped
        // and the gesture turned off.
        this.swipeRefresh.setRefreshing(false);
        this.swipeRefresh.setEnabled(false);
    }

    /**
     * Keeps the order of liveCategories, not of catIds: with liveCategories [3, 7, 5] and catIds
     * [5, 3] the result is [3, 5]. An empty catIds gives an empty list.
     */
    public List<LiveCategory> getLiveCategoryHasArchive(List<Integer> catIds) {
        List<LiveCategory> temp = new ArrayList<>();
        for(LiveCategory cat: liveCategories){
            if(catIds.contains(cat.getCategory_id()))
                temp.add(cat);
        }

        return temp;
    }

    // Entry point used by the grid's item click listener
    public static void onCategoryItemClick(CatchupCategoryActivity activity, AdapterView parent, View view, int position, long id) {
        activity.openCategoryChannels(parent, view, position, id);
    }

    private void openCategoryChannels(AdapterView <?> parent, View view, final int position, long id) {
        Intent i = new Intent(CatchupCategoryActivity.this, CatchupListChannelActivity.class);
        // position counts within categoriesWithArchive, the same list the adapter copied, so it
        // picks the tapped category.
        i.putExtra("category_id", this.categoriesWithArchive.get(position).getCategory_id());
        CatchupCategoryActivity.this.startActivity(i);

    }


}
