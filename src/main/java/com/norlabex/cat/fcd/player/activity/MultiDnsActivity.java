package com.norlabex.cat.fcd.player.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.adapter.UserAdapter;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.model.UserInfoModel;
import com.norlabex.cat.fcd.player.model.UserModel;
import com.norlabex.cat.fcd.player.model.UserResponse;
import com.norlabex.cat.fcd.player.remote.RetroClass;
import com.norlabex.cat.fcd.player.utils.Utils;

import es.dmoral.toasty.Toasty;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Portal list of the first start (opened by A_MainActivity on a phone and by the launcher views):
 * one row per portal (host_urls) of the saved configuration, which must exist. A click logs into
 * the portal with its saved login, or asks for one when none is saved; a long press always asks.
 * After an active login the user, host and credentials are saved and ConnectingActivity loads the
 * portal. No extras.
 */
public class MultiDnsActivity extends AppCompatActivity {
    public SharedPreferenceHelper preferenceHelper;
    public Configuration configuration;
    public List<UserModel> userModels;
    public List<UserInfoModel> userInfoModels;
    public AlertDialog loginDialog;
    public EditText userField, passField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_dns);
        Utils.FullScreenCall(this);

        preferenceHelper = new SharedPreferenceHelper(this);
        configuration = preferenceHelper.getConfiguration();
        userModels = configuration.getUserModels();
        userInfoModels = preferenceHelper.getSharedPreferenceUserInfoModels();
        // Saved logins match portals by index: userInfoModels.get(i) is the login of
        // userModels.get(i). Portals without one get an empty login, saved with the next login.
        while (userInfoModels.size() < userModels.size()) {
            userInfoModels.add(new UserInfoModel());
        }

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new UserAdapter(this, R.layout.row_user, userModels));
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            if (!userInfoModels.get(position).getUsername().isEmpty()) {
                goToLogin(userInfoModels.get(position).getUsername(), userInfoModels.get(position).getPassword(), position);
            } else {
                showUserDlg(position);
            }
        });
        listView.setOnItemLongClickListener((adapterView, view, position, l) -> {
            showUserDlg(position);
            return true;
        });
    }

    private void goToLogin(String username, String password, int position) {
        String url = userModels.get(position).getUrl();
        RetroClass.getAPIService(url).authentication(username, password).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserResponse> call, @NonNull Response<UserResponse> response) {
                // A refused login comes back without a status, an HTTP error without a body; the
                // NullPointerException lands in the catch below, which treats both as refused.
                try {
                    User user = response.body().getUser_info();
                    if (user.getStatus().equalsIgnoreCase("active")) {
                        // host_url first: getUserId below is built from it and the credentials.
                        user.setHost_url(url);
                        preferenceHelper.setSharedPreferenceHostUrl(url);
                        preferenceHelper.setSharedPreferenceUser(user);
                        preferenceHelper.setSharedPreferenceUsername(username);
                        preferenceHelper.setSharedPreferencePassword(password);
                        // favourites and locked categories are kept per user
                        preferenceHelper.setSharedPreferenceUserID(user.getUserId());
                        preferenceHelper.setSharedPreferenceUserVodId(user.getUserId());
                        preferenceHelper.setSharedPreferenceUserSeriesId(user.getUserId());

                        UserInfoModel userInfoModel = new UserInfoModel();
                        userInfoModel.setUsername(username);
                        userInfoModel.setPassword(password);
                        userInfoModel.setUrl(url);
                        userInfoModels.set(position, userInfoModel);
                        preferenceHelper.setSharedPreferenceUserInfoModel(userInfoModels);
                        preferenceHelper.setSharedPreferenceUserPosition(position);
                        // the lists loaded today were another login's: ConnectingActivity loads them anew
                        preferenceHelper.setSharedPreferenceLastLiveDate("");
                        preferenceHelper.setSharedPreferenceLastVodDate("");
                        preferenceHelper.setSharedPreferenceLastSeriesDate("");
                        preferenceHelper.setSharedPreferenceLastEpgDate("");

                        Intent intent = new Intent(MultiDnsActivity.this, ConnectingActivity.class);
                        // Theme 3 loads live, movies and series, then opens its own home; the other
                        // themes load live TV, then open the home for the theme and device.
                        intent.putExtra("media_type", preferenceHelper.getShredPreferenceThemePos() == 3 ? "server" : "live");
                        startActivity(intent);
                        finish();
                        Toasty.success(MultiDnsActivity.this, getString(R.string.authentication_success), Toast.LENGTH_SHORT, true).show();
                    } else {
                        Toasty.error(MultiDnsActivity.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                        showUserDlg(position);
                    }
                } catch (Exception e) {
                    Toasty.error(MultiDnsActivity.this, getString(R.string.authentication_failed), Toast.LENGTH_SHORT, true).show();
                    showUserDlg(position);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserResponse> call, @NonNull Throwable t) {
                Toasty.error(MultiDnsActivity.this, getString(R.string.authentication_error), Toast.LENGTH_SHORT, true).show();
                showUserDlg(position);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showUserDlg(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dlg_user_login, null);
        builder.setView(dialogView);

        dialogView.findViewById(R.id.linAlertCodePin).setBackgroundColor(Color.parseColor(configuration.getBackgroundColor()));
        ((TextView) dialogView.findViewById(R.id.txt_dns)).setText(userModels.get(position).getName());
        userField = dialogView.findViewById(R.id.edit_user);
        userField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        passField = dialogView.findViewById(R.id.edit_pass);
        passField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        userField.setText(userInfoModels.get(position).getUsername());
        passField.setText(userInfoModels.get(position).getPassword());

        dialogView.findViewById(R.id.btnOk).setOnClickListener(v -> {
            if (TextUtils.isEmpty(userField.getText())) {
                Toasty.warning(MultiDnsActivity.this, getString(R.string.enter_user)).show();
            } else if (TextUtils.isEmpty(passField.getText())) {
                Toasty.warning(MultiDnsActivity.this, getString(R.string.enter_pass)).show();
            } else {
                loginDialog.dismiss();
                goToLogin(userField.getText().toString(), passField.getText().toString(), position);
            }
        });
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> loginDialog.dismiss());

        loginDialog = builder.create();
        loginDialog.setCancelable(false);
        loginDialog.show();
    }
}
