/*
 * A leanback VerticalGridView that wraps D-pad selection when loop is on. Up from the first row
 * jumps to the last row, and down from the last row jumps to the first. Other keys and positions
 * take the normal path, except as noted for up.
 */
package com.norlabex.cat.fcd.player.activity.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

public class LiveVerticalGridView extends VerticalGridView {
    /**
     * Kept for callers through getPage and setPage. The key handling here does not read it.
     */
    private int page = 0;
    /**
     * Wrapping is on by default, and setLoop can turn it off.
     */
    private boolean loop = true;


    public LiveVerticalGridView(Context context) {
        super(context);
    }


    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPage() {
        return page;
    }
    public void setLoop(boolean loop) {
        this.loop = loop;
    }
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // -1 means nothing is selected. Wrapping is attempted only when there is a selection and
        // an adapter.
        int selectedPosition = getSelectedPosition();
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (selectedPosition != -1) {
                        RecyclerView.Adapter adapter = getAdapter();
                        if (adapter != null) {
                            int item_count = adapter.getItemCount();
                            // With 10 rows and row 0 selected, up selects row 9 and consumes the
                            // key. Any other up press with a selection returns false without
                            // calling super, so the grid's own handling is skipped and the key is
                            // reported as unhandled.
                            if (selectedPosition == 0 && loop) {
                                setSelectedPosition(item_count - 1);
                                return true;
                            } else
                                return false;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (selectedPosition != -1) {
                        RecyclerView.Adapter adapter = getAdapter();
                        if (adapter != null) {
                            int items = adapter.getItemCount();
                            // With 10 rows and row 9 selected, down selects row 0. Unlike up,
                            // other down presses fall through to super for normal movement.
                            if (selectedPosition == items - 1 && loop) {
                                setSelectedPosition(0);
                                return true;
                            }
                        }
                    }
                    break;

            }
        }
        return super.dispatchKeyEvent(e);
    }


}
