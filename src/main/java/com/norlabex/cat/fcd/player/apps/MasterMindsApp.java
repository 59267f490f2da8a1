/*
 * Serves as the Android application object for an IPTV player: onCreate starts the bundled
 * launcher, builds an API client and opens one Realm database, which it keeps in the static realm
 * field. Most static methods then query that shared instance for channels, movies, series,
 * categories and EPG rows and copy the results into ArrayLists. The set*Favorite and
 * setChannelSelected methods wrap the private update helpers in a write transaction. Because the
 * queries dereference static fields, they work only after onCreate has run, and only on the thread
 * that opened the Realm. Other helpers build fixed home-screen menus from saved configuration,
 * record screen size and version, and delete app files.
 */
package com.norlabex.cat.fcd.player.apps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Category;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.EPGModel;
import com.norlabex.cat.fcd.player.model.HomeModel;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.LiveChannelWithEpgModel;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
import com.norlabex.cat.fcd.player.model.VodCategory;
import com.zalvilor.tv.fatcatlauncher.LauncherApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import masterclient.ApiClient;
import masterclient.Masterclient;

import tv.vol2.fatcattv.models.CategoryModel;

public class MasterMindsApp extends Application {
    public final static String APPLICATION_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public final static String DUPLICATE = "duplicate";
    public final static String ACCESS_COARSE_LOCATION = "ACCESS_COARSE_LOCATION";
    public final static String ACCESS_FINE_LOCATION = "ACCESS_FINE_LOCATION";
    /**
     * Opened once in onCreate and shared by every static query; it stays null until then, so a
     * static getter called earlier fails.
     */
    public static Realm realm;
    /**
     * Set in onCreate; getHomeCategories uses it as the Context for reading the saved
     * configuration.
     */
    public static MasterMindsApp instance;
    /**
     * Landscape defaults, replaced by getNavigationBarHeight with the real display size, with the
     * longer side stored as width.
     */
    public static float SCREEN_WIDTH = 1920;
    public static float SCREEN_HEIGHT = 1080;
    /**
     * Filled by loadVersion from the package's versionName; empty until then.
     */
    public static String version_name = "";
    public static long SEVER_OFFSET = 0L;
    public static boolean is_first_lunch = true;
    public static long download_id = -1, real_download_id = -1;
    public static List<CategoryModel> vod_categories_filter = new ArrayList<>();
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    public static List<CategoryModel> series_categories_filter = new ArrayList<>();
    private ApiClient iptvclient;
    /**
     * Application context captured at the start of onCreate, before any other setup.
     */
    public static Context appContext;

    /**
     * The apply* methods change the managed object directly and open no transaction themselves, so
     * under Realm's rules the caller must already be inside a write transaction, as the set*
     * methods further down arrange.
     */
    public static void applyChannelFavorite(Channel channel, boolean favorite, Realm realm) {
        updateChannelFavorite(channel, favorite, realm);
    }

    public static void applySeriesFavorite(Series series, boolean favorite, Realm realm) {
        updateSeriesFavorite(series, favorite, realm);
    }

    public static void applyMovieFavorite(Movie movie, boolean favorite, Realm realm) {
        updateMovieFavorite(movie, favorite, realm);
    }

    public static void applyChannelSelected(Channel channel, boolean favorite, Realm realm) {
        updateChannelSelected(channel, favorite, realm);
    }

    /**
     * Unlike getLiveCategories, no isActive filter is applied, so inactive categories are
     * included.
     */
    public static List<LiveCategory> getAllLiveCategories() {
        RealmResults<LiveCategory> results = realm.where(LiveCategory.class).findAll();
        return new ArrayList<>(results);
    }

    public static List<SeriesCategory> getAllSeriesCategories() {
        RealmResults<SeriesCategory> results = realm.where(SeriesCategory.class).findAll();
        return new ArrayList<>(results);
    }

