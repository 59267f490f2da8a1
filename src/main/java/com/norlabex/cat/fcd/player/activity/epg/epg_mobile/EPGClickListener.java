/*
 * Callback contract for EPG grid interactions: taps on a channel or an event, event selection,
 * long presses on a row position, and the reset button.
 */
package com.norlabex.cat.fcd.player.activity.epg.epg_mobile;

import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;
import com.norlabex.cat.fcd.player.model.Channel;

public interface EPGClickListener {
    void onChannelClicked(int position, Channel channel);

    void onEventClicked(int position, int eventIndex, EPGEvent event);

    void onEventSelected(int position, int eventIndex, EPGEvent event);

    void onLongClicked(int position);

    void onResetButtonClicked();
}
