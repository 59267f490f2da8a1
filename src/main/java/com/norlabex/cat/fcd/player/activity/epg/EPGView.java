/*
 * Shows a programme guide that, once inflated, uses either a TV grid layout or a mobile EPG
 * widget, depending on whether the device is a television. In TV mode it keeps a 150-minute window
 * that starts on an hour boundary, labels five half-hour marks and moves a current-time line once
 * a second. It rebuilds an EpgTVAdapter whenever the D-pad or a scroll shifts that window. Clicks
 * and selections from both modes become calls on one performActionOnEvent listener, and the TV
 * path remembers the last clicked programme and row so that a repeat click counts as a double
 * click. setEpgList relies on the views found in onFinishInflate.
 */
package com.norlabex.cat.fcd.player.activity.epg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.EPG;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.EPGClickListener;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.EpgKeypadListener;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.misc.EPGDataImpl;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.LiveChannelWithEpgModel;
import com.norlabex.cat.fcd.player.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EPGView extends FrameLayout {

    public final Context context;
    /**
     * Stays true until onFinishInflate replaces it with the device check.
     */
    private boolean tvOS = true;
    private TextView tv_day;
    /**
     * One label for each half-hour mark from the window start: 0, 30, 60, 90 and 120 minutes.
     */
    private TextView[] tv_mEpgTime = new TextView[5];
    private VerticalGridView tv_live_vertical_grid;
    private List<LiveChannelWithEpgModel> channel_list;
    private View current_time_view;
    /**
     * Left edge of the TV window in epoch milliseconds; 0 means not yet set, which makes
     * setBaseTime do its first-time setup.
     */
    private long mEpgStartTime = 0L;
    private long epgCurCenterTime = 0L;
    private static final long EPG_HALF_TIME = 4500000;
    /**
     * 9,000,000 ms is 150 minutes, the width of the visible window; the window end is
     * mEpgStartTime plus this value.
     */
    private static final long EPG_TOTAL_TIME = 9000000;
    /**
     * Row that has focus in the grid; the child-selection listener updates it and each rebuilt
     * adapter restores it.
     */
    public int currentSelectedChannelPosition = 0;
    /**
     * Together with lastClickedEPGEvent, identifies the previous click so that a second click on
     * the same programme and row becomes a double click.
     */
    public int lastClickedChannelPosition = 0;
    /**
     * Programme last reported by the adapter's onSelect; its start and end times decide whether
     * D-pad left or right pages the window; null until the first selection.
     */
    private EPGEvent currentSelectedEPGEvent;
    private EPGEvent lastClickedEPGEvent;
    /**
     * Kept so that its selected state can be cleared when focus moves to another row.
     */
    private View previousSelectedChannelView;
    private EPG mobile_epg;
    private performActionOnEvent listener;
    /**
     * Drives the one-second refresh of the current-time line; it posts to the thread that created
     * the view.
     */
    private Handler current_time_view_handler = new Handler();
    public EPGView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public EPGView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EPGView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removing the pending runnable stops the self-reposting refresh once the view leaves the
        // window.
        super.onDetachedFromWindow();
        current_time_view_handler.removeCallbacks(currentTimeViewRunnable);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        tvOS = Utils.checkIsTelevision(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The views must be looked up before setBaseTime(0) runs, because that call writes the day
        // and time labels; with mEpgStartTime still 0 it sets up the initial window.
        if (tvOS) {
            View layout = inflater.inflate(R.layout.layout_epg_tvos, EPGView.this, false);

            current_time_view = layout.findViewById(R.id.current_time_view);
            tv_day = layout.findViewById(R.id.day);
            tv_mEpgTime[0] = layout.findViewById(R.id.text1);
            tv_mEpgTime[1] = layout.findViewById(R.id.text2);
            tv_mEpgTime[2] = layout.findViewById(R.id.text3);
            tv_mEpgTime[3] = layout.findViewById(R.id.text4);
            tv_mEpgTime[4] = layout.findViewById(R.id.text5);

            tv_live_vertical_grid = layout.findViewById(R.id.live_vertical_grid);

            addView(layout);
            setBaseTime(0);
        } else {
            // In the mobile branch the grid, labels and time line stay null, and only mobile_epg
            // is found.
            View layout = inflater.inflate(R.layout.layout_epg_mobile, EPGView.this, false);
            mobile_epg = layout.findViewById(R.id.epg_mobile);
            addView(layout);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mobile mode the left case falls through into the right case, whose tvOS check also
        // fails, so the method ends at return false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (tvOS) {
                    @SuppressLint("DrawAllocation") boolean isCentered = setCustomCenterTime(true, false);
                    // The adapter is rebuilt only when the window actually moved; returning false
                    // otherwise leaves the key unhandled by this view.
                    if (isCentered) setEPGAdapter(channel_list);
                    return isCentered;
                }
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (tvOS) {
                    @SuppressLint("DrawAllocation") boolean isCentered = setCustomCenterTime(false, true);
                    if (isCentered) setEPGAdapter(channel_list);
                    return isCentered;
                }
        }
        return false;
    }

    /**
     * Finds the row by comparing stream ids in a linear search; if no row matches, row 0 is
     * selected. In mobile mode it also reports a click with the widget's current programme.
     */
    public void selectCurrentSelected(LiveChannelWithEpgModel liveChannel) {
        if (channel_list == null || liveChannel == null) return;
        int position = 0;
        int index = -1;
        for (int i = 0; i < channel_list.size(); i++) {
            LiveChannelWithEpgModel model = channel_list.get(i);
            if (liveChannel.getLiveTVModel().getStream_id() == model.getLiveTVModel().getStream_id()) {
                index = i;
                break;
            }
        }
        if (index != -1) position = index;

        if (tvOS) {
            tv_live_vertical_grid.setSelectedPosition(position);
        } else {
            mobile_epg.selectCurrentChannel(position);
            if (listener != null) listener.onClick(position, mobile_epg.currentProgram);
        }
    }

    /**
     * Pages back one hour only when the selected programme starts at or before the window start,
     * and forward only when it ends at or after the window end. Example: for a window of 10:00 to
     * 12:30 and a programme from 12:00 to 13:00, next moves the window to 11:00 to 13:30. previous
     * is checked first, and with no selection nothing moves.
     */
    public boolean setCustomCenterTime(boolean previous, boolean next) {
        if (previous) {
            if (currentSelectedEPGEvent != null) {
                long start_time = currentSelectedEPGEvent.getStart_time();
                if (start_time <= mEpgStartTime) {
                    setBaseTime(-1 * 60 * 60 * 1000);
                    return true;
                }
            }
        } else if (next) {
            if (currentSelectedEPGEvent != null) {
                long end_time = currentSelectedEPGEvent.getEnd_time();
                if (end_time >= mEpgStartTime + EPG_TOTAL_TIME) {
                    setBaseTime(60 * 60 * 1000);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On the first call it ignores deltaLong and floors the current time to the hour in epoch
     * terms, e.g. 14:37:12 minus (currLong % 3,600,000) gives 14:00:00. After that it adds
     * deltaLong, then repositions the time line and relabels.
     */
    private void setBaseTime(long deltaLong) {
        if (mEpgStartTime == 0L) {
            long currLong = System.currentTimeMillis();
            mEpgStartTime = currLong - currLong % (60 * 60 * 1000);
            epgCurCenterTime = currLong;
        } else {
            mEpgStartTime += deltaLong;
        }

        DateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        DateFormat amFormat = null;
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        // In 12-hour mode each label is hh:mm followed by a lowercased AM/PM marker, such as
        // 02:30pm; these two formats use the default locale.
        if (!is24Hour) {
            timeFormat = new SimpleDateFormat("hh:mm");
            amFormat = new SimpleDateFormat("a");
        }

        calculateCurrentTimeViewPosition();

        tv_day.setText(dayFormat.format(new Date(mEpgStartTime)));
        for (int i = 0; i < tv_mEpgTime.length; i++) {
            // Label i shows start + i × 30 min; the largest offset, 4 × 1,800,000 = 7,200,000,
            // fits in an int.
            Date date = new Date(mEpgStartTime + i * 30 * 60 * 1000);
            if (amFormat != null) {
                tv_mEpgTime[i].setText(timeFormat.format(date) + amFormat.format(date).toLowerCase());
            } else {
                tv_mEpgTime[i].setText(timeFormat.format(date));
            }
        }
    }

    /**
     * Shows the line only while now is strictly inside the window. Its left margin is the channel
     * column width plus timeWidth × hours elapsed, which treats getChannelWidth as pixels per
     * hour; 45 minutes in at 300 px gives 225 px. While visible it reposts itself every second;
     * outside the window the loop stops until setBaseTime runs again.
     */
    private void calculateCurrentTimeViewPosition() {
        long currLong = System.currentTimeMillis();

        if (currLong > mEpgStartTime && currLong < mEpgStartTime + EPG_TOTAL_TIME) {
            current_time_view.setVisibility(VISIBLE);
            float timeWidth = EpgTVAdapter.getChannelWidth(context);
            float floatHour = (float) (currLong - mEpgStartTime) / 60 / 60 / 1000;
            int endViewPos = (int) (timeWidth * floatHour);
            // The line is 2 px wide and fills the parent's height.
            RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
            rly.setMargins((int) context.getResources().getDimension(R.dimen.epg_grid_channel_layout_width) + endViewPos, 0, 0, 0);
            current_time_view.setLayoutParams(rly);
            // Removing before posting keeps at most one refresh pending.
            current_time_view_handler.removeCallbacks(currentTimeViewRunnable);
            current_time_view_handler.postDelayed(currentTimeViewRunnable, 1000);
        } else {
            current_time_view_handler.removeCallbacks(currentTimeViewRunnable);
            current_time_view.setVisibility(GONE);
        }
    }

    public final Runnable currentTimeViewRunnable = () -> {
        calculateCurrentTimeViewPosition();
    };

    /**
     * Each call builds a fresh adapter from the current window bounds, selected programme and row,
     * then restores that row's selection.
     */
    private void setEPGAdapter(List<LiveChannelWithEpgModel> channel_list) {
        if (channel_list == null) return;
        EpgTVAdapter adapter = new EpgTVAdapter(context, channel_list, mEpgStartTime,
                mEpgStartTime + EPG_TOTAL_TIME,
                currentSelectedEPGEvent,
                currentSelectedChannelPosition,
                new EpgTVAdapter.adapterInterface() {
                    @Override
                    public void onClick(Channel selectedChannel, EPGEvent selectedProgramEvent, int position) {
                        // A repeat click on the same uid in the same row goes to onDoubleClick;
                        // any other click is recorded and sent as onClick. Recording happens only
                        // when a listener is set.
                        if (lastClickedEPGEvent != null && lastClickedEPGEvent.getUid() == selectedProgramEvent.getUid() && position == lastClickedChannelPosition) {
                            if (listener != null) {
                                listener.onDoubleClick(position, selectedProgramEvent);
                            }
                        } else {
                            if (listener != null) {
                                lastClickedEPGEvent = selectedProgramEvent;
                                lastClickedChannelPosition = position;
                                listener.onClick(position, selectedProgramEvent);
                            }
                        }
                    }

                    @Override
                    public void onLongClick(int position) {
                        if (listener != null) {
                            listener.onLongClick(position);
                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onSelect(Channel selectedChannel, EPGEvent selectedProgramEvent, int position) {
                        // The first selection after setup counts as a click and is recorded, so
                        // clicking that programme next is treated as a double click; later
                        // selections are reported as onSelected.
                        if (currentSelectedEPGEvent == null) {
                            if (listener != null) {
                                listener.onClick(position, selectedProgramEvent);
                                lastClickedEPGEvent = selectedProgramEvent;
                                lastClickedChannelPosition = position;
                            }
                        } else {
                            if (listener != null) {
                                listener.onSelected(position, selectedProgramEvent);
                            }
                        }
                        currentSelectedEPGEvent = selectedProgramEvent;
                    }

                    @Override
                    public void onScroll(int scroll) {
                        // scroll counts whole hours, and its sign gives the direction; the rebuild
                        // uses the stored list.
                        setBaseTime(scroll * (60 * 60 * 1000));
                        setEPGAdapter(EPGView.this.channel_list);
                    }
                });
        tv_live_vertical_grid.setAdapter(adapter);
        tv_live_vertical_grid.setSelectedPosition(currentSelectedChannelPosition);
        tv_live_vertical_grid.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // the grid reports no child (and no position) when nothing is selected
                if (child == null) return;
                // Saved so that the next adapter rebuild puts focus back on this row.
                currentSelectedChannelPosition = position;
                // Assumes every holder in the grid comes from EpgTVAdapter.
                EpgTVAdapter.TestViewHolder holder = (EpgTVAdapter.TestViewHolder) child;
                if (previousSelectedChannelView != null) previousSelectedChannelView.setSelected(false);
                previousSelectedChannelView = holder.ll_epg_channel_view;
                previousSelectedChannelView.setSelected(true);
            }
        });
    }

    /**
     * Single sink for guide actions from both modes; positions are channel rows.
     */
    public interface performActionOnEvent {
        void onClick(int position, EPGEvent selectedProgramEvent);

        void onDoubleClick(int position, EPGEvent selectedProgramEvent);

        void onLongClick(int position);

        void onSelected(int position, EPGEvent selectedProgramEvent);
    }

    /**
     * For the mobile keypad, a confirming click maps to onDoubleClick, a first click to onClick
     * and a selection to onSelected; the event index is not passed on.
     */
    public final EpgKeypadListener keypadListener = new EpgKeypadListener() {
        @Override
        public void onEpgClicked(EPGEvent event, int position, int index) {
            if (listener != null) {
                listener.onDoubleClick(position, event);
            }
        }

        @Override
        public void onEpgFirstClicked(EPGEvent event, int position, int index) {
            if (listener != null) {
                listener.onClick(position, event);
            }
        }

        @Override
        public void onEpgSelected(EPGEvent event, int position, int index) {
            if (listener != null) {
                listener.onSelected(position, event);
            }
        }
    };

    /**
     * For mobile touch, an event click maps to onDoubleClick and an event selection to onClick;
     * channel clicks do nothing, and reset redraws the widget.
     */
    public final EPGClickListener clickListener = new EPGClickListener() {
        @Override
        public void onChannelClicked(int relatedChannelIndex, Channel channel) {
        }

        @Override
        public void onEventClicked(int relatedChannelIndex, int eventIndexInChannel, EPGEvent program) {
            if (listener != null) {
                listener.onDoubleClick(relatedChannelIndex, program);
            }
        }

        @Override
        public void onEventSelected(int relatedChannelIndex, int eventIndexInChannel, EPGEvent program) {
            if (listener != null) {
                listener.onClick(relatedChannelIndex, program);
            }
        }

        @Override
        public void onResetButtonClicked() {
            if (mobile_epg != null) mobile_epg.recalculateAndRedraw(true);
        }

        @Override
        public void onLongClicked(int index) {
            if (listener != null) {
                listener.onLongClick(index);
            }
        }
    };

    public void setOnActionListener(performActionOnEvent listener) {
        this.listener = listener;
    }

    /**
     * Keeps the list for later adapter rebuilds. In mobile mode it wraps the list in EPGDataImpl,
     * redraws, and sets both listeners again on each call.
     */
    public void setEpgList(List<LiveChannelWithEpgModel> channel_list) {
        this.channel_list = channel_list;
        if (tvOS) {
            setEPGAdapter(channel_list);
        } else {
            mobile_epg.setEPGData(new EPGDataImpl(channel_list), true);

            mobile_epg.recalculateAndRedraw(false);
            mobile_epg.setEPGClickListener(clickListener);
            mobile_epg.setEPGKeyPadListener(keypadListener);
        }
    }
}
