/*
 * Each data load follows one path. A public get*StreamData call checks isLoadedToday and either
 * goes straight to the matching *DataReady step or asks the presenter for categories; that
 * callback stores them and asks for streams, and the streams callback merges and writes everything
 * before reaching the same *DataReady step. The callbacks share loadUser, loadAll, typePage,
 * loading and the loaded category lists, so a load started before the previous one answers
 * overwrites them. With loadAll the ready steps chain live, then VOD, then series, and only the
 * series hooks run at the end; otherwise the hooks of the kind loaded run.
 */
package com.norlabex.cat.fcd.player.apps;

import android.annotation.SuppressLint;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.interfaces.PlayerApiInterface;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.InfoSerie;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.MovieInfoResponse;
import com.norlabex.cat.fcd.player.model.RSS;
import com.norlabex.cat.fcd.player.model.ReplyEpg;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.model.VodCategory;
import com.norlabex.cat.fcd.player.presenter.PlayerApiPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The screens' side of the portal. Loading live, VOD or series data writes the categories (with the
 * pseudo-categories 1000 recent, 2000 all and 3000 favourites in front) and the streams into the
 * Realm store, once a day unless the last-loaded date was cleared, then calls the screen's hook.
 * The ids of the adult categories are saved with them, for the PIN gates of the category screens.
 * The other requests hand their answer to the hook of the same name.
 */
public class BaseActivity extends AppCompatActivity implements PlayerApiInterface {

    /**
     * A single formatter produces both today's date and the stored last-load date, so the two
     * match as strings on the same day.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final PlayerApiPresenter playerApiPresenter = new PlayerApiPresenter(this, this);

    /**
     * User of the load in progress, reused by each follow-up request of the chain.
     */
    private User loadUser;
    /**
     * Handed back to the screen through onLiveLoaded, on success and on failure.
     */
    private String typePage;
    // true: live, then VOD, then series, ending in onSeriesLoaded
    private boolean loadAll;
    /**
     * Set only while a category or stream request of a load is outstanding.
     */
    private boolean loading;
    /**
     * Categories of the current load, held between the categories answer and the streams answer,
     * which appends them after the pseudo-categories.
     */
    private List<LiveCategory> loadedLiveCategories = new ArrayList<>();
    private List<VodCategory> loadedVodCategories = new ArrayList<>();
    private List<SeriesCategory> loadedSeriesCategories = new ArrayList<>();

    /**
     * With loadAll true this starts the full live, VOD and series chain; with false only live data
     * is loaded, ending in onLiveLoaded(typePage, true).
     */
    public void getLiveStreamData(User user, boolean loadAll, String typePage) {
        this.loadUser = user;
        this.loadAll = loadAll;
        this.typePage = typePage;
        if (isLoadedToday(new SharedPreferenceHelper(this).getSharedPreferenceLastDate(), Channel.class)) {
            onLiveDataReady();
        } else {
            loading = true;
            playerApiPresenter.getLiveCategories(user);
        }
    }

    public void getVodStreamData(User user) {
        // Clearing loadAll stops a direct VOD load from going on to series; the load ends in
        // onVodLoaded and loadVodCategories.
        loadAll = false;
        loadVodData(user);
    }

    public void getSeriesStreamData(User user) {
        // Likewise for series: the load ends in onSeriesLoaded and loadSeriesCategories.
        loadAll = false;
        loadSeriesData(user);
    }

    public void getMovieInfo(User user, int vodId) {
        playerApiPresenter.getMovieInfo(user, vodId);
    }

    public void getSeriesInfo(User user, int seriesId) {
        playerApiPresenter.getSeriesInfo(user, seriesId);
    }

    public void getShortEpg(User user, String streamId) {
        playerApiPresenter.getShortEpg(user, streamId);
    }

    public void getFullEpg(User user, String streamId) {
        playerApiPresenter.get_full_epg(user, streamId);
    }

    // Hooks the screens override

    public void onLiveLoaded(String typePage, boolean status) {
    }

    public void onVodLoaded() {
    }

    public void onSeriesLoaded() {
    }

    public void loadVodCategories() {
    }

    public void loadSeriesCategories() {
    }

    public void onVodInfoLoaded(MovieInfoResponse movieInfoResponse) {
    }

    public void onVodInfoError() {
    }

    public void onSeriesInfoLoaded(InfoSerie infoSerie) {
    }

    public void onShortEpgLoaded(ReplyEpg replyEpg) {
    }

    public void onEpgLoaded(ReplyEpg replyEpg) {
    }

    private void loadVodData(User user) {
        this.loadUser = user;
        if (isLoadedToday(new SharedPreferenceHelper(this).getSharedPreferenceLastVodDate(), Movie.class)) {
            onVodDataReady();
        } else {
            loading = true;
            playerApiPresenter.getVodCategories(user);
        }
    }

    private void loadSeriesData(User user) {
        this.loadUser = user;
        if (isLoadedToday(new SharedPreferenceHelper(this).getSharedPreferenceLastSeriesDate(), Series.class)) {
            onSeriesDataReady();
        } else {
            loading = true;
            playerApiPresenter.getSeriesCategories(user);
        }
    }

