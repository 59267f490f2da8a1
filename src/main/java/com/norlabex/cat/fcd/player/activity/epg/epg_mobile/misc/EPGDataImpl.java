/*
 * Serves EPG rows from a list of LiveChannelWithEpgModel entries, where row position is the index
 * into that list. getEvents fills a missing or empty event list with one-hour placeholder slots
 * and stores it back into the entry. Later getEvent and cleanSelection calls on that row then see
 * the same placeholder objects.
 */
package com.norlabex.cat.fcd.player.activity.epg.epg_mobile.misc;

import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.EPGData;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.LiveChannelWithEpgModel;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This is a real implementations how we can get data and process it
 */
public class EPGDataImpl implements EPGData {

    /**
     * Kept by reference rather than copied, and getEvents writes placeholder lists back into these
     * entries.
     */
    private List<LiveChannelWithEpgModel> channel_list;

    public EPGDataImpl(List<LiveChannelWithEpgModel> channels) {
        this.channel_list = channels;
    }


    // Fills 48 hours before and after now with one-hour placeholder events
    private static List<EPGEvent> createEvents(Channel channel) {
        List<EPGEvent> events = Lists.newArrayList();
        long now = System.currentTimeMillis();
        long from = now - 172800000L;
        long to = now + 172800000L;

        // The loop runs while the slot start is at most to, so the last slot starts exactly at to
        // and ends one hour after it; the window yields 97 events.
        for (long i = from; i <= to; ) {
            long end = getEventEnd(i);
            EPGEvent event = new EPGEvent();
            event.setProgramme_title("No Programme Found.");
            event.setStart_time(i);
            event.setEnd_time(end);
            event.setEpg_channel_id(channel.getEpg_channel_id());

            events.add(event);
            i = end;
        }

        return events;
    }

    /**
     * 3600000 ms is one hour, so every placeholder slot is one hour long.
     */
    private static long getEventEnd(long start) {
        return start + 3600000L;
    }

    @Override
    public void cleanSelection() {
        // Requires every channel's event list to be non-null; getEvents is the only method here
        // that replaces a null list.
        for (int channelNumber = 0; channelNumber < channel_list.size(); ++channelNumber) {
            List<EPGEvent> events = channel_list.get(channelNumber).getEpg_list();
            for (int idx = 0; idx < events.size(); ++idx) {
                EPGEvent event = events.get(idx);
                if (event.isSelected()) {
                    event.setSelected(false);
                }
            }
        }
    }

    @Override
    public Channel getChannel(int position) {
        return channel_list.get(position).getLiveTVModel();
    }

    @Override
    public int getChannelCount() {
        return channel_list.size();
    }

    @Override
    public EPGEvent getEvent(int position, int eventIndex) {
        // Reads the stored list directly with no placeholder fallback, so an empty row needs a
        // prior getEvents call for that position.
        return channel_list.get(position).getEpg_list().get(eventIndex);
    }

    @Override
    public List<EPGEvent> getEvents(int position) {
        List<EPGEvent> events = channel_list.get(position).getEpg_list();

        // The generated list is stored, so later calls return the same event objects together with
        // their selection state.
        if (events == null || events.size() == 0) {
            events = createEvents(channel_list.get(position).getLiveTVModel());
            channel_list.get(position).setEpg_list(events);
        }

        return events;
    }

    @Override
    public boolean hasData() {
        // True when at least one channel exists, even if no channel has events.
        return !channel_list.isEmpty();
    }

    /**
     * Scrolling needs no data change in this implementation.
     */
    @Override
    public void onVerticallyScroll(int position) {
    }
}
