/*
 * Shows a grid of four parental-control entries and puts the screen behind a PIN dialog that opens
 * as soon as the activity is created. onCreate loads the stored PIN and configuration, fills the
 * grid from getCategories, then opens either the set-PIN dialog or the verify-PIN dialog. Both
 * dialogs are non-cancelable, and their Cancel button closes the activity. Tapping one of the
 * first three entries opens ParentalCategoryActivity with a mode extra, and the fourth opens the
 * change-PIN dialog. The dialogs share the pinCode, dialog and EditText fields; each show method
 * rebinds them to its own newly inflated views before the save handlers read them.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.SettingsAdapter;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Category;
import com.norlabex.cat.fcd.player.model.Configuration;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class ParentalControlActivity extends AppCompatActivity {


    public SharedPreferenceHelper preferences;
    public Configuration configuration = new Configuration();
    public final ArrayList<Category> categories = new ArrayList<>();
    /**
     * PIN currently in force. It is reloaded from preferences in onCreate and before the verify
     * and change dialogs, and replaced after a successful save.
     */
    public String pinCode = "";
    public GridView rvCategory;
    /**
     * Holds whichever PIN dialog was shown last. The save and cancel handlers dismiss through this
     * field; it is assigned by create() before show(), so it is set before any button can be
     * clicked.
     */
    public AlertDialog dialog;
    public Button cancelButton;
    /**
     * Every show method rebinds this to its dialog's new-PIN or entered-PIN field, and
     * verifyEnteredPin and updatePin read whatever was bound last.
     */
    public EditText pinInput;
    public EditText confirmPinInput;
    public EditText oldPinInput;
    public String backgroundColor = "";

    /**
     * Positions follow the order in which getCategories adds entries. Positions 0 live, 1 movie
     * and 2 serie each launch ParentalCategoryActivity with that string as the mode extra.
     * Position 3, change PIN, opens the update dialog instead, and any other position does
     * nothing.
     */
    private void selectCategory(AdapterView<?> parent, View clickedView, int position, long id) {

        Intent intent = new Intent(this, ParentalCategoryActivity.class);

        switch (position) {

            case 0:
                intent.putExtra("mode", "live");
                startActivity(intent);
                break;
            case 1:
                intent.putExtra("mode", "movie");
                startActivity(intent);
                break;
            case 2:
                intent.putExtra("mode", "serie");
                startActivity(intent);
                break;

            case 3:
               showAlertPinCodeUpdate();
        }
    }

    /**
     * Builds the first-time PIN dialog with an entry field and a confirmation field. Saving needs
     * both fields filled and equal when case is ignored; it then stores the PIN in preferences and
     * in pinCode.
     */
    public void showAlertPinCode() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_pin_code, null);
        dialogBuilder.setView(dialogView);

        View linearLayout=dialogView.findViewById(R.id.linAlertCodePin);
        // The helper applies backgroundColor to the container and returns the view with the given
        // id, which is cast to the first PIN field.
        pinInput = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linearLayout, dialogView, R.id.edtPin1);
        // mutate() gives this field its own background drawable, so the grey tint does not spread
        // to other views that share the same drawable.
        pinInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        confirmPinInput = dialogView.findViewById(R.id.edtPin2);
        confirmPinInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        cancelButton = dialogView.findViewById(R.id.btnCancel);
        Button saveButton = dialogView.findViewById(R.id.btnSave);

        saveButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(pinInput.getText()))
                Toasty.warning(ParentalControlActivity.this, getString(R.string.enter_code)).show();
            else if (TextUtils.isEmpty(confirmPinInput.getText()))
                Toasty.warning(ParentalControlActivity.this, getString(R.string.confirm_code)).show();
            else if (!confirmPinInput.getText().toString().equalsIgnoreCase(pinInput.getText().toString())) {
                Toasty.warning(ParentalControlActivity.this, getString(R.string.code_identical)).show();

            } else {

                // The PIN is written to preferences before the in-memory copy is updated, so the
                // verify dialog, which rereads preferences, sees the same value.
                preferences.setSharedPreferencePinCode(pinInput.getText().toString());
                pinCode = pinInput.getText().toString();
                dialog.dismiss();
            }
        });

        // Cancel closes the whole activity as well as the dialog, so the grid cannot be used
        // without a PIN being set.
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog = dialogBuilder.create();
        // Not cancelable, so back or an outside touch cannot dismiss it; only Save with valid
        // input or Cancel closes it.
        dialog.setCancelable(false);
        dialog.show();


    }

    private void dismissAndFinish(View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Compares the typed PIN with pinCode, ignoring case; for example "abc" matches a stored
     * "ABC". Only a match dismisses the dialog; empty or wrong input leaves it open and shows a
     * warning or error toast.
     */
    private void verifyEnteredPin(View view) {

        if (TextUtils.isEmpty(pinInput.getText()))
            Toasty.warning(ParentalControlActivity.this, getString(R.string.enter_code)).show();
        else if (!pinCode.equalsIgnoreCase(pinInput.getText().toString())) {
            Toasty.error(ParentalControlActivity.this, getString(R.string.error_code)).show();

        } else {
            dialog.dismiss();
        }

    }

    /**
     * Checks run in a fixed order. The old PIN must equal pinCode, then the new PIN and its
     * confirmation must both be non-empty and equal when case is ignored. The first failed check
     * shows its toast and stops; only when all pass is the new PIN saved and the dialog closed.
     */
    private void updatePin(View view) {
        if (!pinCode.equalsIgnoreCase(oldPinInput.getText().toString())) {
            Toasty.error(ParentalControlActivity.this, getString(R.string.error_code)).show();
        } else if (TextUtils.isEmpty(pinInput.getText())) {
            Toasty.warning(ParentalControlActivity.this, getString(R.string.enter_code)).show();
        } else if (TextUtils.isEmpty(confirmPinInput.getText())) {
            Toasty.warning(ParentalControlActivity.this, getString(R.string.confirm_code)).show();
        } else if (!confirmPinInput.getText().toString().equalsIgnoreCase(pinInput.getText().toString())) {
            Toasty.warning(ParentalControlActivity.this, getString(R.string.code_identical)).show();

        } else {

            preferences.setSharedPreferencePinCode(pinInput.getText().toString());
            pinCode = pinInput.getText().toString();
            dialog.dismiss();
        }
    }

    /**
     * Rereads pinCode from preferences so that verification uses the stored value, then shows a
     * one-field dialog whose Save runs verifyEnteredPin and whose Cancel leaves the activity.
     */
    private void showAlertPinCodeAuthentification() {
        pinCode = preferences.getSharedPreferencePinCode();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_pin_code_authentification, null);
        dialogBuilder.setView(dialogView);

        View linearLayout=dialogView.findViewById(R.id.linAlertCodePin);
        pinInput = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linearLayout, dialogView, R.id.edtPin);
        pinInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);


        cancelButton = dialogView.findViewById(R.id.btnCancel);
        Button saveButton = dialogView.findViewById(R.id.btnSave);

        saveButton.setOnClickListener(this::verifyEnteredPin);
        cancelButton.setOnClickListener(this::dismissAndFinish);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Rebinds oldPinInput, pinInput and confirmPinInput to this layout before wiring Save to
     * updatePin, which reads all three.
     */
    public void showAlertPinCodeUpdate() {
        pinCode = preferences.getSharedPreferencePinCode();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
         @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.alert_pin_code_update, null);
        dialogBuilder.setView(dialogView);

        View linearLayout=dialogView.findViewById(R.id.linAlertCodePin);
        oldPinInput = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linearLayout, dialogView, R.id.edtPin0);

        pinInput = (EditText) LayoutInflaterHelper.setBackgroundColorAndFindView(backgroundColor, linearLayout, dialogView, R.id.edtPin1);
        pinInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        confirmPinInput = dialogView.findViewById(R.id.edtPin2);
        confirmPinInput.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);

        cancelButton = dialogView.findViewById(R.id.btnCancel);
        Button saveButton = dialogView.findViewById(R.id.btnSave);

        saveButton.setOnClickListener(this::updatePin);
        cancelButton.setOnClickListener(this::dismissAndFinish);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();


    }

    /**
     * Appends the four entries to the shared categories field, which is not cleared first, in the
     * order that selectCategory's positions depend on. Image URLs come from the configuration's
     * icons only when a configuration exists; the drawable icons are always set.
     */
    public ArrayList<Category> getCategories() {
        Category live = new Category();
        live.setName(getString(R.string.category_live));
        if (configuration != null) {
            live.setImage(configuration.getIcons().getLive());
        }
        live.setIcon(R.drawable.tvlive);

        categories.add(live);


        Category movie = new Category();
        movie.setName(getString(R.string.category_movie));
        if (configuration != null) {
            movie.setImage(configuration.getIcons().getMovie());
        }
        movie.setIcon(R.drawable.movies);

        categories.add(movie);

        Category serie = new Category();
        serie.setName(getString(R.string.category_serie));
        if (configuration != null) {
            serie.setImage(configuration.getIcons().getSeries());
        }
        serie.setIcon(R.drawable.series);

        categories.add(serie);

        // The change-PIN entry has an empty image and depends on its drawable alone.
        Category play = new Category();
        play.setName(getString(R.string.change_pin));
        play.setImage("");
        play.setIcon(R.drawable.icon_key);

        categories.add(play);

        return categories;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_parental_control);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Keeps the display on while this screen is open by adding the flag to the current window
        // attributes.
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);

        preferences = new SharedPreferenceHelper(this);

        configuration = preferences.getConfiguration();

        // Without a configuration, background and icon setup are skipped and the dialogs fall back
        // to a fixed colour.
        if(configuration!=null){
            configuration.setupBackgroundActivity(this);
            configuration.setUpIconActivity(this);
            backgroundColor=configuration.getBackgroundColor();
        }else {
            backgroundColor= "#440000";

        }


        preferences.getSharedPreferenceUser();


        // This must be loaded before the branch below chooses which dialog to show.
        pinCode = preferences.getSharedPreferencePinCode();

        rvCategory = findViewById(R.id.rvCategory);
        // The adapter receives the list that getCategories fills, so grid positions 0 to 3 match
        // the cases in selectCategory.
        SettingsAdapter settingsAdapter = new SettingsAdapter(this, R.layout.row_settings, getCategories());

        rvCategory.setAdapter(settingsAdapter);

        // A stored PIN equal to "0000", compared ignoring case, opens the set-PIN dialog; any
        // other value opens the verify dialog.
        if (pinCode.equalsIgnoreCase("0000"))
            showAlertPinCode();
        else
            showAlertPinCodeAuthentification();

        rvCategory.setOnItemClickListener((parent, view, position, id) -> selectCategory(parent, view, position, id));
    }


    @Override
    public final void onResume() {
        super.onResume();

    }

}
