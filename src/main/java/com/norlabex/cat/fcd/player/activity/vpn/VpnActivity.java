/*
 * Screen for starting and stopping an SSL VPN session with a host, a user name and a password.
 * onCreate loads saved values into the fields. onResume creates a fresh connector whose updates
 * come back through onVpnUpdate into updateUI, and onPause unbinds it. A connect click saves the
 * fields and a new UUID to preferences, asks the system for VPN permission, and once permission is
 * granted starts OpenVpnService with those values as extras. The button's label doubles as state:
 * updateUI rewrites it from the service's connection state, and the click handler reads it to
 * choose between connect and disconnect.
 */
package com.norlabex.cat.fcd.player.activity.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.fastconnect.api.VpnConstant;
import com.norlabex.cat.fcd.player.fastconnect.core.OpenVpnService;
import com.norlabex.cat.fcd.player.fastconnect.core.VPNConnector;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;

import java.util.UUID;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ErrorReporter;

public class VpnActivity extends AppCompatActivity{
    private TextView mStatusText;
    private EditText mUserName, mPassword , mVpnAddress;
    private Button mConnectButton;
    private SharedPreferences mPrefs;
    private int mConnectionState;
    private VPNConnector  mConn;
    private String mUUID;
    private boolean isConnected = false;
    /**
     * Replaced in onCreate by the stored configuration, which may be null; initData falls back to
     * preferences in that case.
     */
    public Configuration configuration = new Configuration();
    private ImageView logo;
    private SharedPreferenceHelper sharedPreferenceHelper;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Both policies detect every violation type and only log it, so disk or network work on
        // the main thread shows up in the log without stopping the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .penaltyLog()
                .detectAll()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .penaltyLog()
                .detectAll()
                .build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mStatusText = findViewById(R.id.tv_status);

