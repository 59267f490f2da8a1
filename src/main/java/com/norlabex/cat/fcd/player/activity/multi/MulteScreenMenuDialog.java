/*
 * Dialog built by newInstance with a tile's current play and mute state; it shows matching icons,
 * puts focus on the mute button and forwards the pressed button to the listener set through
 * setMultiScreenMenuListener.
 */
package com.norlabex.cat.fcd.player.activity.multi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.norlabex.cat.fcd.player.R;

/**
 * Menu of one multi-screen tile: mute, play/pause, full screen and add a channel. Each button tells
 * the listener and closes the menu.
 */
public class MulteScreenMenuDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Both flags are read from the arguments in onCreateView and sent back unchanged on a click.
     */
    private boolean play;
    private boolean mute;
    private MultiScreenMenuListener listener;

    /**
     * Callbacks for the four buttons; mute and play receive the state the menu was opened with.
     */
    public interface MultiScreenMenuListener {
        void onSoundMute(boolean is_mute);

        void onPlayPause(boolean is_play);

        void onFullScreen();

        void onPlus();
    }

    /**
     * The state goes into the arguments bundle that onCreateView reads; a dialog created without
     * this method has no arguments, and onCreateView then throws.
     */
    public static MulteScreenMenuDialog newInstance(boolean play, boolean mute) {
        MulteScreenMenuDialog fragment = new MulteScreenMenuDialog();
        Bundle args = new Bundle();
        args.putBoolean("play", play);
        args.putBoolean("mute", mute);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMultiScreenMenuListener(MultiScreenMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_multi_screen_menu, container, false);
        play = getArguments().getBoolean("play");
        mute = getArguments().getBoolean("mute");
        ImageButton btnMute = view.findViewById(R.id.btn_mute);
        ImageButton btnPlay = view.findViewById(R.id.btn_play);
        // Same icons as the tile: a TRUE mute entry is shown as sound on.
        btnMute.setImageResource(mute ? R.drawable.sound : R.drawable.sound_mute);
        btnPlay.setImageResource(play ? R.drawable.icons_pause : R.drawable.icons_play);
        btnMute.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        view.findViewById(R.id.btn_full).setOnClickListener(this);
        view.findViewById(R.id.btn_plus).setOnClickListener(this);
        btnMute.requestFocus();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, and the listener must be set by then.
        // The state sent is the state the menu opened with, not a toggled one: opened with play
        // true, the play button calls onPlayPause(true).
        dismiss();
        switch (v.getId()) {
            case R.id.btn_mute:
                listener.onSoundMute(mute);
                break;
            case R.id.btn_play:
                listener.onPlayPause(play);
                break;
            case R.id.btn_full:
                listener.onFullScreen();
                break;
            case R.id.btn_plus:
                listener.onPlus();
                break;
        }
    }
}
