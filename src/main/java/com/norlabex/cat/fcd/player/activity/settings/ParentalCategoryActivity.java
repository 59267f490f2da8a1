/*
 * Lets the user switch live, movie or series categories on and off, chosen by the "mode" intent
 * extra. Each tap flips the tapped category's active flag inside a Realm transaction, then redraws
 * the grid. When the movie or series category list is empty, the BaseActivity fetch for that type
 * is started instead of showing an adapter. The loadVodCategories and loadSeriesCategories
 * overrides re-read the lists and rebuild the grid when they are called.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.GridView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.CategoryParentalAdapter;
import com.norlabex.cat.fcd.player.adapter.CategorySeriesParentalAdapter;
import com.norlabex.cat.fcd.player.adapter.CategoryVodParentalAdapter;
import com.norlabex.cat.fcd.player.apps.BaseActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.model.VodCategory;

import io.realm.Realm;

import java.util.List;

public class ParentalCategoryActivity extends BaseActivity {

    private List<LiveCategory> liveCategories;
    private List<VodCategory> vodCategories;
    private List<SeriesCategory> seriesCategories;

    private GridView gridView;
    private CategoryParentalAdapter liveAdapter;
    private CategoryVodParentalAdapter vodAdapter;
    private CategorySeriesParentalAdapter seriesAdapter;
    private User user = new User();

    private Realm realm;
    private Configuration configuration = new Configuration();

    private String mode = "live";
    private SharedPreferenceHelper sharedPreferenceHelper;


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_parental_category);
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(winParams);


        // Uses the app-wide Realm instance, so the toggles write to the same database the rest of
        // the app reads.
        realm = MasterMindsApp.realm;

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration = sharedPreferenceHelper.getConfiguration();

        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }
        gridView = findViewById(R.id.rvCategory);

        user = sharedPreferenceHelper.getSharedPreferenceUser();
        // The caller must pass "live", "movie" or "serie". Switching on a null String throws
        // NullPointerException, and any other value leaves the grid without an adapter.
        mode = getIntent().getStringExtra("mode");

        switch (mode) {

            case "live":

                liveCategories = MasterMindsApp.getAllLiveCategories();

                liveAdapter = new CategoryParentalAdapter(this, R.layout.row_parental_catergory, liveCategories);
                gridView.setAdapter(liveAdapter);

                break;

            case "movie":
                vodCategories = MasterMindsApp.getAllVodCategories();

                // An empty list leaves the grid without an adapter here; loadVodCategories sets
                // one when it runs.
                if (vodCategories.size() == 0) {

                    getVodStreamData(user);

                } else {
                    vodAdapter = new CategoryVodParentalAdapter(this, R.layout.row_parental_catergory, vodCategories);
                    gridView.setAdapter(vodAdapter);

                }

                break;

            case "serie":

                seriesCategories = MasterMindsApp.getAllSeriesCategories();


                // Same pattern as movies: an empty series list starts a fetch, and
                // loadSeriesCategories builds the adapter.
                if (seriesCategories.size() == 0) {

                    getSeriesStreamData(user);

                } else {
                    seriesAdapter = new CategorySeriesParentalAdapter(this, R.layout.row_parental_catergory, seriesCategories);
                    gridView.setAdapter(seriesAdapter);

                }


                break;

        }

        gridView.setOnItemClickListener((adapterView, view, pos, id) -> {

            // The click branch uses the same mode as creation, so the list and adapter it reaches
            // are the ones built for that mode.
            switch (mode) {

                case "live":
                    LiveCategory liveCategory = liveCategories.get(pos);
                    // A Realm object's fields can only change inside a transaction.
                    // notifyDataSetChanged follows so the row redraws with the flipped flag.
                    realm.executeTransaction(realm -> liveCategory.setActive(!liveCategory.getActive()));
                    liveAdapter.notifyDataSetChanged();

                    break;

                case "movie":
                    VodCategory vodCategory = vodCategories.get(pos);
                    realm.executeTransaction(realm -> vodCategory.setActive(!vodCategory.getActive()));

                    vodAdapter.notifyDataSetChanged();
                    break;

                case "serie":

                    SeriesCategory seriesCategory = seriesCategories.get(pos);
                    realm.executeTransaction(realm -> seriesCategory.setActive(!seriesCategory.getActive()));
                    seriesAdapter.notifyDataSetChanged();
                    break;
            }

        });
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void loadVodCategories() {
        vodCategories = MasterMindsApp.getAllVodCategories();
        // Both the list field and the adapter are replaced together, so tap positions index the
        // same list the grid displays.
        vodAdapter = new CategoryVodParentalAdapter(this, R.layout.row_parental_catergory, vodCategories);
        gridView.setAdapter(vodAdapter);
    }

    @Override
    public final void loadSeriesCategories() {
        seriesCategories = MasterMindsApp.getAllSeriesCategories();
        seriesAdapter = new CategorySeriesParentalAdapter(this, R.layout.row_parental_catergory, seriesCategories);
        gridView.setAdapter(seriesAdapter);

    }
}