        mVpnAddress = findViewById(R.id.address);
        mUserName = findViewById(R.id.username);
        mPassword = findViewById(R.id.password);
        mConnectButton = findViewById(R.id.btn_connect);
        // Default preferences hold the saved address, user name, password and session UUID;
        // handleConnectClick writes them and initData reads them back.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mPassword.setLongClickable(false);
        logo = findViewById(R.id.logo);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        configuration = sharedPreferenceHelper.getConfiguration();
        if(configuration != null) {
            configuration.setUpIconActivity(this);
        }
        initData();
        mConnectButton.setOnClickListener(view -> onConnectClick(this, view));
    }
    /**
     * The VPN address comes from the stored configuration when one exists, otherwise from the last
     * saved value. User name and password always come from preferences and default to empty text.
     */
    private void initData() {
        if(configuration != null)
            mVpnAddress.setText(configuration.getVpn_host());
        else
            mVpnAddress.setText(mPrefs.getString(VpnConstant.address, ""));
        mUserName.setText(mPrefs.getString(VpnConstant.username, ""));
        mPassword.setText(mPrefs.getString(VpnConstant.password, ""));
    }

    /**
     * Static entry point for the connect button's click listener. It lets the click path reach the private handler.
     */
    public static void onConnectClick(VpnActivity activity, View view) {
        activity.handleConnectClick(view);
    }

    private void handleConnectClick(View v) {
        // The button label decides the action: while it matches the connect string (ignoring case)
        // a session is started, and any other label stops one.
        if (mConnectButton.getText().toString().equalsIgnoreCase(getString(R.string.connect))) {
            // All three fields must be non-empty; otherwise the click does nothing and no message
            // is shown.
            if (!TextUtils.isEmpty(mVpnAddress.getText())
                    && !TextUtils.isEmpty(mUserName.getText())
                    && !TextUtils.isEmpty(mPassword.getText())) {
                // Each connect gets a fresh UUID, which is saved here and later sent to the
                // service as the app.openconnect.UUID extra.
                mUUID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("service_mUUID", mUUID);
                editor.putString(VpnConstant.address, mVpnAddress.getText().toString());
                editor.putString(VpnConstant.username, mUserName.getText().toString());
                editor.putString(VpnConstant.password, mPassword.getText().toString());
                // apply writes to disk asynchronously. The service does not depend on that write,
                // because it receives the same values as intent extras.
                editor.apply();
                Log.e("vpn_host", mVpnAddress.getText().toString());
                startVPN();
            }
        } else
            stopVPN();
    }

    @Override
    public final void onPause() {
        // mConn is created in onResume, which the lifecycle always runs before onPause, so it is
        // set here. This closes any dialog the service opened through startActiveDialog and then
        // unbinds the connector.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A new connector is built on every resume because onPause unbinds the previous one;
        // stopVPN reads its service field.
        mConn = new ActivityVpnConnector(this, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The permission result is passed on as this activity's own result.
        setResult(resultCode);

        // Reached either from the system consent screen or directly from startVPN when permission
        // already exists. Only RESULT_OK starts the service, which is given the current field
        // values, the session UUID and the SSL type.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getBaseContext(), OpenVpnService.class);
            intent.putExtra("app.openconnect.UUID", mUUID);
            intent.putExtra(VpnConstant.address, mVpnAddress.getText().toString());
            intent.putExtra(VpnConstant.type, "SSL");
            intent.putExtra(VpnConstant.username, mUserName.getText().toString());
            intent.putExtra(VpnConstant.password, mPassword.getText().toString());
            startService(intent);
        }
    }

    /**
     * Switches ACRA's dialog texts to the bad-ROM wording and reports the exception tagged with
     * cause=reportBadRom; both callers finish the activity afterwards.
     */
    private void reportBadRom(final Exception e) {
        ACRAConfiguration conf = ACRA.getConfig();
        conf.setResDialogText(R.string.bad_rom_text);
        conf.setResDialogCommentPrompt(R.string.bad_rom_comment_prompt);
        ACRA.setConfig(conf);

        ErrorReporter err = ACRA.getErrorReporter();
        err.putCustomData("cause", "reportBadRom");
        err.handleException(e);
    }

    private void startVPN() {
        Intent intent;
        try {
            // VpnService.prepare returns null when this app already holds VPN permission, and
            // otherwise an intent for the system consent screen. An exception here is reported and
            // ends the screen.
            intent = VpnService.prepare(this);
        } catch (final Exception e) {
            reportBadRom(e);
            finish();
            return;
        }

        // A non-null intent must go through the consent screen, whose answer arrives in
        // onActivityResult. A null intent means permission exists, so the else branch calls
        // onActivityResult directly with RESULT_OK.
        if (intent != null) {
            try {
                startActivityForResult(intent, 0);
            } catch (final Exception e) {
                reportBadRom(e);
                finish();
            }
        } else
            onActivityResult(0, Activity.RESULT_OK, null);
    }

    private void stopVPN() {
        // In state 6 the service's reconnect screen is opened instead of a stop call; in any other
        // state the tunnel is stopped.
        if(this.mConn.service.getConnectionState() == 6) {
            this.mConn.service.startReconnectActivity(this);
        } else {
            this.mConn.service.stopVPN();
        }
    }

    // Connection states: 4 connecting, 5 connected, 6 disconnected, 7 connect failed
    private void updateUI(OpenVpnService service) {
        int connState = service.getConnectionState();

        // This runs on every update, before any state comparison, so the service always gets the
        // current activity through startActiveDialog.
        service.startActiveDialog(this);
        // mConnectionState starts at 0, so the first update always enters this block; after that
        // it runs only when the state changes. Example: a change from 6 to 4 sets the connected
        // texts here, and the switch below then overwrites them with the connecting texts.
        if (mConnectionState != connState) {
            if (connState == 6) {
                mStatusText.setText(R.string.connection_state_disconnected);
                mConnectButton.setText(R.string.connect);
            } else if (mConnectionState == 6) {
                mStatusText.setText(R.string.connection_state_connected);
                mConnectButton.setText(R.string.disconnect);
            }
            mConnectionState = connState;
        }

        // The switch runs on every update, so for states 4, 5, 6 and 7 its texts override the
        // block above. State 7 changes only the status text and leaves the button and colour as
        // they were.
        switch (connState) {
            case 5:
                mStatusText.setText(getString(R.string.connected));
                mStatusText.setTextColor(getResources().getColor(R.color.color_connected));
                mConnectButton.setText(getString(R.string.disconnect));
                // isConnected limits the success toast to once per connection; only the arrival of
                // state 6 clears it.
                if(!isConnected) {
                    isConnected = true;
                    Toast.makeText(this, getString(R.string.connect_success),Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                mStatusText.setText(getString(R.string.disconnected));
                mStatusText.setTextColor(getResources().getColor(R.color.white));
                mConnectButton.setText(getString(R.string.connect));
                isConnected = false;
                break;
            case 4:
                mStatusText.setText(getString(R.string.connecting));
                mStatusText.setTextColor(getResources().getColor(R.color.color_state));
                mConnectButton.setText(getString(R.string.connecting));
                break;
            case 7:
                mStatusText.setText(getString(R.string.connect_failed));
                break;
            default:
                break;
        }
    }
    /**
     * Static entry point that ActivityVpnConnector uses to reach the private updateUI.
     */
    public static void onVpnUpdate(VpnActivity activity, OpenVpnService service) {
        activity.updateUI(service);
    }
}