    /** The user's adult categories, which the PIN locks: "xxx" or "adult" in the name, in any case. */
    private static boolean isAdult(String categoryName) {
        // Lower-casing makes the match case-insensitive: "XXX Movies" and "Adult" both match,
        // "Kids" does not. A null name throws.
        String name = categoryName.toLowerCase();
        return name.contains("xxx") || name.contains("adult");
    }

    /** Today's date alone is not enough: a store without rows of that kind is loaded again. */
    private boolean isLoadedToday(String lastDate, Class<? extends io.realm.RealmObject> streamClass) {
        // equalsIgnoreCase returns false for a null stored date, so a kind that was never loaded
        // is fetched; a stored date equal to today with zero Movie rows also gives false, and VOD
        // is fetched again.
        return dateFormat.format(new Date()).equalsIgnoreCase(lastDate)
                && MasterMindsApp.realm.where(streamClass).findAll().size() > 0;
    }

    private void onLiveDataReady() {
        // With loadAll, onLiveLoaded is skipped and the chain goes on to VOD.
        if (loadAll) {
            loadVodData(loadUser);
        } else {
            onLiveLoaded(typePage, true);
        }
    }

    private void onVodDataReady() {
        // Inside the chain, onVodLoaded and loadVodCategories are skipped; only the series hooks
        // run at its end.
        if (loadAll) {
            loadSeriesData(loadUser);
        } else {
            onVodLoaded();
            loadVodCategories();
        }
    }

    private void onSeriesDataReady() {
        // Series is the last step, so the chain flag is cleared here before the hooks run.
        loadAll = false;
        onSeriesLoaded();
        loadSeriesCategories();
    }

    // PlayerApiInterface

    @Override
    public void getLiveCategories(List<LiveCategory> liveCategories) {
        loadedLiveCategories = liveCategories;
        // The streams request starts only after the categories arrive, so the streams answer finds
        // them in loadedLiveCategories.
        playerApiPresenter.getLiveStreams(loadUser);
    }

