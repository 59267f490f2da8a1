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
 * Home of the second start, one page per "mode" extra (default 0), the numbers the launcher's
 * buttons pass: 0 live channels, 1 movie grid, 2 series grid, 3 recordings, 4 reload, 5 portal
 * list, 6 settings (which live categories to hide). Any other mode shows the live page. Modes 3
 * and 5 only open their screen and close this one. The live, movie and series pages show the
 * lists in Connecting's static fields.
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

        // Mode 4 reloads and lands on the live page. Modes 0 to 2 need Connecting's lists, which a
        // new process has lost, so they load first too. Connecting sets isLoaded before it starts
        // this activity again, so this does not loop.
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
                // Back in DnsActivity opens this activity again with no mode, so on the live page.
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

    /**
     * Replaces the series in the grid by the episodes of the clicked series, season after season
     * in the portal's season order. Back brings the series back (onKeyDown).
     */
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
                        // Otherwise a click on an episode would open the series at that position.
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
        // A MyFragment page sees the key first. Back from the episodes puts the series grid and
        // its click listener back instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && seriesGridAdapter != null && gridView.getAdapter() instanceof EpisodeAdapter) {
            gridView.setAdapter(seriesGridAdapter);
            gridView.setOnItemClickListener((parent, view, position, id) -> showEpisodes(position));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
