package com.norlabex.cat.fcd.player.activity.home;

import static com.norlabex.cat.fcd.player.activity.live.LiveTvTest.awaitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.live.ListChannelLiveActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.Series;
import com.zalvilor.tv.fatcatlauncher.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.StandIns;

/** The home screen of each theme after the loading screen, for the logged-in demo user. */
@RunWith(RobolectricTestRunner.class)
public class HomeThemesTest extends AppTest {
    private SharedPreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        prefs = login();
    }

    /** The loading screen as the login starts it for the theme; returns the home it opens. */
    private <T extends MainActivity> T home(int theme, Class<T> cls) throws Exception {
        prefs.setSharedPreferenceTheme(theme);
        Activity connecting = Robolectric.buildActivity(ConnectingActivity.class,
                new Intent().putExtra("media_type", theme == 3 ? "server" : "live")).setup().get();
        Intent next = nextStarted(connecting);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T home = Robolectric.buildActivity(cls, next).setup().get();
        // home menu (Live TV ... Store) and the home categories row (Extra ... Apps)
        assertEquals(7, ((ViewGroup) home.findViewById(R.id.home_menu)).getChildCount());
        RecyclerView.ViewHolder row = home.homeList.findViewHolderForAdapterPosition(3);
        assertEquals(6, ((RecyclerView) row.itemView.findViewById(R.id.items_recyclerview)).getAdapter().getItemCount());
        return home;
    }

    private static String typeZip(MainActivity home, TextView zipField, String zip) throws Exception {
        TextView weather = home.findViewById(R.id.txt_weather);
        StandIns.clearRequests();
        zipField.setText(zip);
        await(() -> StandIns.requests().toString().contains("current.json"), 20000);
        // the answer follows the request at once; an unknown zip code gets no weather
        await(() -> weather.length() > 0, 1000);
        return weather.getText().toString();
    }

    @Test
    public void eachThemeOpensItsHomeWithSliderAndZipWeather() throws Exception {
        HomeSlideActivity slide = home(4, HomeSlideActivity.class);
        RecyclerView pages = (RecyclerView) slide.slider.getChildAt(0);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(slide).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get().findViewById(R.id.webView);
        assertEquals(prefs.getConfiguration().getIcons().getBanner_url(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/1"));

        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        home(1, HomeTVActivity.class);

        MasterMindsApp.setChannelSelected(101, true);
        MasterMindsApp.setChannelSelected(103, true);
        HomeNewActivity home = home(3, HomeNewActivity.class);
        // a click on Sport Arena, first in Recently Viewed (last watched first), plays it
        RecyclerView recents = home.homeList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.items_recyclerview);
        recents.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toLive = shadowOf(home).getNextStartedActivity();
        ListChannelLiveActivity live = Robolectric.buildActivity(ListChannelLiveActivity.class, toLive).setup().get();
        assertEquals("http://login.portal.example/live/demo/demo123/103.ts", live.playerFragment.url);
        // full screen, then channel up: News One follows Sport Arena in Recently Watched
        live.findViewById(R.id.linearTransp).performClick();
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        awaitPlaying(live.playerFragment, "http://login.portal.example/live/demo/demo123/101.ts");
        // the configuration's background picture replaces the layout's black
        waitFor(() -> !(home.findViewById(R.id.fullContainer).getBackground() instanceof ColorDrawable));
        // the series row: a series without a cover shows the placeholder, not the picture its recycled holder had
        RecyclerView seriesRow = home.homeList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.items_recyclerview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> series = seriesRow.getAdapter();
        RecyclerView.ViewHolder holder = series.createViewHolder(seriesRow, series.getItemViewType(0));
        ImageView image = holder.itemView.findViewById(R.id.image);
        TextView name = holder.itemView.findViewById(R.id.name);
        int position = 0;
        do {
            image.setImageResource(R.drawable.movies);
            series.bindViewHolder(holder, position++);
        } while (!name.getText().toString().equals("Wild Coasts"));
        assertEquals(R.drawable.icon_picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        // nor the cover (Harbour Lights) whose load was still pending when the holder was bound to it
        int wildCoasts = position - 1;
        Glide.with(home).pauseRequests();
        series.bindViewHolder(holder, 1 - wildCoasts);
        series.bindViewHolder(holder, wildCoasts);
        Glide.with(home).resumeRequests();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.icon_picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(typeZip(home, home.zipCodeEdit, "10001").startsWith("New York  "));
        assertEquals("10001", prefs.getSharedPreferenceZipCode());
    }

    /** Movies and series loaded after the home opened: their rows show once the home list is refreshed. */
    @Test
    public void emptyRowsShowOnceLoaded() throws Exception {
        MasterMindsApp.realm.executeTransaction(r -> {
            r.where(Movie.class).findAll().deleteAllFromRealm();
            r.where(Series.class).findAll().deleteAllFromRealm();
        });
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        for (String type : new String[] {"movie", "series"}) {
            nextStarted(Robolectric.buildActivity(ConnectingActivity.class, new Intent().putExtra("media_type", type)).setup().get());
        }
        home.homeList.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int row = 0; row < 2; row++) {
            View list = home.homeList.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.items_recyclerview);
            assertEquals(View.VISIBLE, list.getVisibility());
        }
    }

    @Test
    public void unknownZipShowsNoWeatherAndIsNotSaved() throws Exception {
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        assertEquals("", typeZip(home, home.zipCodeEdit, "99999"));
        assertEquals("", prefs.getSharedPreferenceZipCode());
        // still unsaved, so a known zip code typed next is looked up
        assertTrue(typeZip(home, home.zipCodeEdit, "90210").startsWith("Beverly Hills  "));
    }
}