    @Override
    public void getLiveStreams(List<Channel> channels) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The rows are replaced below, so the hidden categories and the recent channels are read
        // from the old rows first and set again on the new ones.
        List<Integer> hiddenIds = new ArrayList<>();
        for (LiveCategory category : MasterMindsApp.getAllLiveCategories()) {
            if (!category.getActive()) hiddenIds.add(category.getCategory_id());
        }
        List<Integer> recentIds = new ArrayList<>();
        for (Channel channel : MasterMindsApp.getRecentChannels()) {
            recentIds.add(channel.getStream_id());
        }
        List<LiveCategory> categories = new ArrayList<>();
        categories.add(new LiveCategory(1000, "Recently Watched"));
        categories.add(new LiveCategory(2000, "All Channels"));
        categories.add(new LiveCategory(3000, "Favorites"));
        categories.addAll(loadedLiveCategories);
        List<Integer> adultIds = new ArrayList<>();
        for (LiveCategory category : categories) {
            // Hidden state follows the category id: if an old category 12 was inactive, the new
            // category 12 is inactive too, and the pseudo-categories can be hidden the same way.
            // Adult ids are taken from the merged list, pseudo-categories included, and replace
            // the saved set.
            if (hiddenIds.contains(category.getCategory_id())) category.setActive(false);
            if (isAdult(category.getCategory_name())) adultIds.add(category.getCategory_id());
        }
        sharedPreferenceHelper.setSharedPreferenceLiveXXX(adultIds);
        List<String> favorites = sharedPreferenceHelper.getSharedPreferenceLiveFavorites();
        for (Channel channel : channels) {
            // Favourites are matched by channel name, so every channel with a saved name is marked
            // and a renamed channel loses its mark; recent channels are matched by stream id
            // through is_selected.
            channel.setIs_favorite(favorites.contains(channel.getName()));
            channel.setIs_selected(recentIds.contains(channel.getStream_id()));
        }
        // Deletion and insertion run in one Realm transaction, so readers see either the old rows
        // or the new ones.
        MasterMindsApp.realm.executeTransaction(realm -> {
            realm.where(LiveCategory.class).findAll().deleteAllFromRealm();
            realm.where(Channel.class).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(categories);
            realm.insertOrUpdate(channels);
        });
        // The date is saved only after the write succeeds, so if the transaction throws, the next
        // call loads again.
        sharedPreferenceHelper.setSharedPreferenceLastLiveDate(dateFormat.format(new Date()));
        // Cleared before the ready step, which may start the VOD request and set it again.
        loading = false;
        onLiveDataReady();
    }

    @Override
    public void getVodCategories(List<VodCategory> vodCategories) {
        loadedVodCategories = vodCategories;
        playerApiPresenter.getVodStreams(loadUser);
    }

    @Override
    public void getVodStreams(List<Movie> movies) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        List<Integer> hiddenIds = new ArrayList<>();
        for (VodCategory category : MasterMindsApp.getAllVodCategories()) {
            if (!category.getActive()) hiddenIds.add(category.getCategory_id());
        }
        List<VodCategory> categories = new ArrayList<>();
        categories.add(new VodCategory(1000, "Recently Added"));
        categories.add(new VodCategory(2000, "All Movies"));
        categories.add(new VodCategory(3000, "Favorites"));
        categories.addAll(loadedVodCategories);
        List<Integer> adultIds = new ArrayList<>();
        for (VodCategory category : categories) {
            // Same merge as for live data: hidden state carried over by category id, adult ids
            // taken from the merged list.
            if (hiddenIds.contains(category.getCategory_id())) category.setActive(false);
            if (isAdult(category.getCategory_name())) adultIds.add(category.getCategory_id());
        }
        sharedPreferenceHelper.setSharedPreferenceVodXXX(adultIds);
        List<String> favorites = sharedPreferenceHelper.getSharedPreferenceVodFavorite();
        for (Movie movie : movies) {
            // Movies keep their favourite mark by name; nothing here corresponds to the recent
            // channels.
            movie.setIs_favorite(favorites.contains(movie.getName()));
        }
        MasterMindsApp.realm.executeTransaction(realm -> {
            realm.where(VodCategory.class).findAll().deleteAllFromRealm();
            realm.where(Movie.class).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(categories);
            realm.insertOrUpdate(movies);
        });
        sharedPreferenceHelper.setSharedPreferenceLastVodDate(dateFormat.format(new Date()));
        loading = false;
        onVodDataReady();
    }

    @Override
    public void getSeriesCategories(List<SeriesCategory> seriesCategories) {
        loadedSeriesCategories = seriesCategories;
        playerApiPresenter.getSeriesStreams(loadUser);
    }

    @Override
    public void getSeriesStreams(List<Series> seriesList) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        List<Integer> hiddenIds = new ArrayList<>();
        for (SeriesCategory category : MasterMindsApp.getAllSeriesCategories()) {
            if (!category.getActive()) hiddenIds.add(category.getCategory_id());
        }
        List<SeriesCategory> categories = new ArrayList<>();
        categories.add(new SeriesCategory(1000, "Recently Added"));
        categories.add(new SeriesCategory(2000, "All Series"));
        categories.add(new SeriesCategory(3000, "Favorites"));
        categories.addAll(loadedSeriesCategories);
        List<Integer> adultIds = new ArrayList<>();
        for (SeriesCategory category : categories) {
            if (hiddenIds.contains(category.getCategory_id())) category.setActive(false);
            if (isAdult(category.getCategory_name())) adultIds.add(category.getCategory_id());
        }
        sharedPreferenceHelper.setSharedPreferenceSeriesXXX(adultIds);
        List<String> favorites = sharedPreferenceHelper.getSharedPreferenceSeriesFavorite();
        for (Series series : seriesList) {
            // Series favourites are matched by name as well.
            series.setIs_favorite(favorites.contains(series.getName()));
        }
        MasterMindsApp.realm.executeTransaction(realm -> {
            realm.where(SeriesCategory.class).findAll().deleteAllFromRealm();
            realm.where(Series.class).findAll().deleteAllFromRealm();
            realm.insertOrUpdate(categories);
            realm.insertOrUpdate(seriesList);
        });
        sharedPreferenceHelper.setSharedPreferenceLastSeriesDate(dateFormat.format(new Date()));
        loading = false;
        onSeriesDataReady();
    }

    @Override
    public void getSeriesInfo(InfoSerie infoSerie) {
        onSeriesInfoLoaded(infoSerie);
    }

    @Override
    public void getSeriesNoInfo() {
    }

    @Override
    public void getVodInfoModel(MovieInfoResponse vodInfoModel) {
        onVodInfoLoaded(vodInfoModel);
    }

    @Override
    public void getVodInfoFailed(String errorMessage) {
        // The error text is dropped; the screen only learns that the info request failed.
        onVodInfoError();
    }

    @Override
    public void getShortEpg(ReplyEpg replyEpg) {
        // Each screen overrides only one of the two hooks, so both are called.
        onShortEpgLoaded(replyEpg);
        onEpgLoaded(replyEpg);
    }

    @Override
    public void getShortEpgFailed(String message) {
    }

    @Override
    public void getLiveCategoryFailed(String errorMessage) {
    }

    @Override
    public void getRssFeed(RSS rssFeed) {
    }

    @Override
    public void getRssFeedFailed(String errorMessage) {
    }

    @Override
    public void atStart() {
    }

    @Override
    public void atProcess() {
    }

    @Override
    public void onFinish() {
    }

    /**
     * A failed live, VOD or series load ends the chain and reaches the screen through
     * onLiveLoaded(.., false), the one failure hook the loading screens have.
     */
    @Override
    public void onFailed(String message) {
        // Only failures during a data load count; after both flags are cleared, a later failure of
        // another request, such as info or EPG, does nothing here until a new load starts.
        if (loading) {
            loading = false;
            loadAll = false;
            onLiveLoaded(typePage, false);
        }
    }
}
