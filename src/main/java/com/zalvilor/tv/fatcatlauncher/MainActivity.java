package com.zalvilor.tv.fatcatlauncher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.home.InstalledAppActivity;
import com.norlabex.cat.fcd.player.activity.live.CategoryLiveActivity;
import com.norlabex.cat.fcd.player.activity.live.ListChannelLiveActivity;
import com.norlabex.cat.fcd.player.activity.movie.DetailsMovieActivity;
import com.norlabex.cat.fcd.player.activity.series.DetailsSeriesActivity;
import com.norlabex.cat.fcd.player.activity.settings.InfoActivity;
import com.norlabex.cat.fcd.player.activity.settings.PersonalStoreActivity;
import com.norlabex.cat.fcd.player.activity.settings.SettingsActivity;
import com.norlabex.cat.fcd.player.adapter.HomeListAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.HomeModel;
import com.norlabex.cat.fcd.player.model.SelectedChannel;
import com.norlabex.cat.fcd.player.remote.RetroClass;
import com.norlabex.cat.fcd.player.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen: the launcher rows (FatcatListView, FatcatNewListView, FcdplayerListView,
 * FavoriteLiveView) above the home menu (MasterMindsApp.getHomeModels) and the home rows
 * (HomeListAdapter). The home screens of the themes extend it and give their layout through
 * getLayoutId; only the launcher rows whose root is in that layout are built. No extras.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The weather service, called as POST current.json with the form fields key and q. Host and key
     * are placeholders.
     */
    public static final String WEATHER_URL = "http://api.weather.example/v1/";
    public static final String WEATHER_KEY = "demo-weather-key";

    public SharedPreferenceHelper prefHelper;
    public RecyclerView homeList;

    public SharedPreferenceHelper getSharedPreferenceHelper() {
        return prefHelper;
    }

    /** The home screens override it; onCreate calls it before their own onCreate code has run. */
    public int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first: the launcher rows built below read it through getSharedPreferenceHelper.
        prefHelper = new SharedPreferenceHelper(this);
        setContentView(getLayoutId());
        Utils.FullScreenCall(this);

        View root;
        if ((root = findViewById(R.id.fatcat_list)) != null) new FatcatListView(this, root);
        if ((root = findViewById(R.id.fatcat_new_list)) != null) new FatcatNewListView(this, root);
        if ((root = findViewById(R.id.fcdplayer_list)) != null) new FcdplayerListView(this, root);
        if ((root = findViewById(R.id.favorite_live)) != null) new FavoriteLiveView(this, root);

        ViewGroup menu = findViewById(R.id.home_menu);
        List<HomeModel> homeModels = MasterMindsApp.getHomeModels(this);
        for (HomeModel homeModel : homeModels) {
            View item = getLayoutInflater().inflate(R.layout.home_category_list_item, menu, false);
            ((TextView) item.findViewById(R.id.name)).setText(homeModel.getName());
            Glide.with(this).load(homeModel.getImage_url()).placeholder(R.drawable.icon_picture)
                    .error(R.drawable.icon_picture).into((ImageView) item.findViewById(R.id.image));
            // By home id, not position: the menu order differs from the ids.
            item.setOnClickListener(v -> openSection(homeModel.getHome_id()));
            menu.addView(item);
        }

        homeList = findViewById(R.id.home_list);
        homeList.setLayoutManager(new LinearLayoutManager(this));
        homeList.setAdapter(new HomeListAdapter(this, MasterMindsApp.getRecentChannels().size() == 0,
                (row, n, movie, series, channel, category) -> {
                    onHomeItemClick(row, n, channel);
                    return null;
                }));
    }

    /**
     * Opens the section of a home id of MasterMindsApp.getHomeModels. Live TV and the guide open
     * the stored categories at once; movies and series are loaded through ConnectingActivity first.
     * 6 (Store) and any unknown id open the store.
     */
    public void openSection(String homeId) {
        Intent intent;
        switch (homeId) {
            case "1":
                intent = new Intent(this, CategoryLiveActivity.class);
                intent.putExtra("is_live", true);
                break;
            case "5":
                intent = new Intent(this, CategoryLiveActivity.class);
                intent.putExtra("is_live", false);
                break;
            case "2":
                intent = new Intent(this, ConnectingActivity.class);
                intent.putExtra("media_type", "movie");
                break;
            case "3":
                intent = new Intent(this, ConnectingActivity.class);
                intent.putExtra("media_type", "series");
                break;
            case "4":
                intent = new Intent(this, SettingsActivity.class);
                break;
            case "0":
                intent = new Intent(this, InfoActivity.class);
                break;
            default:
                intent = new Intent(this, PersonalStoreActivity.class);
                intent.putExtra("mode", "store");
                break;
        }
        startActivity(intent);
    }

    /**
     * A home row click: n is the item index, -1 a click on the row's title bar (opens the row's
     * section), -2 a long press on it (ignored). Rows: 0 recently added movies, 1 recently added
     * series, 2 recent channels, 3 home categories (MasterMindsApp.getHomeCategories order).
     */
    private void onHomeItemClick(int row, int n, Channel channel) {
        if (n == -2) return;
        if (n == -1) {
            openSection(row == 0 ? "2" : row == 1 ? "3" : "1");
            return;
        }
        Intent intent = null;
        switch (row) {
            case 0:
                // Category 1000 of the details screen is this row's list, the 20 most recently
                // added. The details screen takes a movie's position from the preferences, not
                // from an extra as for a series.
                prefHelper.setSharedPreferenceMoviePosition(n);
                intent = new Intent(this, DetailsMovieActivity.class);
                intent.putExtra("category_id", 1000);
                break;
            case 1:
                intent = new Intent(this, DetailsSeriesActivity.class);
                intent.putExtra("category_id", 1000);
                intent.putExtra("series_pos", n);
                break;
            case 2:
                // Saved as the selected channel at its index in MasterMindsApp.getRecentChannels()
                // (this row shows that list reversed) of category position 0, Recently Watched
                // unless that category is hidden, which the live screen then plays and zaps on from.
                prefHelper.setSharedPreferenceSelectedChannel(new SelectedChannel(channel.getUrl(prefHelper.getSharedPreferenceUser()),
                        MasterMindsApp.getRecentChannels().indexOf(channel), 0, channel.getStream_icon(), channel.getStream_id()));
                intent = new Intent(this, ListChannelLiveActivity.class);
                intent.putExtra("category_pos", 0);
                break;
            case 3:
                // Entry 0 (Extra) is the app's settings, entry 4 (Setting) the system settings.
                // The launch intent of entry 1 is null when that app is not installed, and the
                // click then does nothing.
                if (n == 0) {
                    intent = new Intent(this, SettingsActivity.class);
                } else if (n == 1) {
                    intent = getPackageManager().getLaunchIntentForPackage("com.netflix.mediaclient");
                } else if (n == 2) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/"));
                } else if (n == 3) {
                    intent = new Intent(this, PersonalStoreActivity.class);
                    intent.putExtra("mode", "store");
                } else if (n == 4) {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                } else {
                    intent = new Intent(this, InstalledAppActivity.class);
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows the saved zip code and its weather. The watchers of the home screens look a typed zip
     * code up only while none is saved.
     */
    public void bindZip(EditText zipField, TextWatcher watcher) {
        String zip = prefHelper.getSharedPreferenceZipCode();
        zipField.setText(zip);
        zipField.addTextChangedListener(watcher);
        if (!zip.isEmpty()) {
            loadWeather(zip);
        }
    }

    /**
     * Current weather of a zip code into txt_weather, which only the home screens with a zip field
     * have. The zip code is saved only when the answer parses; failures are silent.
     */
    public void loadWeather(String zip) {
        RetroClass.getAPIService(WEATHER_URL).getZipWeather(WEATHER_KEY, zip).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                try {
                    JsonObject weather = JsonParser.parseString(response.body()).getAsJsonObject();
                    JsonObject current = weather.getAsJsonObject("current");
                    ((TextView) findViewById(R.id.txt_weather)).setText(weather.getAsJsonObject("location").get("name").getAsString()
                            + "  " + current.get("temp_c").getAsString() + "°C  "
                            + current.getAsJsonObject("condition").get("text").getAsString());
                    prefHelper.setSharedPreferenceZipCode(zip);
                } catch (Exception e) {
                    // no weather for this zip code
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
            }
        });
    }
}
