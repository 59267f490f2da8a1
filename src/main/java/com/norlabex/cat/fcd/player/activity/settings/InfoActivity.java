/*
 * Shows the account details for the stored user. On creation it calls the authentication endpoint
 * on the user's host with the stored credentials. A response whose user_info can be read fills the
 * text views from the server's values. A failed call, or any exception while filling the views,
 * falls back to the values stored for the user, and in that case the max-connections field is left
 * blank. getDate turns epoch seconds into display text.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.model.UserResponse;
import com.norlabex.cat.fcd.player.remote.RetroClass;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoActivity extends AppCompatActivity {

    private  User user;
    private TextView usernameText;
    private TextView statusText;
    private TextView expireDateText;
    private TextView maxConnectionsText;
    private TextView createdAtText;
    private TextView messageText;
    private SharedPreferenceHelper sharedPreferenceHelper;
    private Configuration configuration = new Configuration();
    private Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_info);
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(winParams);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration = sharedPreferenceHelper.getConfiguration();
        if (configuration != null) {
            configuration.setupBackgroundActivity(this);

            configuration.setUpIconActivity(this);
        }

        user = sharedPreferenceHelper.getSharedPreferenceUser();

        usernameText = findViewById(R.id.txtUser);
        statusText = findViewById(R.id.txtStatus);
        expireDateText = findViewById(R.id.txtExpireDate);
        createdAtText = findViewById(R.id.txtCreationDate);
        maxConnectionsText = findViewById(R.id.txtMaxConnection);
        messageText = findViewById(R.id.txtMessage);


        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar set just above, so the title is hidden on it
        // and cleared on the toolbar as well.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setSubtitle("");

        getInfo();

    }


    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Maps epoch seconds to text. null gives "unlimited", 0 gives "", and any other value is
     * formatted as MM/dd/yyyy in the device's default time zone. Formatting errors are printed and
     * yield "".
     */
    public static String getDate(Long seconds) {
        String time = "";

        try {
            if (seconds == null) //case unlimited
                return "unlimited";


            // The comparison unboxes the Long; null has already returned above, so this cannot
            // throw.
            if (seconds == 0) //case not set
                return time;

            try {
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                // setTimeInMillis takes milliseconds, so the value is scaled by 1000 as a long.
                // For example, 86400 seconds becomes 86400000 ms, one day after the epoch.
                cal.setTimeInMillis(seconds * 1000L);
                time = DateFormat.format("MM/dd/yyyy", cal).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return time;
        }catch (Exception e){
            e.printStackTrace();

        }
        return time;
    }


    public void getInfo(){
        // The request is enqueued, so the views first show the layout's defaults and are filled
        // only when a callback arrives.
        RetroClass.getAPIService(user.getHost_url()).authentication(user.getUsername(),user.getPassword())
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {

                        try {


                            // A missing body or user_info (an error status) throws here; the catch
                            // then shows the stored user's values, as on a network failure.
                            User userInfo = response.body().getUser_info();

                            usernameText.setText(userInfo.getUsername());
                            statusText.setText(userInfo.getStatus());
                            expireDateText.setText(getDate(userInfo.getExp_date()));
                            createdAtText.setText(getDate(userInfo.getCreated_at()));
                            maxConnectionsText.setText(userInfo.getMax_connections());
                            messageText.setText(Html.fromHtml(userInfo.getMessage()));
                        } catch (Exception e) {

                            e.printStackTrace();
                            // Calling onFailure directly reuses the fallback path. It overwrites
                            // any views already set from the response before the exception.
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        usernameText.setText(user.getUsername());
                        statusText.setText(user.getStatus());
                        expireDateText.setText(getDate(user.getExp_date()));
                        createdAtText.setText(getDate(user.getCreated_at()));
                        // Only this field is blanked in the fallback; messageText keeps whatever
                        // it already showed.
                        maxConnectionsText.setText("");
                    }
                });

    }



}
