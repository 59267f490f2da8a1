package com.norlabex.cat.fcd.player.activity.epg.epg_mobile;

import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;

/**
 * Interface is for triggering some actions inside EPG logic
 */
public interface EpgKeypadListener {
    void onEpgClicked(EPGEvent event, int channelIndex, int eventIndex);

    void onEpgFirstClicked(EPGEvent currentEvent, int channelIndex, int eventIndex);

    void onEpgSelected(EPGEvent event, int channelIndex, int eventIndex);
}
