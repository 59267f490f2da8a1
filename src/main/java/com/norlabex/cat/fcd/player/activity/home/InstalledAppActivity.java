/*
 * Lists the apps that have a launcher entry in a grid and starts the app whose tile is clicked.
 * apps is filled once in onCreate and shared by the adapter and the click handler, so a grid
 * position indexes it directly.
 */
package com.norlabex.cat.fcd.player.activity.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.adapter.AppAdapter;
import tv.vol2.fatcattv.models.AppList;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps that can be launched, in a grid; a click starts the app.
 */
public class InstalledAppActivity extends AppCompatActivity {
    public final List<AppList> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_app);
        PackageManager pm = getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches only entry activities, so apps without a
        // launcher icon are left out.
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // One entry per matching activity, so an app with two launcher activities appears
            // twice.
            apps.add(new AppList(info.loadLabel(pm).toString(), info.loadIcon(pm), info.activityInfo.packageName));
        }
        GridView grid = findViewById(R.id.grid_apps);
        grid.setAdapter(new AppAdapter(this, apps, false));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = pm.getLaunchIntentForPackage(apps.get(position).getPackage_name());
            // getLaunchIntentForPackage returns null for a package with no launch activity, and
            // then the click does nothing.
            if (intent != null) {
                startActivity(intent);
            }
        });
    }
}
