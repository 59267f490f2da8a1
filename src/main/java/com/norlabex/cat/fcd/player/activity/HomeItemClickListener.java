package com.norlabex.cat.fcd.player.activity;

import android.view.View;

import com.zalvilor.tv.fatcatlauncher.adapter.FavoriteLiveAdapter;

/**
 * Click on an item of a home row; the id tells which row's adapter gets it (4: favourite channels).
 */
public class HomeItemClickListener implements View.OnClickListener {
    public final int position;
    public final int id;
    public final Object target;

    public HomeItemClickListener(int position, int id, Object target) {
        this.position = position;
        this.id = id;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 4:
                FavoriteLiveAdapter.onItemClicked((FavoriteLiveAdapter) target, position, view);
                break;
        }
    }
}
