/*
 * Declares the data source an EPG grid reads from: channel count, the channel and event list for
 * each row position, single events, selection reset and a scroll hook.
 */
package com.norlabex.cat.fcd.player.activity.epg.epg_mobile;

import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;
import com.norlabex.cat.fcd.player.model.Channel;

import java.util.List;

public interface EPGData {
    void cleanSelection();

    Channel getChannel(int position);

    int getChannelCount();

    EPGEvent getEvent(int position, int eventIndex);

    List<EPGEvent> getEvents(int position);

    boolean hasData();

    void onVerticallyScroll(int position);
}
