/*
 * Receives a launch from a TV home-screen recommendation and immediately opens the matching
 * screen. SampleTvProvider.decodeVideoId turns the intent's data URI into a number, and a switch
 * maps it to a destination. Numbers 1, 2, 3 and 5 route through ConnectingActivity with a
 * media_type extra. Numbers 0, 4 and 8 open info, settings and installed apps, and 7 opens
 * YouTube. Number 6 opens the personal store without closing this activity.
 */
package com.norlabex.cat.fcd.player.tvhome;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.home.InstalledAppActivity;
import com.norlabex.cat.fcd.player.activity.settings.InfoActivity;
import com.norlabex.cat.fcd.player.activity.settings.PersonalStoreActivity;
import com.norlabex.cat.fcd.player.activity.settings.SettingsActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.User;

import java.util.List;

public class RecommendationReceiverActivity extends AppCompatActivity {

    /**
     * Loaded from shared preferences during onCreate and read only in case 1.
     */
    public User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shown only for the moment before redirecting, or stays on screen when the
        // number matches no case.
        setContentView(R.layout.activity_main);
        Uri data = getIntent().getData();
        String videoId = SampleTvProvider.decodeVideoId(data);
        Log.e("videoId", "" + videoId);
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(this);
        user = sharedPreferenceHelper.getSharedPreferenceUser();
        // Integer.parseInt throws NumberFormatException on a null or non-numeric id, and nothing
        // here catches it.
        switch (Integer.parseInt(videoId)) {
            case 1:
                // Only the live route copies the user's server offset into the app-wide static
                // before connecting.
                if (null != user)
                    MasterMindsApp.SEVER_OFFSET = user.getOffset();
                // ConnectingActivity receives the destination through the media_type extra, here
                // "home_live".
                Intent intent = new Intent(RecommendationReceiverActivity.this, ConnectingActivity.class);
                intent.putExtra("media_type", "home_live");
                startActivity(intent);
                finish();
                break;
            case 2:
                Intent intent_movie = new Intent(RecommendationReceiverActivity.this, ConnectingActivity.class);
                intent_movie.putExtra("media_type", "movie");
                startActivity(intent_movie);
                finish();
                break;
            case 4:
                startActivity(new Intent(RecommendationReceiverActivity.this, SettingsActivity.class));
                finish();
                break;
            case 3:
                Intent intent_series = new Intent(RecommendationReceiverActivity.this, ConnectingActivity.class);
                intent_series.putExtra("media_type", "series");
                startActivity(intent_series);
                finish();
                break;
            case 5:
                Intent intent_epg = new Intent(RecommendationReceiverActivity.this, ConnectingActivity.class);
                intent_epg.putExtra("media_type", "epg");
                startActivity(intent_epg);
                finish();
                break;
            case 8:
                startActivity(new Intent(RecommendationReceiverActivity.this, InstalledAppActivity.class));
                finish();
                break;
            case 7:
                goToBrowser();
                break;
            case 0:
                Intent intent_info = new Intent(RecommendationReceiverActivity.this, InfoActivity.class);
                startActivity(intent_info);
                finish();
                break;
            // This branch does not call finish(), so pressing back from the store returns to this
            // activity.
            case 6:
                Intent intent_store = new Intent(RecommendationReceiverActivity.this, PersonalStoreActivity.class);
                intent_store.putExtra("mode", "store");
                startActivity(intent_store);
                break;
            // Unknown numbers start nothing, and the activity stays open.
            default:
                break;
        }
    }

    /**
     * Targets YouTube's PlayerActivity explicitly. queryIntentActivities returns an empty list
     * when that component is absent, and the code then switches to an implicit view intent that
     * the system resolves. If nothing can handle the URL, startActivity throws
     * ActivityNotFoundException.
     */
    private void goToBrowser() {
        String url = "https://www.youtube.com/";
        Intent youTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        youTubeIntent.setComponent(new ComponentName("com.google.android.youtube", "com.google.android.youtube.PlayerActivity"));
        List<ResolveInfo> activities = this.getPackageManager().queryIntentActivities(youTubeIntent, 0);
        // fall back to a plain view intent when the YouTube app is not installed
        if (activities.size() <= 0)
            youTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(youTubeIntent);
        finish();
    }

    /**
     * Starts the package's launch intent, and an ActivityNotFoundException is caught and ignored.
     */
    private void externalNetFlixplayer(String packageName) {
        try {
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (ActivityNotFoundException anfe) {

        }

    }
}
