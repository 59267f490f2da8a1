/*
 * CardView subclass with the three standard view constructors. Its drawableStateChanged override
 * only calls the superclass, adding no behaviour but widening the method to public and final.
 */
package com.norlabex.cat.fcd.player.activity.home;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class CustomCardView extends CardView {

    public CustomCardView(Context context) {
        super(context);
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
    }

}
