/*
 * Intercepts D-pad key-downs on a Leanback vertical grid before normal handling. Down on the last
 * item and up on the first wrap to the other end while loop is on. Right on an item whose position
 * modulo 7 is 6 steps to the next position while rightFocus is on. Everything else falls through
 * to the superclass, except up when no wrap applies.
 */
package tv.vol2.fatcattv.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

public class LiveVerticalGridView extends VerticalGridView {

    /**
     * Only stored and returned through getPage and setPage; key handling never reads it.
     */
    private int page = 0;
    /**
     * Defaults to true, so wrapping is active until setLoop(false) is called.
     */
    private boolean loop = true;
    /**
     * Defaults to false, so the right-key jump stays off until setRightFocus(true) is called.
     */
    private boolean rightFocus = false;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // wrap around between first and last item when looping; with right focus, move past the last column
        int keyCode;
        // A value of -1 means nothing is selected, and then every branch below skips to the
        // superclass.
        int position = getSelectedPosition();
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (position != -1) {
                        if (getAdapter() != null) {
                            // Only the final index wraps. For example, with 10 items, pressing
                            // down at position 9 selects 0.
                            if (position == getAdapter().getItemCount() - 1 && loop) {
                                setSelectedPosition(0);
                                return true;
                            }
                        }

                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position != -1) {
                        if (getAdapter() != null) {
                            int count = getAdapter().getItemCount();

                            if (position == 0 && loop) {
                                setSelectedPosition(count - 1);
                                return true;
                            }else{
                                // Returns without calling the superclass, so up is reported as
                                // unhandled here whenever the first-item wrap does not apply.
                                return false;
                            }

                        }
                    }

                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (position != -1) {
                        if (getAdapter() != null) {
                            // With rows of seven, 6 is the last column. For example, position 13
                            // gives 13 % 7 == 6, so selection moves to 14, the start of the next
                            // row.
                            if(position%7==6&&rightFocus){
                                setSelectedPosition(position+1);
                                return true;
                            }

                        }
                    }


            }
        }


        // Key-ups, other keys and the cases not consumed above reach the stock grid navigation
        // here.
        return super.dispatchKeyEvent(event);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPage() {
        return page;
    }

    public void setLoop(boolean loop){
        this.loop=loop;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRightFocus(boolean rightFocus) {
        this.rightFocus = rightFocus;
    }
}
