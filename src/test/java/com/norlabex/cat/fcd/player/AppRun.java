/*
 * Walks both launcher entries through their screens and saves each screen as a picture. Each test
 * opens the first activity itself. It then follows every activity the previous screen starts
 * through next, which polls the shadow for a started intent and hands it to open. open runs the
 * full lifecycle and passes the window to save. save idles the main looper in real time for about
 * two seconds, draws the decor view into a bitmap and writes it as a PNG whose prefix comes from
 * the static shot counter. Dialogs go through the same save, by passing their own window's decor
 * view.
 */
package com.norlabex.cat.fcd.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norlabex.cat.fcd.player.activity.MultiDnsActivity;
import com.norlabex.cat.fcd.player.activity.settings.SettingsActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import tv.vol2.fatcattv.TV_MainActivity;
import tv.vol2.fatcattv.activity.DnsActivity;
import tv.vol2.fatcattv.activity.HomeActivity;

/**
 * Runs the app as its users start it, from the launcher screen, against the stand-ins, and saves a picture of each
 * screen it reaches into target/screens (README: "Start the app"). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class AppRun extends AppTest {
    /**
     * These can be changed with system properties such as -Dcustomer=...; the defaults are the
     * same demo account that AppTest.saveDemoUser writes.
     */
    private static final String CUSTOMER = System.getProperty("customer", "DemoCustomer");
    private static final String USER = System.getProperty("user", "demo");
    private static final String PASSWORD = System.getProperty("password", "demo123");
    /**
     * Incremented before each file name is formed, so the first picture is "01-..." and the names
     * sort in the order they were saved.
     */
    private static int shot;

    /** Idles the main looper until the activity starts the next screen, and opens that screen. */
    private Activity next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call only sees a start
        // not yet handled; the 20 ms sleep lets answers from other threads be posted to the looper
        // between rounds.
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 30000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        // Failing here names the screen that got stuck, instead of a NullPointerException on the
        // intent below.
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        // The class comes from the intent's explicit component, and the same intent, extras
        // included, is given to the new activity, so it starts as if the system had launched it.
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private Activity open(Class<? extends Activity> cls, Intent intent) throws Exception {
        // setup() runs create, start, resume and makes the activity visible, so the decor view is
        // laid out and has a size before save draws it.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        return activity;
    }

    private void save(View view, String name) throws Exception {
        // the images come from the stand-ins on other threads: two seconds for them to arrive and fade in
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // The bitmap is as large as the view's laid-out size; createBitmap rejects a width or
        // height of zero, so the view must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, the third picture taken of a MultiDnsActivity becomes
        // "03-MultiDnsActivity.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    @Test
    public void firstStart() throws Exception {
        // Picasso is set up through its content provider, which is registered here before the
        // first screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Granted before the first screen opens, so any permission check the screens make finds
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        A_MainActivity main = (A_MainActivity) open(A_MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), A_MainActivity.class));
        // The dialog is read from a field of A_MainActivity, so it must already be showing once
        // setup has returned.
        save(main.customerDialog.getWindow().getDecorView(), "customer-dialog");
        main.customerInput.setText(CUSTOMER);
        main.customerDialog.findViewById(R.id.btnOk).performClick();
        // Five seconds of looper time let the posted answer and delayed callbacks run before next
        // starts polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The cast fixes the expected path: if the customer code leads anywhere else, this throws
        // ClassCastException.
        MultiDnsActivity dns = (MultiDnsActivity) next(main);
        shadowOf((ListView) dns.findViewById(R.id.listView)).performItemClick(0);
        dns.userField.setText(USER);
        dns.passField.setText(PASSWORD);
        save(dns.loginDialog.getWindow().getDecorView(), "login-dialog");
        dns.loginDialog.findViewById(R.id.btnOk).performClick();
        // The login starts one screen, and that screen starts the home; only the home is kept, for
        // its menu.
        Activity home = next(next(dns));
        ViewGroup menu = home.findViewById(R.id.home_menu);
        Activity settings = null;
        // Each menu entry is clicked in turn. Entries that start nothing are skipped. A
        // ConnectingActivity is followed one more step, so the screen it loads is saved too. If no
        // SettingsActivity is opened, settings stays null and the grid lookup below throws.
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).performClick();
            Intent section = shadowOf(home).getNextStartedActivity();
            if (section == null) continue;
            Activity opened = open(Class.forName(section.getComponent().getClassName()).asSubclass(Activity.class), section);
            if (opened.getClass().getSimpleName().equals("ConnectingActivity")) next(opened);
            if (opened instanceof SettingsActivity) settings = opened;
        }
        // from the settings grid: parental control, then four screens and the menu of the first
        GridView options = settings.findViewById(R.id.rvCategory);
        shadowOf(options).performItemClick(1);
        // The section started by the first click is opened and saved; the settings activity stays,
        // so its grid is clicked again.
        next(settings);
        shadowOf(options).performItemClick(3);
        // getLatestDialog returns the dialog shown last, so the click above must show this
        // AlertDialog at once.
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(count.getListView()).performItemClick(2);
        // Only the positive button makes settings start its next screen; the list click alone just
        // selects.
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity multi = next(settings);
        multi.findViewById(R.id.lay1).performClick();
        // The click shows a DialogFragment through a fragment transaction; idling lets it commit
        // so findFragmentByTag finds it under "fragent_tag".
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment tileMenu = (DialogFragment) ((FragmentActivity) multi).getSupportFragmentManager().findFragmentByTag("fragent_tag");
        save(tileMenu.getDialog().getWindow().getDecorView(), "multi-screen-menu");
    }

    /** The second launcher entry: customer code, portal login, loading, then the home in live, movie, series and settings mode. */
    @Test
    public void secondStart() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Same path as firstStart, through TV_MainActivity and DnsActivity, whose entries are in a
        // GridView rather than a ListView.
        TV_MainActivity main = (TV_MainActivity) open(TV_MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), TV_MainActivity.class));
        save(main.customerDialog.getWindow().getDecorView(), "tv-customer-dialog");
        main.customerInput.setText(CUSTOMER);
        main.customerDialog.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        DnsActivity dns = (DnsActivity) next(main);
        shadowOf((GridView) dns.findViewById(R.id.gridView)).performItemClick(0);
        dns.userField.setText(USER);
        dns.passField.setText(PASSWORD);
        save(dns.loginDialog.getWindow().getDecorView(), "tv-login-dialog");
        dns.loginDialog.findViewById(R.id.btnOk).performClick();
        // Both screens after the login are opened and saved; neither is kept.
        next(next(dns));
        // HomeActivity is opened directly with each "mode" extra rather than through menu clicks;
        // the pictures share the class name and differ only in the counter prefix.
        for (int mode : new int[]{1, 2, 6}) {
            open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("mode", mode));
        }
    }
}