    public static List<VodCategory> getAllVodCategories() {
        RealmResults<VodCategory> results = realm.where(VodCategory.class).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Channels whose tv_archive field equals 1 count as catch-up channels.
     */
    public static List<Channel> getCatchUpChannels() {
        RealmResults<Channel> results = realm.where(Channel.class)
                .equalTo("tv_archive", 1).findAll();
        return new ArrayList<>(results);
    }

    /**
     * The only channel query here that sorts by name; for example category 42 returns every
     * channel with category_id 42 in ascending name order.
     */
    public static List<Channel> getChannelsByCategory(int category_id) {
        RealmResults<Channel> results = realm.where(Channel.class).equalTo("category_id", category_id).findAll().sort("name", Sort.ASCENDING);
        return new ArrayList<>(results);
    }

    /**
     * Rather than using the static realm, this initializes Realm with the given context and opens
     * its own instance with the same file name and settings as onCreate, also resetting the
     * default configuration. Each branch keeps only channels whose name contains seach_str.
     */
    public static List<Channel> getChannelsByKey(Context context, int cat_id, String seach_str) {
        List<Channel> channels;
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder().name("FatCatDog.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
        Realm realm = Realm.getInstance(config);
        // cat_id 1000, 2000 and 3000 select selected, all and favorite channels; any other value
        // is treated as a category id. For example 3000 with search text News returns favorite
        // channels whose name contains News.
        switch (cat_id) {
            case 1000:
                RealmResults<Channel> selectedResults = realm.where(Channel.class).equalTo("is_selected", true).contains("name", seach_str).findAll();
                channels = new ArrayList<>(selectedResults);
                break;
            case 2000:
                RealmResults<Channel> allResults = realm.where(Channel.class).contains("name", seach_str).findAll();
                channels = new ArrayList<>(allResults);
                break;
            case 3000:
                RealmResults<Channel> favoriteResults = realm.where(Channel.class).equalTo("is_favorite", true).contains("name", seach_str).findAll();
                channels = new ArrayList<>(favoriteResults);
                break;
            default:
                RealmResults<Channel> categoryResults = realm.where(Channel.class).equalTo("category_id", cat_id).contains("name", seach_str).findAll();
                channels = new ArrayList<>(categoryResults);
                break;
        }
        return channels;
    }

    public static List<EPGEvent> getEpgEvents(Channel liveTVModel) {
        // Returns an empty list for a null channel or a missing or empty epg_channel_id, without
        // querying.
        if (liveTVModel == null || liveTVModel.getEpg_channel_id() == null || liveTVModel.getEpg_channel_id().isEmpty()) {
            return new ArrayList<>();
        }
        List<EPGEvent> epgEvents = new ArrayList<>();
        // The channel's EPG id is lowercased before matching, so stored EPGModel rows match only
        // if their epg_channel_id is lowercase too; a channel id Sport.UK looks up sport.uk. Rows
        // come back in ascending start_time order.
        RealmResults<EPGModel> results = realm.where(EPGModel.class)
                .equalTo("epg_channel_id", liveTVModel.getEpg_channel_id().toLowerCase())
                .sort("start_time", Sort.ASCENDING).findAll();
        List<EPGModel> epgModels = new ArrayList<>(results);
        // Each managed EPGModel is copied field by field into a new EPGEvent, keeping the
        // start_time order.
        for (int i = 0; i < epgModels.size(); i++) {
            EPGModel epgModel = epgModels.get(i);
            EPGEvent epgEvent = new EPGEvent();
            epgEvent.setUid(epgModel.getUid());
            epgEvent.setConnection_id(epgModel.getConnection_id());
            epgEvent.setEpg_channel_id(epgModel.getEpg_channel_id());
            epgEvent.setProgramme_desc(epgModel.getProgramme_desc());
            epgEvent.setProgramme_title(epgModel.getProgramme_title());
            epgEvent.setStart_time(epgModel.getStart_time());
            epgEvent.setEnd_time(epgModel.getEnd_time());
            epgEvents.add(epgEvent);
        }
        return epgEvents;
    }

    /**
     * Builds on getFavChannels and keeps only the names in query order; two favorite channels with
     * the same name give that name twice.
     */
    public static List<String> getFavChannelNames() {
        List<String> names = new ArrayList<>();
        List<Channel> channels = getFavChannels();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        return names;
    }

    public static List<Channel> getFavChannels() {
        RealmResults<Channel> results = realm.where(Channel.class).equalTo("is_favorite", true).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Same pattern as getFavChannelNames, over movies flagged is_favorite.
     */
    public static List<String> getFavMovieNames() {
        List<String> names = new ArrayList<>();
        List<Movie> movies = getFavMovies();
        for (Movie movie : movies) {
            names.add(movie.getName());
        }
        return names;
    }

    public static List<Movie> getFavMovies() {
        RealmResults<Movie> results = realm.where(Movie.class)
                .equalTo("is_favorite", true).findAll();
        return new ArrayList<>(results);
    }

    public static List<Series> getFavSeries() {
        RealmResults<Series> results = realm.where(Series.class)
                .equalTo("is_favorite", true).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Same pattern as getFavChannelNames, over series flagged is_favorite.
     */
    public static List<String> getFavSeriesNames() {
        List<String> names = new ArrayList<>();
        List<Series> seriesList = getFavSeries();
        for (Series series : seriesList) {
            names.add(series.getName());
        }
        return names;
    }

    /**
     * Returns six entries with local drawable icons; remote images from the saved configuration
     * are set only when a configuration exists. Uses the static instance as Context, so onCreate
     * must have run first.
     */
    public static List<Category> getHomeCategories() {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(instance);
        Configuration configuration = sharedPreferenceHelper.getConfiguration();
        List<Category> categories = new ArrayList<>();
        Category category = new Category();
        // The first entry reads the settings icon, while the Setting entry further down reads
        // settings2.
        category.setIcon(R.drawable.extra);
        category.setName("Extra");
        if (configuration != null) {
            category.setImage(configuration.getIcons().getSettings());
        }
        categories.add(category);
        category = new Category();
        category.setName("Netflix");
        category.setIcon(R.drawable.netflix_icon);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getNetflix());
        }
        categories.add(category);
        category = new Category();
        category.setName("Youtube");
        category.setIcon(R.drawable.youtube_icon);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getYoutube());
        }
        categories.add(category);
        category = new Category();
        category.setName("Store");
        category.setIcon(R.drawable.store_icon);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getPlaystore());
        }
        categories.add(category);
        category = new Category();
        category.setName("Setting");
        category.setIcon(R.drawable.setting_icon);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getSettings2());
        }
        categories.add(category);
        category = new Category();
        category.setName("Apps");
        category.setIcon(R.drawable.apps_icon);
        if (configuration != null) {
            category.setImage(configuration.getIcons().getAppdrawer());
        }
        categories.add(category);
        return categories;
    }

    /**
     * Builds seven home tiles in a fixed order, each given a title, an image address, an empty
     * string, hint text and a string number from 0 to 6. The numbers do not follow list order: TV
     * Guide is second in the list but carries 5. With no saved configuration every tile falls back
     * to the same remote banner image.
     */
    public static List<HomeModel> getHomeModels(Context context) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        Configuration configuration = sharedPreferenceHelper.getConfiguration();
        List<HomeModel> homeModelList = new ArrayList<>();
        if (configuration != null) {
            HomeModel liveModel = new HomeModel("Live TV", configuration.getIcons().getLive(),"","Click here to watch live channel","1");
            HomeModel catchUpModel = new HomeModel("TV Guide", configuration.getIcons().getCatchup(),"","Click here to watch tv guide","5");
            HomeModel movieModel = new HomeModel("Movie", configuration.getIcons().getMovie(),"","Click here to watch movies","2");
            HomeModel serisesModel = new HomeModel("Series", configuration.getIcons().getSeries(),"","Click here to watch series","3");
            HomeModel extraModel = new HomeModel("Extras", configuration.getIcons().getSettings(),"","Click here to go to extras","4");
            HomeModel accountModel = new HomeModel("Account", configuration.getIcons().getAccount(),"","Click here to check your account","0");
            HomeModel storeModel = new HomeModel("Store", configuration.getIcons().getStore(),"","Click here to go to store","6");
            homeModelList.add(liveModel);
            homeModelList.add(catchUpModel);
            homeModelList.add(movieModel);
            homeModelList.add(serisesModel);
            homeModelList.add(extraModel);
            homeModelList.add(accountModel);
            homeModelList.add(storeModel);
        } else {
            HomeModel liveModel = new HomeModel("Live TV", "http://assets.example/config/app/icons/bannerad.png","","Click here to watch live channel","1");
            HomeModel catchUpModel = new HomeModel("TV Guide", "http://assets.example/config/app/icons/bannerad.png","","Click here to watch tv guide","5");
            HomeModel movieModel = new HomeModel("Movie", "http://assets.example/config/app/icons/bannerad.png","","Click here to watch movies","2");
            HomeModel serisesModel = new HomeModel("Series", "http://assets.example/config/app/icons/bannerad.png","","Click here to watch series","3");
            HomeModel extraModel = new HomeModel("Extras", "http://assets.example/config/app/icons/bannerad.png","","Click here to go to extras","4");
            HomeModel accountModel = new HomeModel("Account", "http://assets.example/config/app/icons/bannerad.png","","Click here to check your account","0");
            HomeModel storeModel = new HomeModel("Store", "http://assets.example/config/app/icons/bannerad.png","","Click here to go to store","6");
            homeModelList.add(liveModel);
            homeModelList.add(catchUpModel);
            homeModelList.add(movieModel);
            homeModelList.add(serisesModel);
            homeModelList.add(extraModel);
            homeModelList.add(accountModel);
            homeModelList.add(storeModel);
        }
        return homeModelList;
    }

    /**
     * Returns only categories with isActive set; getAllLiveCategories returns all of them.
     */
    public static List<LiveCategory> getLiveCategories() {
        RealmResults<LiveCategory> results = realm.where(LiveCategory.class).equalTo("isActive", true).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Uses the same special ids as getChannelsByKey: 1000 gives selected channels through
     * getRecentChannels, 2000 all channels, 3000 favorites, and any other value the name-sorted
     * channels of that category. Each channel is wrapped in a LiveChannelWithEpgModel with only
     * the channel set; no EPG is attached here.
     */
    public static List<LiveChannelWithEpgModel> getLiveChannelByCategory(int categoryId) {
        List<LiveChannelWithEpgModel> channelsWithEpg = new ArrayList<>();
        List<Channel> channels;
        if (categoryId == 1000) {
            channels = getRecentChannels();
        } else if (categoryId == 2000) {
            channels = getLiveChannels();
        } else if (categoryId == 3000) {
            channels = getFavChannels();
        } else {
            channels = getChannelsByCategory(categoryId);
        }
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            LiveChannelWithEpgModel channelWithEpg = new LiveChannelWithEpgModel();
            channelWithEpg.setLiveTVModel(channel);
            channelsWithEpg.add(channelWithEpg);
        }
        return channelsWithEpg;
    }

    public static List<Channel> getLiveChannels() {
        RealmResults<Channel> results = realm.where(Channel.class).findAll();
        return new ArrayList<>(results);
    }

    public static List<Movie> getMovieByCategory(int category_id) {
        RealmResults<Movie> results = realm.where(Movie.class).equalTo("category_id", category_id).findAll();
        return new ArrayList<>(results);
    }

    public static List<Movie> getMovies() {
        RealmResults<Movie> results = realm.where(Movie.class).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Recent channels are those flagged is_selected, the flag written by setChannelSelected.
     */
    public static List<Channel> getRecentChannels() {
        RealmResults<Channel> results = realm.where(Channel.class).equalTo("is_selected", true).findAll();
        return new ArrayList<>(results);
    }

    public static List<Series> getSeries() {
        RealmResults<Series> results = realm.where(Series.class).findAll();
        return new ArrayList<>(results);
    }

    public static List<Series> getSeriesByCategoryId(int category_id) {
        RealmResults<Series> results = realm.where(Series.class)
                .equalTo("category_id", category_id).findAll();
        return new ArrayList<>(results);
    }

    public static List<SeriesCategory> getSeriesCategories() {
        RealmResults<SeriesCategory> results = realm.where(SeriesCategory.class).equalTo("isActive", true).findAll();
        return new ArrayList<>(results);
    }

    public static List<VodCategory> getVodCategories() {
        RealmResults<VodCategory> results = realm.where(VodCategory.class).equalTo("isActive", true).findAll();
        return new ArrayList<>(results);
    }

    /**
     * Writes through the managed object, so it must run inside a Realm write transaction, as
     * setChannelFavorite provides.
     */
    private static void updateChannelFavorite(Channel model, boolean fav, Realm realm) {
        model.setIs_favorite(fav);
    }

    private static void updateChannelSelected(Channel model, boolean selected, Realm realm) {
        model.setIs_selected(selected);
    }

    private static void updateMovieFavorite(Movie model, boolean fav, Realm realm) {
        model.setIs_favorite(fav);
    }

    private static void updateSeriesFavorite(Series model, boolean fav, Realm realm) {
        model.setIs_favorite(fav);
    }

    /**
     * Looks up the first channel with this stream_id on the static realm and sets its is_favorite
     * flag inside executeTransaction, which commits the change, or cancels it if the lambda
     * throws.
     */
    public static void setChannelFavorite(int streamId, boolean isFav) {
        Channel channel;
        channel = realm.where(Channel.class)
                .equalTo("stream_id", streamId)
                .findFirst();
        realm.executeTransaction(transactionRealm -> updateChannelFavorite(channel, isFav, transactionRealm));
    }

    /**
     * Same lookup and transaction as setChannelFavorite, but writes is_selected, which
     * getRecentChannels and the special id 1000 read back.
     */
    public static void setChannelSelected(int streamId, boolean isSelected) {
        Channel channel;
        channel = realm.where(Channel.class)
                .equalTo("stream_id", streamId)
                .findFirst();
        realm.executeTransaction(transactionRealm -> updateChannelSelected(channel, isSelected, transactionRealm));
    }

    /**
     * Same lookup and transaction as setChannelFavorite, applied to the movie with this stream_id.
     */
    public static void setMovieFavorite(int streamId, boolean isFav) {
        Movie movie;
        movie = realm.where(Movie.class)
                .equalTo("stream_id", streamId)
                .findFirst();
        realm.executeTransaction(transactionRealm -> updateMovieFavorite(movie, isFav, transactionRealm));
    }

    /**
     * Series are matched on series_id rather than stream_id.
     */
    public static void setSeriesFavorite(int seriesId, boolean isFav) {
        Series series;
        series = realm.where(Series.class)
                .equalTo("series_id", seriesId)
                .findFirst();
        realm.executeTransaction(transactionRealm -> updateSeriesFavorite(series, isFav, transactionRealm));
    }

    /**
     * The parent of the cache directory is the app's private data directory; each of its top-level
     * entries except lib is passed to deleteFile.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }

        }
    }

    /**
     * Stores the full display size in the static fields (getRealMetrics includes the system bars)
     * and swaps the values so width is the longer side: a portrait 1080x1920 screen is stored as
     * width 1920, height 1080.
     */
    public void getNavigationBarHeight(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        SCREEN_HEIGHT = metrics.heightPixels;
        SCREEN_WIDTH = metrics.widthPixels;
        if (SCREEN_WIDTH < SCREEN_HEIGHT) {
            SCREEN_WIDTH = metrics.heightPixels;
            SCREEN_HEIGHT = metrics.widthPixels;
        }
    }

    public ApiClient getIptvclient() {
        return iptvclient;
    }

    /**
     * Reads this package's versionName from PackageManager into the static version_name.
     */
    public void loadVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version_name = pInfo.versionName;
    }

    /**
     * Order matters here: appContext is set first, the launcher library is hooked to the process
     * lifecycle and initialized, and then the instance, API client and Realm are prepared. Every
     * static query relies on realm, which is assigned last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MasterMindsApp.appContext = getApplicationContext();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(LauncherApp.Companion.getLifecycleEventObserver());
        LauncherApp launcherApp = new LauncherApp();
        launcherApp.initDeviceCapabilities();
        launcherApp.demigrate();
        launcherApp.initApp();
        // A VmPolicy built with no detections replaces any existing VM policy, so no VM violations
        // are reported.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        instance = this;
        iptvclient = Masterclient.newApiClient();
        Realm.init(this);
        // deleteRealmIfMigrationNeeded drops the stored data when the schema changes instead of
        // migrating it; allowWritesOnUiThread lets the set* transactions run on the main thread.
        RealmConfiguration config = new RealmConfiguration.Builder().name("FatCatDog.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
        // This instance belongs to the main thread that runs onCreate, so the static queries must
        // be called from that thread.
        realm = Realm.getInstance(config);
    }

    /**
     * Recursively deletes regular files under the given path; directories are walked but not
     * removed. The result is true only if every file deletion succeeded, and it is also true for
     * null or an empty directory.
     */
    public static boolean deleteFile(File file) {
        boolean isDeletedAll=true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String child : children) {
                    boolean isDeleted = deleteFile(new File(file, child));
                    // Once any child fails, isDeletedAll stays false for the rest of the loop, but
                    // the remaining children are still attempted.
                    if(isDeleted && isDeletedAll){
                        isDeletedAll = true;
                    }else{
                        isDeletedAll = false;
                    }
                }
            } else {
                isDeletedAll = file.delete();
            }
        }
        return isDeletedAll;
    }


    /**
     * Affects only the calling thread, since StrictMode thread policies are per thread; disk and
     * network access are then allowed on it.
     */
    public void versionCheck() {
        // Lift all thread policy restrictions
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
