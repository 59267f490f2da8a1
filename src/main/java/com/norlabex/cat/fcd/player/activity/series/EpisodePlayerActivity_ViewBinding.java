/*
 * Binds the player screen's views to the activity's fields by resource id, and clears them again
 * on unbind. Construction looks up each id under the given root view, by default the window's
 * decor view. It fails if any view is missing or has the wrong type. unbind nulls the same
 * thirteen fields and may run only once per binding.
 */
package com.norlabex.cat.fcd.player.activity.series;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlabex.cat.fcd.player.R;

public class EpisodePlayerActivity_ViewBinding implements Unbinder {
    private EpisodePlayerActivity target;

    @UiThread
    public EpisodePlayerActivity_ViewBinding(EpisodePlayerActivity target) {
        // The search root is the whole window, so the activity's content view must already be set
        // before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EpisodePlayerActivity_ViewBinding(EpisodePlayerActivity target, View source) {
        this.target = target;

        // Each lookup throws, quoting the field description, when the id is missing under source
        // or the view is not of the requested class.
        target.main_lay = Utils.findRequiredViewAsType(source, R.id.main_lay, "field 'main_lay'", ConstraintLayout.class);
        target.txt_name = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txt_name'", TextView.class);
        target.txt_start_time = Utils.findRequiredViewAsType(source, R.id.txt_start_time, "field 'txt_start_time'", TextView.class);
        target.txt_end_time = Utils.findRequiredViewAsType(source, R.id.txt_end_time, "field 'txt_end_time'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        // The image_subtitle field is filled from the image_track id, so the layout id and the
        // field name differ here.
        target.image_subtitle = Utils.findRequiredViewAsType(source, R.id.image_track, "field 'image_subtitle'", ImageView.class);
        target.image_audio = Utils.findRequiredViewAsType(source, R.id.image_audio, "field 'image_audio'", ImageView.class);
        target.image_previous = Utils.findRequiredViewAsType(source, R.id.image_previous, "field 'image_previous'", ImageView.class);
        target.image_rewind = Utils.findRequiredViewAsType(source, R.id.image_rewind, "field 'image_rewind'", ImageView.class);
        target.image_next = Utils.findRequiredViewAsType(source, R.id.image_next, "field 'image_next'", ImageView.class);
        target.image_forward = Utils.findRequiredViewAsType(source, R.id.image_forward, "field 'image_forward'", ImageView.class);
        target.image_play = Utils.findRequiredViewAsType(source, R.id.image_play, "field 'image_play'", ImageView.class);
        target.btn_back = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btn_back'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EpisodePlayerActivity target = this.target;
        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to the bound views.
        target.main_lay = null;
        target.txt_name = null;
        target.txt_start_time = null;
        target.txt_end_time = null;
        target.seekBar = null;
        target.image_subtitle = null;
        target.image_audio = null;
        target.image_previous = null;
        target.image_rewind = null;
        target.image_next = null;
        target.image_forward = null;
        target.image_play = null;
        target.btn_back = null;
    }
}
