package com.norlabex.cat.fcd.player.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.vpn.VpnActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.fastconnect.api.VpnConstant;
import com.norlabex.cat.fcd.player.fastconnect.core.OpenVpnService;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.PersonalStore;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StandIns;

/** Account info, personal store and VPN screens (issue 9, jobs 3, 5, 6) for the logged-in demo user. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        StandIns.stop();
    }

    /** Saves the customer's configuration (as A_MainActivity does) and the demo user (as the login does). */
    static SharedPreferenceHelper login() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setConfiguration(new Gson().fromJson(MasterMindsApp.instance.getIptvclient().getAppResponse("DemoCustomer"), Configuration.class));
        User user = new User();
        user.setHost_url("http://login.portal.example");
        user.setUsername("demo");
        user.setPassword("demo123");
        prefs.setSharedPreferenceUser(user);
        prefs.setSharedPreferenceUserID(user.getUserId());
        return prefs;
    }

    /** Idles the main looper (Retrofit answers come through it) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        login();
    }

    @Test
    public void infoShowsExpiryAndConnectionsOfTheUser() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView expiry = info.findViewById(R.id.txtExpireDate);
        TextView connections = info.findViewById(R.id.txtMaxConnection);
        await(() -> connections.getText().length() > 0);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date(1893456000000L)), expiry.getText().toString());
        assertEquals("2", connections.getText().toString());
    }

    @Test
    public void storeListsTheConfiguredApps() throws Exception {
        PersonalStoreActivity store = Robolectric.buildActivity(PersonalStoreActivity.class,
                new Intent().putExtra("mode", "store")).setup().get();
        await(() -> store.storeGrid.getAdapter() != null);
        ListAdapter apps = store.storeGrid.getAdapter();
        assertEquals(2, apps.getCount());
        assertEquals("Weather Now", ((PersonalStore) apps.getItem(0)).getName());
        assertEquals("Radio Box", ((PersonalStore) apps.getItem(1)).getName());
    }

    @Test
    public void vpnSavesFieldsAndShowsServiceState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpenVpnService service = Robolectric.buildService(OpenVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), service.onBind(null));
        VpnActivity vpn = Robolectric.buildActivity(VpnActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = vpn.findViewById(R.id.tv_status);
        assertEquals(vpn.getString(R.string.disconnected), status.getText().toString());

        ((EditText) vpn.findViewById(R.id.address)).setText("vpn.example");
        ((EditText) vpn.findViewById(R.id.username)).setText("vpnuser");
        ((EditText) vpn.findViewById(R.id.password)).setText("vpnpass");
        vpn.findViewById(R.id.btn_connect).performClick();
        // the user grants the VPN consent
        shadowOf(vpn).receiveResult(shadowOf(vpn).getNextStartedActivity(), Activity.RESULT_OK, null);
        // the last started: binding the connector is recorded as a start too
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent start = started.get(started.size() - 1);
        assertEquals("vpnuser", start.getStringExtra(VpnConstant.username));
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("vpn.example", saved.getString(VpnConstant.address, ""));
        assertEquals("vpnpass", saved.getString(VpnConstant.password, ""));

        service.onStartCommand(start, 0, 1);
        assertEquals(vpn.getString(R.string.connecting), status.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(vpn.getString(R.string.connected), status.getText().toString());

        VpnActivity again = Robolectric.buildActivity(VpnActivity.class).setup().get();
        assertEquals("vpnuser", ((EditText) again.findViewById(R.id.username)).getText().toString());
    }
}
