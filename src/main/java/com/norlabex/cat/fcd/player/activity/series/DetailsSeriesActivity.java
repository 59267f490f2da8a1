/*
 * Shows one series, picked from an in-memory list by the "category_id" and "series_pos" intent
 * extras, and fills the text views and cover from that Series as soon as the screen is created. A
 * network request then asks the server for the series' extra info. If that info holds a backdrop,
 * its URL is kept in background_url and drawn behind the details. The Seasons button passes
 * category_id, series_pos and whatever background_url holds at tap time to ListSeasonsActivity,
 * which rebuilds the same list to find the same series. The Trailer button opens the series'
 * trailer id in an outside viewer.
 */
package com.norlabex.cat.fcd.player.activity.series;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsSeriesActivity extends AppCompatActivity {

    TextView txtTitle, txtGenre, txtDescription, txtDate, txtCast;
    ImageView imageView, series_bg;
    Button btnPlay, btnTrailer;
    SharedPreferenceHelper helper;
    User user = new User();
    /**
     * Raw list whose contents depend on the category. It is only read by index, so its order must
     * match the order ListSeasonsActivity builds for the same category_id.
     */
    List listSerie = new ArrayList<>();
    Series series = new Series();
    int category_id = 0;
    int series_pos = 0;
    /**
     * Stays empty until parseSeriesInfo finds a backdrop, so a Seasons tap made before the
     * response arrives passes an empty string on.
     */
    String background_url = "";

    Configuration configuration = new Configuration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_details_series);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR-ing the flag adds keep-screen-on while keeping the fullscreen flag and any others
        // already set on the window.
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(attrs);

        helper = new SharedPreferenceHelper(this);
        configuration = helper.getConfiguration();
        // When no configuration is stored, the activity keeps its layout's own background and
        // icon.
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
        }

        txtTitle = (TextView) findViewById(R.id.txtNameMovie);
        txtGenre = (TextView) findViewById(R.id.txtGenre);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtCast = (TextView) findViewById(R.id.txtCast);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        btnTrailer = (Button) findViewById(R.id.btnTrailer);
        imageView = (ImageView) findViewById(R.id.coverMovie);
        series_bg = (ImageView) findViewById(R.id.series_bg);

        user = helper.getSharedPreferenceUser();
        // Defaults to 0 when the extra is missing, which falls through to the category lookup with
        // id 0.
        category_id = getIntent().getIntExtra("category_id", 0);

        // 1000: the 20 most recently modified series, 3000: favourites, 2000: all series
        if (category_id == 1000) {

            listSerie = MasterMindsApp.getSeries();
            // Sorts newest first: the comparator compares second to first, so a series with a
            // later last_modified value sorts ahead of an earlier one.
            Collections.sort(listSerie, (Comparator<Series>) (first, second) -> second.getLast_modified().compareTo(first.getLast_modified()));

            // subList keeps a view of the first 20 entries. For example, 35 series leave positions
            // 0 to 19, so series_pos must fall in that range.
            if (listSerie.size() > 20)
                listSerie = listSerie.subList(0, 20);

        }

        else if (category_id == 3000) {
            listSerie = MasterMindsApp.getFavSeries();
        }

        else if (category_id == 2000) {
            listSerie = MasterMindsApp.getSeries();
        }
        else {
            listSerie = MasterMindsApp.getSeriesByCategoryId(category_id);
        }


        series_pos = getIntent().getIntExtra("series_pos", 0);
        // series_pos must be a valid index into the list chosen above, or get throws
        // IndexOutOfBoundsException.
        series = (Series) listSerie.get(series_pos);

        txtTitle.setText(series.getName());
        txtGenre.setText(series.getGenre());
        txtDescription.setText(series.getPlot());
        txtDate.setText(series.getReleaseDate());
        txtCast.setText(series.getCast());

        try {
            // Picasso shows img_not_found when the image fails to load; the catch only covers
            // exceptions thrown while building the request.
            Picasso.get().load(series.getCover()).error(R.drawable.img_not_found).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnPlay.setText(getString(R.string.season));
        btnTrailer.setText(getString(R.string.trailer));

        // CLICK LISTENR
        btnPlay.setOnClickListener(view -> openSeasonList(view));

        btnTrailer.setOnClickListener(view -> playTrailer(view));

        // Focus starts on the Seasons button, so a remote's select key acts on it straight away.
        btnPlay.requestFocus();

        // Runs after the views are bound, because the response handler draws into series_bg.
        getSeriesInfo();

    }

    private void getSeriesInfo() {

        RequestQueue queue = Volley.newRequestQueue(this);

        // Builds a GET URL from the stored user's host and login plus this series' id, with each
        // value appended as it is.
        String url = user.getHost_url() + "/player_api.php?action=get_series_info&username=" + user.getUsername() + "&password=" + user.getPassword() + "&series_id=" + series.getSeries_id();

        // The queue serves this one request, so its threads stop once the answer is in.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            queue.stop();
            // Volley delivers responses on the main thread, so parseSeriesInfo can update views
            // directly.
            parseSeriesInfo(response);

        }, error -> {
            // On a network or HTTP error no backdrop is loaded and background_url stays empty.
            queue.stop();
        });

        queue.add(stringRequest);

    }

    /**
     * Expects a JSON object whose "info" holds a "backdrop_path" array; only the first entry of
     * that array is used.
     */
    private void parseSeriesInfo(String responseString) {

        Log.e("responseString", responseString);

        try {
            JSONObject jsonObject = new JSONObject(responseString);

            if (jsonObject.has("info")) {
                JSONObject info = jsonObject.getJSONObject("info");
                if (info.has("backdrop_path")) {

                    try {
                        JSONArray backdrop_path = info.getJSONArray("backdrop_path");
                        // getString(0) throws on an empty array, and the inner catch then leaves
                        // background_url empty. For example, {"info":{"backdrop_path":[]}} gives
                        // "".
                        background_url = backdrop_path.getString(0);

                        // Glide is given the application context, so the load follows the
                        // application's lifecycle rather than this activity's.
                        Glide.with(getApplicationContext())
                                .load(background_url)
                                .into(series_bg);
                    } catch (Exception e) {
                        // If Glide throws after the URL was stored, this clears it, so the seasons
                        // screen gets an empty string instead of a URL that failed here.
                        background_url = "";
                    }

                }

            }


        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void openSeasonList(View view) {
        Intent intent = new Intent(this, ListSeasonsActivity.class);
        intent.putExtra("category_id", category_id);
        // ListSeasonsActivity finds the series again from these two values rather than receiving
        // the Series object itself.
        intent.putExtra("series_pos", series_pos);
        intent.putExtra("background_url", background_url);
        startActivity(intent);
    }

    private void playTrailer(View view) {

        // A null trailer id and an empty one both lead to the same "no trailer" toast.
        if (series.getYoutube_trailer() != null) {
            String youtube_url = series.getYoutube_trailer();
            if (youtube_url != null && !youtube_url.isEmpty())
                watchYoutubeVideo(this, youtube_url);
            else
                Toast.makeText(this, getString(R.string.no_trailer), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, getString(R.string.no_trailer), Toast.LENGTH_LONG).show();

    }

    /**
     * id is appended both to the YouTube app scheme and to a watch URL, so it must be a bare video
     * id, not a full link.
     */
    private void watchYoutubeVideo(Context context, String id) {

        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));

        // Devices whose manufacturer string contains the checked text skip the app intent and open
        // the web URL directly.
        if (Build.MANUFACTURER.toLowerCase().contains("amazon")) {
            context.startActivity(webIntent);
        } else {
            try {
                context.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                // Falls back to the web page when no app handles the app scheme.
                context.startActivity(webIntent);
            }
        }
    }


}
