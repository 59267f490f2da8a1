package com.norlabex.cat.fcd.player.activity.epg.epg_mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.activity.epg.epg_mobile.domain.EPGEvent;
import com.norlabex.cat.fcd.player.utils.Utils;

import java.util.List;

/**
 * Programme grid of the guide on a phone, drawn by hand: a column of channel names and, beside it,
 * one row of programmes per channel over a two-hour window, under a bar of half-hour times.
 * EPGView inflates it from layout_epg_mobile and gives it the data and both listeners in
 * setEpgList. Touch is reported to the EPGClickListener, the D-pad and centre key to the
 * EpgKeypadListener.
 */
public class EPG extends View {

    private static final long HALF_HOUR = 30 * 60 * 1000L;
    private static final long TIME_WINDOW = 4 * HALF_HOUR;
    private static final int COLOR_BACKGROUND = Color.parseColor("#101010");
    private static final int COLOR_CHANNEL = Color.parseColor("#2A2A2A");
    private static final int COLOR_EVENT = Color.parseColor("#3A3A3A");
    private static final int COLOR_EVENT_CURRENT = Color.parseColor("#2E4A62");
    private static final int COLOR_EVENT_SELECTED = Color.parseColor("#1E88E5");
    private static final int COLOR_NOW_LINE = Color.parseColor("#E53935");

    public EPGEvent currentProgram;

