/*
 * Logs in before each test and empties the Realm LiveCategory table, so a category hidden in one
 * test cannot leak into another test's reload. The open helper checks that an intent targets the
 * expected class before building that activity. openLiveGrid reaches CategoryLiveActivity through
 * a ConnectingActivity with media type "home_live". The tests cover three flows. A theme change
 * whose back press passes through ConnectingActivity with "server" to HomeNewActivity. Hiding live
 * category 1 through ParentalCategoryActivity. A newly saved PIN that must unlock the locked
 * category 4.
 */
package com.norlabex.cat.fcd.player.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.norlabex.cat.fcd.player.AppTest;
import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.home.ConnectingActivity;
import com.norlabex.cat.fcd.player.activity.home.HomeNewActivity;
import com.norlabex.cat.fcd.player.activity.live.CategoryLiveActivity;
import com.norlabex.cat.fcd.player.activity.live.ListChannelLiveActivity;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.LiveCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings theme choice and parental control for the logged-in demo user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest extends AppTest {
    private SharedPreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        // login returns the preference helper the theme test reads back from.
        prefs = login();
        // hidden categories are carried over from the store into each reload
        MasterMindsApp.realm.executeTransaction(r -> r.where(LiveCategory.class).findAll().deleteAllFromRealm());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checking the target class first makes a wrong next screen fail as a plain class
        // mismatch, before any setup runs.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The live category grid as the home opens it: ConnectingActivity loads the store, then the grid. */
    private static CategoryLiveActivity openLiveGrid() throws Exception {
        ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class,
                new Intent().putExtra("media_type", "home_live")).setup().get();
        return open(CategoryLiveActivity.class, nextStarted(connecting));
    }

    private static int position(GridView grid, int categoryId) {
        // Returns the grid position of the category with that id, or -1 when it is absent; the
        // tests use -1 to show that a category was hidden.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((LiveCategory) grid.getAdapter().getItem(i)).getCategory_id() == categoryId) return i;
        }
        return -1;
    }

    @Test
    public void otherThemeOpensItsHomeOnBack() throws Exception {
        // The theme starts at 2, so picking position 3 is a real change.
        prefs.setSharedPreferenceTheme(2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_theme).performClick();
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(themes.getListView()).performItemClick(3);
        themes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive action finish before the saved theme position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getShredPreferenceThemePos());
        // Back after a theme change must start ConnectingActivity with media type "server", and
        // that screen in turn starts HomeNewActivity.
        settings.onBackPressed();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals("server", next.getStringExtra("media_type"));
        assertEquals(HomeNewActivity.class.getName(), nextStarted(open(ConnectingActivity.class, next)).getComponent().getClassName());
    }

    @Test
    public void hiddenLiveCategoryLeavesTheGrid() throws Exception {
        assertTrue(position(openLiveGrid().categoryGrid, 1) >= 0);
        ParentalCategoryActivity parental = Robolectric.buildActivity(ParentalCategoryActivity.class,
                new Intent().putExtra("mode", "live")).setup().get();
        GridView grid = parental.findViewById(R.id.rvCategory);
        // Clicking category 1 in the parental grid hides it. A freshly built CategoryLiveActivity
        // must then lack id 1 and still show id 2.
        shadowOf(grid).performItemClick(position(grid, 1));

        GridView live = Robolectric.buildActivity(CategoryLiveActivity.class).setup().get().categoryGrid;
        assertEquals(-1, position(live, 1));
        assertTrue(position(live, 2) >= 0);
    }

    @Test
    public void newPinIsTheOneTheLiveGridAsksFor() throws Exception {
        ParentalControlActivity control = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        // Both fields hold the same PIN, so saving accepts it and closes the dialog.
        control.pinInput.setText("1234");
        control.confirmPinInput.setText("1234");
        control.dialog.findViewById(R.id.btnSave).performClick();
        assertFalse(control.dialog.isShowing());

        // the loading locks the portal's Adult category
        CategoryLiveActivity live = openLiveGrid();
        // Category 4 asks for a PIN. The wrong one, 0000, shows the error_code toast and starts
        // nothing; the new one, 1234, opens the channel list.
        shadowOf(live.categoryGrid).performItemClick(position(live.categoryGrid, 4));
        assertTrue(live.pinCodeDialog.isShowing());
        live.pinEditText.setText("0000");
        live.pinCodeDialog.findViewById(R.id.btnSave).performClick();
        assertEquals(live.getString(R.string.error_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(live).getNextStartedActivity());

        live.pinEditText.setText("1234");
        live.pinCodeDialog.findViewById(R.id.btnSave).performClick();
        assertEquals(ListChannelLiveActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }
}
