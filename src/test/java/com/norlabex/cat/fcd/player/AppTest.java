package com.norlabex.cat.fcd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.User;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stubs.server.StandIns;

/** Runs the stand-ins around a test class; the waits and the login the tests share. */
public abstract class AppTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    /** Idles the main looper (network answers come through it) until the condition holds or the time is up; returns whether it held. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        boolean met;
        for (long end = System.currentTimeMillis() + millis; !(met = condition.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return met;
    }

    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 20000);
    }

    /** As await, and fails when the condition did not hold in 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(await(condition));
    }

    /** The next activity the activity starts, waited for. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Answers the permission request of the Dexter screen that dexterIntent starts: granted, or refused. */
    public static void answerPermissionRequest(Intent dexterIntent, boolean grant) throws InterruptedException {
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, dexterIntent).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(dexter).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Saves the demo user of the portal at hostUrl, as the login does. */
    public static User saveDemoUser(String hostUrl) {
        User user = new User();
        user.setHost_url(hostUrl);
        user.setUsername("demo");
        user.setPassword("demo123");
        new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).setSharedPreferenceUser(user);
        return user;
    }

    /** Saves the customer's configuration (as A_MainActivity does) and the demo user (as the login does). */
    public static SharedPreferenceHelper login() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.setConfiguration(new Gson().fromJson(MasterMindsApp.instance.getIptvclient().getAppResponse("DemoCustomer"), Configuration.class));
        prefs.setSharedPreferenceUserID(saveDemoUser("http://login.portal.example").getUserId());
        return prefs;
    }
}
