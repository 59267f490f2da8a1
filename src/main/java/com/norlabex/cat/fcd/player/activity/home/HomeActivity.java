package com.norlabex.cat.fcd.player.activity.home;

import com.norlabex.cat.fcd.player.R;
import com.zalvilor.tv.fatcatlauncher.MainActivity;

/**
 * Home of the first three themes on a phone: the player's menu row, the home menu and the home rows.
 */
public class HomeActivity extends MainActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }
}
