/*
 * Fetches the portal data as a strict chain of four requests: live categories, then live channels,
 * then movies, then series. Each request starts only from the previous one's success callback, so
 * the order is fixed and only one request is in flight at a time. Each result is written to a
 * public static list that outlives this activity. Any missing body or network failure along the
 * way ends the chain through onLoadFailed, and no later step runs.
 */
package tv.vol2.fatcattv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.User;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.vol2.fatcattv.apps.Constants;
import tv.vol2.fatcattv.helper.SharedPreferenceHelper;
import tv.vol2.fatcattv.models.CategoryModel;
import tv.vol2.fatcattv.models.EPGChannel;
import tv.vol2.fatcattv.models.MovieModel;
import tv.vol2.fatcattv.models.SeriesModel;
import tv.vol2.fatcattv.remote.APIService;
import tv.vol2.fatcattv.utils.Utils;

/**
 * Loads the saved user's live categories, channels, movies and series from the portal, then opens
 * HomeActivity in the asked mode. Extras: "from_main" (true when started by a launcher, which then
 * takes the server time offset from the saved user) and "mode" (0..6, passed on).
 */
public class Connecting extends AppCompatActivity {
    /**
     * Each successful step replaces its list outright. A reader that runs before any load has
     * finished sees empty lists.
     */
    public static List<EPGChannel> liveChannels = new ArrayList<>();
    public static List<MovieModel> movies = new ArrayList<>();
    public static List<SeriesModel> series = new ArrayList<>();
    /** True once this process has loaded the lists above. */
    public static boolean isLoaded = false;

    /**
     * Set in onCreate before the first request, because every callback of the chain reads them.
     */
    public SharedPreferenceHelper preferenceHelper;
    public APIService apiService;
    public String username, password;
    public int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_connecting);
        Utils.FullScreenCall(this);
        ((TextView) findViewById(R.id.text_connecting_to)).setText(getString(R.string.connecting));

        preferenceHelper = new SharedPreferenceHelper(this);
        // Defaults to 0 when absent and is handed unchanged to HomeActivity at the end of the
        // chain.
        mode = getIntent().getIntExtra("mode", 0);
        User user = preferenceHelper.getSharedPreferenceUser();
        // Without from_main, SEVER_OFFSET keeps whatever value the process last gave it.
        if (getIntent().getBooleanExtra("from_main", false)) {
            MasterMindsApp.SEVER_OFFSET = user.getOffset();
        }
        username = preferenceHelper.getSharedPreferenceUsername();
        password = preferenceHelper.getSharedPreferencePassword();
        // One service, built from the saved host URL, serves all four requests.
        apiService = APIService.getAPIService(preferenceHelper.getSharedPreferenceHostUrl());
        loadLiveCategories();
    }

    private void loadLiveCategories() {
        apiService.get_live_categories(username, password).enqueue(new LoadCallback<List<CategoryModel>>() {
            @Override
            void onLoaded(List<CategoryModel> loaded) {
                // The three fixed entries lead the list; they cannot be hidden.
                List<CategoryModel> categories = new ArrayList<>();
                categories.add(new CategoryModel("1000", "Recently Watched"));
                categories.add(new CategoryModel("2000", "All Channels"));
                categories.add(new CategoryModel("3000", "Favorites"));
                // The portal's categories follow the fixed entries, so the positions of portal
                // categories are shifted by three.
                categories.addAll(loaded);
                preferenceHelper.setSharedPreferenceLiveCategory(categories);
                Constants.getLiveFilter(preferenceHelper.getSharedPreferenceInvisibleLiveCategory());
                loadLiveStreams();
            }
        });
    }

    private void loadLiveStreams() {
        apiService.get_live_streams(username, password).enqueue(new LoadCallback<List<EPGChannel>>() {
            @Override
            void onLoaded(List<EPGChannel> loaded) {
                liveChannels = loaded;
                loadVodStreams();
            }
        });
    }

    private void loadVodStreams() {
        apiService.get_vod_streams(username, password).enqueue(new LoadCallback<List<MovieModel>>() {
            @Override
            void onLoaded(List<MovieModel> loaded) {
                movies = loaded;
                loadSeries();
            }
        });
    }

    private void loadSeries() {
        apiService.get_series(username, password).enqueue(new LoadCallback<List<SeriesModel>>() {
            @Override
            void onLoaded(List<SeriesModel> loaded) {
                series = loaded;
                // Set before HomeActivity starts, so that its not-loaded check passes and it does
                // not send control back here.
                Connecting.isLoaded = true;
                preferenceHelper.setSharedPreferenceIsNewConnected(true);
                Intent intent = new Intent(Connecting.this, HomeActivity.class);
                intent.putExtra("mode", mode);
                startActivity(intent);
                // Closes the loading screen, so Back from HomeActivity does not land on it.
                finish();
            }
        });
    }

    /** A failed or non-list answer (e.g. a refused login) goes back to the portal list. */
    private void onLoadFailed() {
        Toasty.error(this, getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, DnsActivity.class));
        finish();
    }

    /**
     * An inner class, so its callbacks can reach onLoadFailed and the fields of this activity.
     * Retrofit runs these callbacks on the Android main thread, so they may start activities and
     * show toasts.
     */
    private abstract class LoadCallback<T> implements Callback<T> {
        abstract void onLoaded(T body);

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
            // Retrofit gives a null body for a non-2xx answer, so HTTP errors end up in
            // onLoadFailed just like an empty success.
            if (response.body() != null) {
                onLoaded(response.body());
            } else {
                onLoadFailed();
            }
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
            onLoadFailed();
        }
    }
}
