/*
 * Shows the movie categories in a grid and opens the movie list for a tapped category. If that
 * category's id is among the stored protected ids, a PIN must be entered first. The adapter
 * receives the movie list and the number of favourites, and on every resume after the first the
 * number is read again. The refresh button clears the stored last VOD date, starts the connecting
 * screen with media type "movie", and closes this screen.
 */
package com.norlabex.cat.fcd.player.activity.movie;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.adapter.CategoryMovieAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.VodCategory;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class MovieCategoriesActivity extends AppCompatActivity {

    public Configuration configuration = new Configuration();
    public List vodCategories = new ArrayList<>();
    public List favMovies = new ArrayList<>();
    public List movies = new ArrayList<>();
    public GridView categoryGrid;
    public CategoryMovieAdapter categoryAdapter;

    /**
     * Category ids that need the PIN; they are matched against the getCategory_id of the tapped
     * category.
     */
    public List pinProtectedCategoryIds = new ArrayList<>();

    public EditText pinEditText;
    public String pinCode = "";
    public Button cancelButton;
    public AlertDialog pinDialog;
    public SharedPreferenceHelper sharedPreferenceHelper;

    public boolean firstResume = true;
    /**
     * Colour used to tint the PIN dialog; a fixed colour is used when no configuration is stored.
     */
    public String backgroundColor = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_movie_categories);

        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(winParams);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration = sharedPreferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
            backgroundColor = configuration.getBackgroundColor();
        } else {
            backgroundColor = "#440000";
        }
        categoryGrid = findViewById(R.id.rvCategoryMovie);
        sharedPreferenceHelper.getSharedPreferenceUser();
        pinProtectedCategoryIds = sharedPreferenceHelper.getSharedPreferenceVodXXX();
        vodCategories = MasterMindsApp.getVodCategories();
        movies = MasterMindsApp.getMovies();
        favMovies = MasterMindsApp.getFavMovies();
        categoryAdapter = new CategoryMovieAdapter(this, R.layout.row_category_movie, vodCategories);
        categoryAdapter.setMovies(movies, favMovies.size());
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener((adapterView, view, position, l) -> {
            Intent intent = new Intent(MovieCategoriesActivity.this, ListMoviesActivity.class);
            // Passes the grid position, not the category id, so the next screen must index the
            // same category list.
            intent.putExtra("category_pos", position);
            if (pinProtectedCategoryIds.contains(((VodCategory) vodCategories.get(position)).getCategory_id())) {
                showAlertPinCodeAuthentication(intent);
            } else {
                startActivity(intent);
            }
        });

        Button btnRefresh = findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(view -> {
            sharedPreferenceHelper.setSharedPreferenceLastVodDate("");
            Intent intent = new Intent(MovieCategoriesActivity.this, ConnectingActivity.class);
            intent.putExtra("media_type", "movie");
            startActivity(intent);
            // finish closes this screen once the connecting screen has started, so it is not left
            // in the back stack.
            finish();
        });
        categoryGrid.requestFocus();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // Only the favourites count is refreshed; the movies list is the one read in onCreate.
            favMovies = MasterMindsApp.getFavMovies();
            categoryAdapter.setMovies(movies, favMovies.size());
        }
    }

    /**
     * The stored PIN is re-read each time the dialog opens and is compared case-insensitively.
     * Empty input shows a warning, and a wrong PIN shows an error but keeps the dialog open.
     * Because the dialog cannot be cancelled, it closes only through Cancel or a correct PIN, and
     * only a correct PIN starts the intent.
     */
    private void showAlertPinCodeAuthentication(Intent intent) {

        pinCode = sharedPreferenceHelper.getSharedPreferencePinCode();
        AlertDialog.Builder builder = new AlertDialog.Builder(MovieCategoriesActivity.this);
        View view = getLayoutInflater().inflate(R.layout.alert_pin_code_authentification, null);
        builder.setView(view);
        View linAlertCode = view.findViewById(R.id.linAlertCodePin);
        pinEditText = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linAlertCode, view, R.id.edtPin);
        // mutate gives this field its own drawable, so the grey tint does not spread to other
        // views that share the same background.
        pinEditText.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        cancelButton = view.findViewById(R.id.btnCancel);
        Button saveButton = view.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(pinEditText.getText())) {
                Toasty.warning(MovieCategoriesActivity.this, getString(R.string.enter_code)).show();
            } else {
                if (pinCode.equalsIgnoreCase(pinEditText.getText().toString())) {
                    pinDialog.dismiss();
                    startActivity(intent);
                } else {
                    Toasty.error(MovieCategoriesActivity.this, getString(R.string.error_code)).show();
                }
            }
        });
        // The listeners refer to pinDialog, which is assigned just below; this works because
        // clicks can only happen after show.
        cancelButton.setOnClickListener(v -> pinDialog.dismiss());
        pinDialog = builder.create();
        pinDialog.setCancelable(false);
        pinDialog.show();
    }
}
