/*
 * Logs in before each test and then checks three settings screens. InfoActivity must show the
 * user's expiry date in MM/dd/yyyy form and the max connection count. PersonalStoreActivity in
 * "store" mode lists two apps and opens the TV launcher entry of one that has no other launcher
 * filter. In "addons" mode, with no saved configuration, it leaves its grid without an adapter.
 * VpnActivity is bound to a directly created OpenVpnService and saves the typed fields when
 * connecting. Its status text follows that service from disconnected to connecting to connected.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.vpn.VpnActivity;
import com.norlabex.cat.fcd.player.fastconnect.api.VpnConstant;
import com.norlabex.cat.fcd.player.fastconnect.core.OpenVpnService;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.PersonalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Account info, personal store and VPN screens for the logged-in demo user. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        login();
    }

    @Test
    public void infoShowsExpiryAndConnectionsOfTheUser() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView expiry = info.findViewById(R.id.txtExpireDate);
        TextView connections = info.findViewById(R.id.txtMaxConnection);
        // The connections text fills in after setup, so its being non-empty is the signal that
        // both fields can be read.
        await(() -> connections.getText().length() > 0);
        // The expected text is produced with the same MM/dd/yyyy pattern in this JVM's default
        // zone, so no literal date string is hard-coded.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date(1893456000000L)), expiry.getText().toString());
        assertEquals("2", connections.getText().toString());
    }

    @Test
    public void storeListsTheConfiguredApps() throws Exception {
        PersonalStoreActivity store = Robolectric.buildActivity(PersonalStoreActivity.class,
                new Intent().putExtra("mode", "store")).setup().get();
        // The adapter is set only once the app list has loaded, so its presence is the wait
        // condition.
        await(() -> store.storeGrid.getAdapter() != null);
        ListAdapter apps = store.storeGrid.getAdapter();
        assertEquals(2, apps.getCount());
        assertEquals("Weather Now", ((PersonalStore) apps.getItem(0)).getName());
        assertEquals("Radio Box", ((PersonalStore) apps.getItem(1)).getName());

        // Weather Now is installed as a TV-only app (no phone launcher entry): a click opens its TV entry
        PackageInfo weather = new PackageInfo();
        weather.packageName = "com.example.weathernow";
        weather.versionCode = 21;
        ShadowPackageManager packages = shadowOf(store.getPackageManager());
        packages.installPackage(weather);
        // The activity gets only a MAIN plus LEANBACK_LAUNCHER filter. The click must therefore
        // resolve this TV entry to start the app.
        ComponentName tvMain = new ComponentName(weather.packageName, weather.packageName + ".TvMain");
        packages.addActivityIfNotPresent(tvMain);
        IntentFilter leanback = new IntentFilter(Intent.ACTION_MAIN);
        leanback.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        packages.addIntentFilterForActivity(tvMain, leanback);
        shadowOf(store.storeGrid).performItemClick(0);
        assertEquals(tvMain, shadowOf(store).getNextStartedActivity().getComponent());

        // with no configuration saved yet, the addons screen opens with an empty list
        new SharedPreferenceHelper(store).setConfiguration(null);
        assertNull(Robolectric.buildActivity(PersonalStoreActivity.class, new Intent().putExtra("mode", "addons")).setup().get().storeGrid.getAdapter());
    }

    @Test
    public void vpnSavesFieldsAndShowsServiceState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly so the test holds the instance. Its binder is registered
        // as what bindService returns for that component, which lets VpnActivity attach to it.
        OpenVpnService service = Robolectric.buildService(OpenVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), service.onBind(null));
        VpnActivity vpn = Robolectric.buildActivity(VpnActivity.class).setup().get();
        // Idling delivers the bind callback before the status text is read.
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
        // The username travels in the start intent, while the address and password are checked in
        // the default shared preferences.
        assertEquals("vpnuser", start.getStringExtra(VpnConstant.username));
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("vpn.example", saved.getString(VpnConstant.address, ""));
        assertEquals("vpnpass", saved.getString(VpnConstant.password, ""));

        // The test hands the start intent to the service itself, because Robolectric records
        // started services without running them. The status turns to connecting at once and to
        // connected after the looper idles.
        service.onStartCommand(start, 0, 1);
        assertEquals(vpn.getString(R.string.connecting), status.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(vpn.getString(R.string.connected), status.getText().toString());

        // A second VpnActivity must read the saved username back into its field.
        VpnActivity again = Robolectric.buildActivity(VpnActivity.class).setup().get();
        assertEquals("vpnuser", ((EditText) again.findViewById(R.id.username)).getText().toString());
    }
}
