/*
 * Shows the series categories in a grid, using category, series and favourite lists held app-wide
 * by MasterMindsApp. A tapped category opens ListSeriesActivity with its grid position. If the
 * category's id is in the stored locked list, the stored PIN must be entered in a dialog first.
 * The refresh button clears the stored last-series date and hands over to ConnectingActivity. Each
 * resume after the first re-reads the favourites so the adapter's favourite count stays current.
 */
package com.norlabex.cat.fcd.player.activity.series;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.norlabex.cat.fcd.player.adapter.CategorySeriesAdapter;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
import com.norlabex.cat.fcd.player.model.User;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class SeriesCategoriesActivity extends AppCompatActivity {
    private GridView gridView;


    private CategorySeriesAdapter categoryAdapter;
    private List<SeriesCategory> seriesCategories;
    private User user = new User();
    private Configuration configuration = new Configuration();
    private List series = new ArrayList<>();
    private List favSeries = new ArrayList<>();
    private AlertDialog dialog;
    private EditText edtPinCode;
    private Button btnCancel;
    private String mSharedPreferencePinCode = "";
    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * onResume also runs straight after onCreate, which has already given the adapter the
     * favourite count. This flag skips that first call, so only later returns to this screen
     * refresh the count.
     */
    private boolean firstResume = true;
    private String backgroundColor = "";
    // categories that require the PIN code before opening
    List<Integer> lockedCategories = new ArrayList<>();


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_serie_categories);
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
            // Fallback colour when no configuration is stored; the PIN dialog uses backgroundColor
            // to colour its layout.
            backgroundColor = "#440000";
        }

        gridView = findViewById(R.id.rvSerieCategory);
        user = sharedPreferenceHelper.getSharedPreferenceUser();
        lockedCategories = sharedPreferenceHelper.getSharedPreferenceSeriesXXX();

        seriesCategories = MasterMindsApp.getSeriesCategories();
        series = MasterMindsApp.getSeries();
        favSeries = MasterMindsApp.getFavSeries();
        categoryAdapter = new CategorySeriesAdapter(this, R.layout.row_category_movie, seriesCategories);
        gridView.setAdapter(categoryAdapter);
        // The adapter receives the full series list but only the number of favourites, not the
        // favourites themselves.
        categoryAdapter.setSeries(series, favSeries.size());
        gridView.setOnItemClickListener((adapterView, view, position, id) -> {

            Intent intent = new Intent(this, ListSeriesActivity.class);
            // The position works as an index into seriesCategories because the adapter was built
            // from that same list.
            intent.putExtra("category_pos", position);

            // The lock check compares the id of the category at this position with the stored id
            // list, so the lock follows the category id rather than the grid slot.
            if (lockedCategories.contains(seriesCategories.get(position).getCategory_id())) {
                showAlertPinCodeAuthentication(intent);
            } else {
                startActivity(intent);
            }


        });


        Button refreshButton = (Button) this.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(v -> {

            // The last-series date is emptied before ConnectingActivity starts with media_type
            // "series". finish() removes this grid so Back does not return to the old list.
            sharedPreferenceHelper.setSharedPreferenceLastSeriesDate("");
            Intent intent = new Intent(this, ConnectingActivity.class);
            intent.putExtra("media_type", "series");
            startActivity(intent);
            finish();

        });
        gridView.requestFocus();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;
        } else {
            favSeries = MasterMindsApp.getFavSeries();
            categoryAdapter.setSeries(series, favSeries.size());

        }

    }

    private void showAlertPinCodeAuthentication(Intent intent) {

        // The PIN is read each time the dialog opens, so a PIN changed elsewhere takes effect
        // without restarting this screen.
        mSharedPreferencePinCode = sharedPreferenceHelper.getSharedPreferencePinCode();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_pin_code_authentification, null);
        dialogBuilder.setView(dialogView);

        View lnCodePin = dialogView.findViewById(R.id.linAlertCodePin);
        edtPinCode = (EditText) LayoutInflaterHelper.
                setBackgroundColorAndFindView(backgroundColor, lnCodePin, dialogView, R.id.edtPin);
        Drawable edtPinCodeBackground = edtPinCode.getBackground();
        // mutate() gives this EditText its own copy of the drawable state, so the grey tint does
        // not spread to other views that share the same background.
        edtPinCodeBackground.mutate().setColorFilter(getResources().getColor(R.color.grey),
                PorterDuff.Mode.SRC_ATOP);

        this.btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btSave = dialogView.findViewById(R.id.btnSave);
        btSave.setOnClickListener(view -> {
            if (TextUtils.isEmpty(edtPinCode.getText())) {
                Toasty.warning(this, getString(R.string.enter_code)).show();

            } else if (!mSharedPreferencePinCode.equalsIgnoreCase(edtPinCode.getText().toString())) {
                Toasty.error(this, getString(R.string.error_code)).show();


            } else {
                // dialog is assigned below before show(), so it is already set when a click can
                // reach this handler.
                dialog.dismiss();
                startActivity(intent);


            }

        });

        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog = dialogBuilder.create();
        // Since the dialog is not cancelable, it closes only through Cancel or a correct PIN.
        dialog.setCancelable(false);
        dialog.show();
    }

}