    private EPGData epgData;
    private EPGClickListener clickListener;
    private EpgKeypadListener keypadListener;
    private EPGEvent clickedProgram;
    private int selectedChannel = 0;
    /** Index in the selected row's programmes; -1 when the row is selected with no programme. */
    private int selectedEvent = -1;
    /**
     * Left edge of the time window. Resets and jumps put it on a half hour; a horizontal drag moves
     * it by any amount, and the time bar then shows the odd minutes.
     */
    private long timeStart;
    private int scrollOffsetY = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final int channelWidth;
    private final int rowHeight;
    private final int timeBarHeight;
    private final int margin;

    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        channelWidth = getResources().getDimensionPixelSize(R.dimen.epg_grid_channel_layout_width);
        rowHeight = (int) (56 * density);
        timeBarHeight = (int) (28 * density);
        margin = (int) (2 * density);
        paint.setTextSize(14 * density);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setFocusable(true);
        resetTimeStart();
    }

    /**
     * Does not redraw; EPGView calls recalculateAndRedraw right after. With reset the grid goes
     * back to the first channel, scrolled to the top, with nothing selected.
     */
    public void setEPGData(EPGData epgData, boolean reset) {
        this.epgData = epgData;
        if (reset) {
            selectedChannel = 0;
            selectedEvent = -1;
            scrollOffsetY = 0;
            currentProgram = null;
            clickedProgram = null;
        }
    }

    public void setEPGClickListener(EPGClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setEPGKeyPadListener(EpgKeypadListener keypadListener) {
        this.keypadListener = keypadListener;
    }

    /**
     * Moves the time window back to the half hour of now and redraws. cleanSelection drops the
     * selected programme and the confirmed click, but the selected row and the scroll stay.
     */
    public void recalculateAndRedraw(boolean cleanSelection) {
        if (cleanSelection && epgData != null) {
            epgData.cleanSelection();
            selectedEvent = -1;
            currentProgram = null;
            clickedProgram = null;
        }
        resetTimeStart();
        invalidate();
    }

    /**
     * Selects the programme on air on the channel at this position, into currentProgram. No
     * listener is told: EPGView reports the selection itself.
     */
    public void selectCurrentChannel(int position) {
        if (epgData == null || position < 0 || position >= epgData.getChannelCount()) return;
        selectEvent(position, Utils.findNowEvent(epgData.getEvents(position)));
    }

    private void resetTimeStart() {
        long now = System.currentTimeMillis();
        timeStart = now - now % HALF_HOUR;
    }

    private float pxPerMs() {
        // At least one pixel wide, so timeAt does not divide by zero before layout.
        return Math.max(getWidth() - channelWidth, 1) / (float) TIME_WINDOW;
    }

    private int maxScrollY() {
        return Math.max(0, epgData.getChannelCount() * rowHeight - (getHeight() - timeBarHeight));
    }

    /**
     * A programme wholly outside the window moves the window to the half hour it starts in, and the
     * row is scrolled into view.
     */
    private void selectEvent(int position, int eventIndex) {
        if (currentProgram != null) currentProgram.setSelected(false);
        selectedChannel = position;
        selectedEvent = eventIndex;
        currentProgram = eventIndex >= 0 ? epgData.getEvents(position).get(eventIndex) : null;
        if (currentProgram != null) {
            currentProgram.setSelected(true);
            if (currentProgram.getEnd_time() <= timeStart || currentProgram.getStart_time() >= timeStart + TIME_WINDOW) {
                timeStart = currentProgram.getStart_time() - currentProgram.getStart_time() % HALF_HOUR;
            }
        }
        int top = position * rowHeight;
        int visible = getHeight() - timeBarHeight;
        if (top < scrollOffsetY) {
            scrollOffsetY = top;
        } else if (visible > 0 && top + rowHeight > scrollOffsetY + visible) {
            scrollOffsetY = top + rowHeight - visible;
        }
        epgData.onVerticallyScroll(position);
        invalidate();
    }

    private int channelAt(float y) {
        if (epgData == null || y < timeBarHeight) return -1;
        int position = (int) ((y - timeBarHeight + scrollOffsetY) / rowHeight);
        return position < epgData.getChannelCount() ? position : -1;
    }

    private int eventAt(int position, long time) {
        List<EPGEvent> events = epgData.getEvents(position);
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getStart_time() <= time && time < events.get(i).getEnd_time()) {
                return i;
            }
        }
        return -1;
    }

    private long timeAt(float x) {
        return timeStart + (long) ((x - channelWidth) / pxPerMs());
    }

    private void drawText(Canvas canvas, String text, int left, int top, int right, int bottom) {
        if (text == null) return;
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, left + 4 * margin, top + (bottom - top + paint.getTextSize()) / 2 - margin, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(COLOR_BACKGROUND);
        if (epgData == null || !epgData.hasData()) return;
        float pxPerMs = pxPerMs();
        long timeEnd = timeStart + TIME_WINDOW;
        for (int position = scrollOffsetY / rowHeight; position < epgData.getChannelCount(); position++) {
            int top = timeBarHeight + position * rowHeight - scrollOffsetY;
            if (top > getHeight()) break;
            int bottom = top + rowHeight - margin;
            for (EPGEvent event : epgData.getEvents(position)) {
                if (event.getEnd_time() <= timeStart || event.getStart_time() >= timeEnd) continue;
                int left = channelWidth + (int) ((Math.max(event.getStart_time(), timeStart) - timeStart) * pxPerMs);
                int right = channelWidth + (int) ((Math.min(event.getEnd_time(), timeEnd) - timeStart) * pxPerMs) - margin;
                paint.setColor(event.isSelected() ? COLOR_EVENT_SELECTED : event.isCurrent() ? COLOR_EVENT_CURRENT : COLOR_EVENT);
                canvas.drawRect(left, top, right, bottom, paint);
                drawText(canvas, event.getProgramme_title(), left, top, right, bottom);
            }
            paint.setColor(COLOR_CHANNEL);
            canvas.drawRect(0, top, channelWidth - margin, bottom, paint);
            drawText(canvas, epgData.getChannel(position).getName(), 0, top, channelWidth - margin, bottom);
        }
        // The time bar is painted after the rows so it covers the part of a row scrolled under it.
        paint.setColor(COLOR_BACKGROUND);
        canvas.drawRect(0, 0, getWidth(), timeBarHeight, paint);
        for (long time = timeStart; time < timeEnd; time += HALF_HOUR) {
            int left = channelWidth + (int) ((time - timeStart) * pxPerMs);
            drawText(canvas, Utils.getDate(time, "HH:mm"), left, 0, getWidth(), timeBarHeight);
        }
        long now = System.currentTimeMillis();
        if (now > timeStart && now < timeEnd) {
            int x = channelWidth + (int) ((now - timeStart) * pxPerMs);
            paint.setColor(COLOR_NOW_LINE);
            canvas.drawRect(x, timeBarHeight, x + margin, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (epgData == null || !epgData.hasData()) return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (selectedChannel > 0) moveSelection(selectedChannel - 1, -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (selectedChannel < epgData.getChannelCount() - 1) moveSelection(selectedChannel + 1, -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (selectedEvent > 0) moveSelection(selectedChannel, selectedEvent - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selectedEvent < epgData.getEvents(selectedChannel).size() - 1) moveSelection(selectedChannel, selectedEvent + 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The first press on a programme is onEpgFirstClicked. A second press on the same
                // one is onEpgClicked, also after moving away and back.
                if (currentProgram != null && keypadListener != null) {
                    if (currentProgram == clickedProgram) {
                        keypadListener.onEpgClicked(currentProgram, selectedChannel, selectedEvent);
                    } else {
                        clickedProgram = currentProgram;
                        keypadListener.onEpgFirstClicked(currentProgram, selectedChannel, selectedEvent);
                    }
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * eventIndex -1 (up and down) picks the programme of the new row running at the start of the
     * selected one (or at the window start, if later), or at now when none is selected. The
     * listener is told only when a programme was found.
     */
    private void moveSelection(int position, int eventIndex) {
        if (eventIndex == -1) {
            long time = currentProgram != null ? Math.max(currentProgram.getStart_time(), timeStart) : System.currentTimeMillis();
            eventIndex = eventAt(position, time);
        }
        selectEvent(position, eventIndex);
        if (keypadListener != null && currentProgram != null) {
            keypadListener.onEpgSelected(currentProgram, selectedChannel, selectedEvent);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Without true here the view gets no further events of the gesture: no tap, long press
            // or scroll.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int position = channelAt(e.getY());
            if (position == -1 || clickListener == null) return true;
            if (e.getX() < channelWidth) {
                clickListener.onChannelClicked(position, epgData.getChannel(position));
                return true;
            }
            int eventIndex = eventAt(position, timeAt(e.getX()));
            if (eventIndex == -1) return true;
            if (position == selectedChannel && eventIndex == selectedEvent) {
                clickListener.onEventClicked(position, eventIndex, currentProgram);
            } else {
                selectEvent(position, eventIndex);
                clickListener.onEventSelected(position, eventIndex, currentProgram);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Anywhere in a row, name or programme, reports the row's channel position.
            int position = channelAt(e.getY());
            if (position != -1 && clickListener != null) {
                clickListener.onLongClicked(position);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (epgData == null) return false;
            scrollOffsetY = Math.max(0, Math.min(maxScrollY(), scrollOffsetY + (int) distanceY));
            timeStart += (long) (distanceX / pxPerMs());
            invalidate();
            return true;
        }
    }
}
