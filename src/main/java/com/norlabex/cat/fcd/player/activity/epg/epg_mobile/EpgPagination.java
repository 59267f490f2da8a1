/*
 * Callback for downward scrolling in the EPG, given an event index.
 */
package com.norlabex.cat.fcd.player.activity.epg.epg_mobile;

public interface EpgPagination {
    void onScrollDown(int eventIndex);
}
