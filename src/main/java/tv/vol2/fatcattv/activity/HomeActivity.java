package tv.vol2.fatcattv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.record.RecordedActivity;
import com.norlabex.cat.fcd.player.model.Episode;
import com.norlabex.cat.fcd.player.model.Season;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.vol2.fatcattv.adapter.EpisodeAdapter;
import tv.vol2.fatcattv.adapter.SeriesGridAdapter;
import tv.vol2.fatcattv.adapter.VodGridAdapter;
import tv.vol2.fatcattv.fragment.LiveFragment;
import tv.vol2.fatcattv.fragment.MyFragment;
import tv.vol2.fatcattv.fragment.settings.HideMenuOptionFragment;
import tv.vol2.fatcattv.helper.SharedPreferenceHelper;
import tv.vol2.fatcattv.models.InfoSerie;
import tv.vol2.fatcattv.remote.APIService;
import tv.vol2.fatcattv.utils.Utils;

/**
 * The home of this start, one page per "mode" as the launcher's buttons give it: 0 live, 1 movies,
 * 2 series, 3 recordings, 4 reload, 5 portals (customers), 6 settings.
 */
public class HomeActivity extends AppCompatActivity {
    public SharedPreferenceHelper preferenceHelper;
    public GridView gridView;
    public SeriesGridAdapter seriesGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_home);
        Utils.FullScreenCall(this);
        preferenceHelper = new SharedPreferenceHelper(this);
        gridView = findViewById(R.id.grid_vod);
        int mode = getIntent().getIntExtra("mode", 0);

        // Mode 4 reloads; a new process has lost what Connecting loaded, so it loads again too.
        if (mode == 4 || mode < 3 && !Connecting.isLoaded) {
            Intent connecting = new Intent(this, Connecting.class);
            connecting.putExtra("from_main", true);
            connecting.putExtra("mode", mode == 4 ? 0 : mode);
            startActivity(connecting);
            finish();
            return;
        }
        switch (mode) {
            case 1:
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new VodGridAdapter(this, Connecting.movies));
                break;
            case 2:
                gridView.setVisibility(View.VISIBLE);
                seriesGridAdapter = new SeriesGridAdapter(this, Connecting.series);
                gridView.setAdapter(seriesGridAdapter);
                gridView.setOnItemClickListener((parent, view, position, id) -> showEpisodes(position));
                break;
            case 3:
                startActivity(new Intent(this, RecordedActivity.class));
                finish();
                break;
            case 5:
                Intent dns = new Intent(this, DnsActivity.class);
                dns.putExtra("from_home", true);
                startActivity(dns);
                finish();
                break;
            case 6:
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HideMenuOptionFragment()).commit();
                break;
            default:
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new LiveFragment()).commit();
                break;
        }
    }

    /** The episodes of every season of the series, in the same grid. */
    private void showEpisodes(int position) {
        APIService.getAPIService(preferenceHelper.getSharedPreferenceHostUrl())
                .get_series_info(preferenceHelper.getSharedPreferenceUsername(), preferenceHelper.getSharedPreferencePassword(),
                        Connecting.series.get(position).getSeries_id())
                .enqueue(new Callback<InfoSerie>() {
                    @Override
                    public void onResponse(@NonNull Call<InfoSerie> call, @NonNull Response<InfoSerie> response) {
                        if (response.body() == null) {
                            onFailure(call, new IllegalStateException("no series info"));
                            return;
                        }
                        List<Episode> episodes = new ArrayList<>();
                        for (Season season : response.body().getSeasons()) {
                            episodes.addAll(response.body().getEpisodes().getEpisodesBySaison(season.getSeason_number()));
                        }
                        gridView.setOnItemClickListener(null);
                        gridView.setAdapter(new EpisodeAdapter(HomeActivity.this, episodes));
                    }

                    @Override
                    public void onFailure(@NonNull Call<InfoSerie> call, @NonNull Throwable t) {
                        Toasty.error(HomeActivity.this, getString(R.string.invalid_request), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (fragment instanceof MyFragment && ((MyFragment) fragment).myOnKeyDown(event)) {
            return true;
        }
        // Back from the episodes returns to the series.
        if (keyCode == KeyEvent.KEYCODE_BACK && seriesGridAdapter != null && gridView.getAdapter() instanceof EpisodeAdapter) {
            gridView.setAdapter(seriesGridAdapter);
            gridView.setOnItemClickListener((parent, view, position, id) -> showEpisodes(position));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
