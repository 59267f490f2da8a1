/*
 * Renders a TV programme guide as a RecyclerView with one row per channel. Each row shows the
 * channel's icon, name and favourite marker, followed by a horizontal strip of programme cells
 * covering the window view_start_time to view_end_time. onBindViewHolder fills the row header and
 * then calls addProgramsToEPG, which keeps the events that overlap the window and fills the gaps
 * between them with "no programme" placeholders. addProgramsToEPG hands each cell to
 * createEpgLayout, which sizes it in proportion to its duration. Every cell reports clicks, long
 * clicks, focus and swipes to the adapterInterface listener. On bind, the cell matching
 * selectedEvent in row selectedPosition takes focus again.
 */
package com.norlabex.cat.fcd.player.activity.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.LiveChannelWithEpgModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EpgTVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bounds of the window that every row is laid out against, in the same units as EPGEvent
     * times. createEpgLayout divides durations by 60*60*1000, so these are milliseconds.
     */
    private final long view_start_time;
    private final long view_end_time;
    public final List<LiveChannelWithEpgModel> channelModels;
    public final Context context;
    public final EpgTVAdapter.adapterInterface listener;
    /**
     * Together with selectedPosition, this names the cell to refocus on bind. The match is by
     * equal start and end time, not by object identity.
     */
    public final EPGEvent selectedEvent;
    public final int selectedPosition;
    public final LayoutInflater inflater;


    public EpgTVAdapter(Context context, List<LiveChannelWithEpgModel> liveChannelModels, long view_start_time, long view_end_time, EPGEvent selectedEvent, int selectedPosition, adapterInterface listener) {

        this.context = context;
        this.channelModels = liveChannelModels;
        this.view_start_time = view_start_time;
        this.view_end_time = view_end_time;
        this.listener = listener;
        this.selectedEvent = selectedEvent;
        this.selectedPosition = selectedPosition;

        inflater = LayoutInflater.from(context);
    }

    public static ImageView getChannelIcon(TestViewHolder testViewHolder) {
        return testViewHolder.epg_channel_icon;
    }

    public static ImageView getRecIcon(TestViewHolder testViewHolder) {
        return testViewHolder.epg_img_rec;
    }

    public static ImageView getFavIcon(TestViewHolder testViewHolder) {
        return testViewHolder.epg_img_fav;
    }

    public static ImageView getLockIcon(TestViewHolder testViewHolder) {
        return testViewHolder.epg_img_lock;
    }

    public static LinearLayout getProgramsLayout(TestViewHolder testViewHolder) {
        return testViewHolder.horizontal_relative_view;
    }

    public static TextView getChannelNameView(TestViewHolder testViewHolder) {
        return testViewHolder.text_channel_name;
    }


    /**
     * Builds a placeholder event that spans a gap exactly. It is titled with the no-programme
     * string, and its channel id field holds the channel's category id as text.
     */
    private EPGEvent NoItemEvent(Channel model, long current_time_start, long current_time_end) {
        EPGEvent epgEvent = new EPGEvent();
        epgEvent.setStart_time(current_time_start);
        epgEvent.setEnd_time(current_time_end);
        epgEvent.setProgramme_title(context.getString(R.string.str_epg_no_programme));
        epgEvent.setEpg_channel_id("" + model.getCategory_id());
        return epgEvent;
    }

    /**
     * Inflates one programme cell, appends it to parent and wires its callbacks. A null event
     * becomes a placeholder that spans current_time_start to current_time_end.
     */
    private void createEpgLayout(LinearLayout parent, Context context, Channel model, EPGEvent event, long current_time_start, long current_time_end, int position) {

        if (event == null) {
            event = NoItemEvent(model, current_time_start, current_time_end);
        }
        // The lambdas below need an effectively final copy, because event may be reassigned above.
        EPGEvent finalEvent = event;


        // Duration in hours. For example, a 30-minute span is 1,800,000 / 3,600,000 = 0.5.
        final float value = ((current_time_end - current_time_start) / (float) (60 * 60 * 1000));

        // getChannelWidth gives the pixels for one hour, so a 0.5-hour cell gets half of that,
        // truncated to an int. The 3 px right margin separates adjacent cells.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (getChannelWidth(context) * (value)), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 3, 0);
        layoutParams.gravity = Gravity.CENTER;

        // Throws ClassCastException unless the adapter was built with an Activity context. The
        // view is inflated without a root, so its layout params must be set explicitly below.
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_epg_cardview_epg_event_tvos, null);
        view.setLayoutParams(layoutParams);

        TextView textView = view.findViewById(R.id.text);
        ImageView epg_img_rec = view.findViewById(R.id.img_rec);

        textView.setText(event.getProgramme_title());
        isShowRecordingRunning(model, event, epg_img_rec);
        // Only the row at selectedPosition, and within it only the cell whose start and end equal
        // selectedEvent's, grabs focus and reports onSelect during binding.
        if (selectedPosition == position) {
            if (selectedEvent != null) {
                if (selectedEvent.getStart_time() == event.getStart_time() && selectedEvent.getEnd_time() == event.getEnd_time()) {
                    view.requestFocus();
                    if (listener != null) {
                        listener.onSelect(model, selectedEvent, position);
                    }
                }
            }
        }

        // Receives the original event, or the placeholder when the cell is a gap.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(model, finalEvent, position);
            }
        });
        // Returning true consumes the long press, so no click is delivered after it.
        view.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onLongClick(position);
            }
            return true;
        });

        // Reports the cell highlighted by D-pad focus movement. Losing focus is ignored.
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && listener != null) {
                listener.onSelect(model, finalEvent, position);
            }
        });

        // Touch gestures go through the detector: a single tap maps to onClick, and a fling maps
        // to onScroll with a direction of -1 or 1.
        view.setOnTouchListener(new OnSwipeTouchListener(this.context) {
            @Override
            public void onClick() {
                super.onClick();
                if (listener != null) {
                    listener.onClick(model, finalEvent, position);
                }
            }

            @Override
            public void onCustomScroll(int direction) {
                super.onCustomScroll(direction);
                if (listener != null) {
                    listener.onScroll(direction);
                }
            }
        });

        parent.addView(view);

    }

    /**
     * Pixel width of one hour of programmes: the screen width minus the fixed channel column,
     * divided by 2.5, so that 2.5 hours fill the strip. For example, 1920 px with a 400 px column
     * gives 1520 / 2.5 = 608 px per hour.
     */
    public static int getChannelWidth(Context context) {
        return (int) ((getDisplayWidth(context) - (int) context.getResources().getDimension(R.dimen.epg_grid_channel_layout_width)) / 2.5);
    }

    /**
     * Reads the default display's metrics through the Activity's WindowManager, so context must be
     * an Activity.
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    @SuppressLint("StaticFieldLeak")
    private void isChannelRecordingRunning(Channel model, TestViewHolder holder) {
        HideRecIconTask task = new HideRecIconTask(holder);
        task.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private void isShowRecordingRunning(Channel model, EPGEvent event, ImageView epg_img_rec) {

        HideViewTask task = new HideViewTask(epg_img_rec);
        task.execute();
    }

    /**
     * Rebuilds a row's programme strip for the window startTime to endTime. Cells are appended in
     * list order, so the gap logic expects the events in start-time order.
     */
    public void addProgramsToEPG(LinearLayout dest, Context context, LiveChannelWithEpgModel model, long startTime, long endTime, int position) {
        if (model != null) {

            List<EPGEvent> epgEventList = model.getEpg_list();
            Channel liveChannelModel = model.getLiveTVModel();

            List<EPGEvent> temp_list = new ArrayList<>();
            List<Long> list = new ArrayList<>();

            // Holders are recycled, so cells from a previously bound channel must be removed
            // before new ones are added.
            dest.removeAllViews();


            // Keeps events that overlap the window, where the end is after startTime and the start
            // is before endTime. When start times repeat, only the first event is kept. For
            // example, with a 10:00–12:00 window, 9:30–10:30 is kept and 12:00–13:00 is dropped.
            for (int i = 0; i < epgEventList.size(); i++) {
                EPGEvent event = epgEventList.get(i);
                if (event.getEnd_time() > startTime && event.getStart_time() < endTime && !list.contains(event.getStart_time())) {
                    temp_list.add(event);
                    list.add(event.getStart_time());
                }
            }
            if (temp_list.size() > 0) {
                for (int i = 0; i < temp_list.size(); i++) {
                    EPGEvent event = temp_list.get(i);
                    long item_start_time = event.getStart_time();
                    long item_end_time = event.getEnd_time();
                    // Clips the drawn span to the window. The gap checks below still use the
                    // unclipped times.
                    if (item_start_time < startTime) {
                        item_start_time = startTime;
                    }
                    if (item_end_time > endTime) {
                        item_end_time = endTime;
                    }
                    // For the first event, a leading placeholder fills the space from the window
                    // start. If it is also the only event, a trailing placeholder runs to the
                    // window end.
                    if (i == 0) {
                        if (event.getStart_time() > startTime) {
                            createEpgLayout(dest, context, liveChannelModel, null, startTime, event.getStart_time(), position);
                        }
                        createEpgLayout(dest, context, liveChannelModel, event, item_start_time, item_end_time, position);
                        if (temp_list.size() == 1 && event.getEnd_time() < endTime) {
                            createEpgLayout(dest, context, liveChannelModel, null, event.getEnd_time(), endTime, position);
                        }
                    } else if (i == temp_list.size() - 1) {
                        // For the last event, three cells may be added: a gap from the previous
                        // event's end, the event itself, and a trailing gap to the window end. For
                        // example, with a 10:00–12:00 window and events 9:30–10:30 and
                        // 11:00–11:30, the cells are 10:00–10:30, 10:30–11:00 (gap), 11:00–11:30,
                        // and 11:30–12:00 (gap).
                        EPGEvent prev_event = temp_list.get(i - 1);
                        if (prev_event.getEnd_time() != event.getStart_time()) {
                            createEpgLayout(dest, context, liveChannelModel, null, prev_event.getEnd_time(), event.getStart_time(), position);
                        }
                        createEpgLayout(dest, context, liveChannelModel, event, item_start_time, item_end_time, position);
                        if (event.getEnd_time() < endTime) {
                            createEpgLayout(dest, context, liveChannelModel, null, event.getEnd_time(), endTime, position);
                        }
                    } else {
                        // For a middle event, a gap is added after the previous event, followed by
                        // the event. next_event is the same element as event.
                        EPGEvent prev_event = temp_list.get(i - 1);
                        EPGEvent next_event = temp_list.get(i);
                        if (prev_event.getEnd_time() != next_event.getStart_time()) {
                            createEpgLayout(dest, context, liveChannelModel, null, prev_event.getEnd_time(), next_event.getStart_time(), position);
                        }
                        createEpgLayout(dest, context, liveChannelModel, event, item_start_time, item_end_time, position);
                    }
                }
            } else {
                // No event overlaps the window, so a single placeholder covers the whole range.
                createEpgLayout(dest, context, liveChannelModel, null, startTime, endTime, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return channelModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TestViewHolder.
        TestViewHolder testViewHolder = (TestViewHolder) holder;
        LiveChannelWithEpgModel epgModel = channelModels.get(position);
        Channel liveTVModel = epgModel.getLiveTVModel();

        if (liveTVModel != null) {
            // Picasso.load can throw for an unusable icon path. The catch then loads the default
            // TV drawable instead.
            try {
                Picasso.get()
                        .load(liveTVModel.getStream_icon())
                        .placeholder(R.drawable.ic_smart_tv_svg)
                        .error(R.drawable.ic_smart_tv_svg)
                        .into(getChannelIcon(testViewHolder));
            } catch (Exception e) {
                Picasso.get()
                        .load(R.drawable.ic_smart_tv_svg)
                        .placeholder(R.drawable.ic_smart_tv_svg)
                        .error(R.drawable.ic_smart_tv_svg)
                        .into(getChannelIcon(testViewHolder));
            }
            getChannelNameView(testViewHolder).setText(liveTVModel.getName());
            isChannelRecordingRunning(liveTVModel, testViewHolder);

            // Both branches set visibility, because a recycled holder may still show the marker
            // from another channel.
            if (liveTVModel.isIs_favorite()) {
                getFavIcon(testViewHolder).setVisibility(View.VISIBLE);
            } else {
                getFavIcon(testViewHolder).setVisibility(View.GONE);
            }
            getLockIcon(testViewHolder).setVisibility(View.GONE);
            addProgramsToEPG(getProgramsLayout(testViewHolder), context, epgModel, view_start_time, view_end_time, position);
        }

    }

    /**
     * Inflates against parent so the layout params resolve, but with attachToRoot false, because
     * RecyclerView attaches the view itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_epg_cardview_tvos, parent, false);

        return new TestViewHolder(view);
    }

    /**
     * Callbacks raised by the programme cells. Events passed to them may be placeholders. onScroll
     * receives -1 for a rightward fling and 1 otherwise.
     */
    public interface adapterInterface {
        void onClick(Channel model, EPGEvent event, int position);

        void onSelect(Channel model, EPGEvent event, int position);

        void onScroll(int direction);

        void onLongClick(int position);
    }

    /**
     * Caches the row's views. The outer class's static getters expose the private fields to
     * HideRecIconTask, which lives in the same package.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout ll_epg_channel_view;
        private final TextView text_channel_name;
        private final ImageView epg_channel_icon;
        private final LinearLayout horizontal_relative_view;
        private final ImageView epg_img_rec;
        private final ImageView epg_img_fav;
        private final ImageView epg_img_lock;

        public TestViewHolder(@NonNull View itemView) {
            super(itemView);

            ll_epg_channel_view = itemView.findViewById(R.id.ll_epg_channel_view);
            text_channel_name = itemView.findViewById(R.id.text_channel_name);
            epg_channel_icon = itemView.findViewById(R.id.epg_channel_icon);
            epg_img_rec = itemView.findViewById(R.id.epg_img_rec);
            epg_img_fav = itemView.findViewById(R.id.epg_img_fav);
            epg_img_lock = itemView.findViewById(R.id.epg_img_lock);
            horizontal_relative_view = itemView.findViewById(R.id.horizontal_relative_view);
        }

    }

    /**
     * An inner class that feeds touches to a GestureDetector and turns taps and flings into the
     * onClick and onCustomScroll hooks. Both hooks do nothing here and are meant to be overridden,
     * as createEpgLayout does.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener(Context context) {
            gestureDetector = new GestureDetector(context, new GestureListener());
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(final View v, final MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public void onClick() {
        }

        public void onCustomScroll(int direction) {
        }


        public final class GestureListener extends
                GestureDetector.SimpleOnGestureListener {

            private static final int SWIPE_DISTANCE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            /**
             * Returning true claims the down event, so the rest of the gesture reaches the
             * detector, which onFling and onSingleTapUp depend on.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Any fling counts, whatever its distance or axis. A positive velocityX
                // (rightward) gives -1, while zero or leftward gives 1.
                int direction = velocityX > 0 ? -1 : 1;
                onCustomScroll(direction);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }
        }
    }

}
