/*
 * Shows a full-screen overlay with catch-up programme details and transport controls, driving the
 * player exposed by the host LivePlayerActivity. newInstance fills the programme fields, and
 * onCreateView binds views, fills text, sets initial focus and the play/pause icon, then starts
 * mUpdateTimeTask. That task refreshes the time labels and seek bar every second on the shared
 * handler. Button clicks, dialog keys and seek bar drags either act on the player directly or
 * report to the FocusedEvent and SelectedEvent listeners. Both listeners must be set before the
 * dialog is shown, because they are called without null checks. Pause, stop and destroy clear
 * every pending handler message.
 */
package tv.vol2.fatcattv.dialogfragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norlabex.cat.fcd.player.R;
import com.squareup.picasso.Picasso;

import tv.vol2.fatcattv.activity.LivePlayerActivity;
import tv.vol2.fatcattv.models.CatchUpEpg;
import tv.vol2.fatcattv.utils.Utils;

public class ShowCatchInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public ImageButton previousButton;
    public ImageButton rewindButton;
    public ImageButton playButton;
    public ImageButton forwardButton;
    public ImageButton nextButton;

    public TextView programTitle;
    public TextView programTime;
    public TextView programDescription;
    public TextView nextTimeLabel;
    public TextView nextProgram;

    public SeekBar seekBar;
    public TextView startTime;
    public TextView endTime;

    public ImageView channelImage;
    /**
     * Assigned only in newInstance, directly as fields rather than through fragment arguments.
     */
    public CatchUpEpg epg;
    public String nextTime;
    public String nextProgramTitle;
    public String imageUrl;
    /**
     * Chooses the initial focus: true puts it on the play button, false on the seek bar.
     */
    public boolean focusOnPlay = true;
    private FocusedEvent focusedEvent;
    private SelectedEvent selectedEvent;
    /**
     * Cached player state. When reading the player throws, the previous value is kept, starting
     * from false.
     */
    public boolean playWhenReady = false;
    /**
     * Built with the constructing thread's looper. It carries only mUpdateTimeTask, so clearing it
     * stops the refresh loop.
     */
    public final Handler handler = new Handler();

    /**
     * All five buttons share this fragment as focus and click listener, so onFocusChange and
     * onClick tell them apart by view id.
     */
    private void initView(View view) {
        previousButton = view.findViewById(R.id.image_previous);
        rewindButton = view.findViewById(R.id.image_rewind);
        playButton = view.findViewById(R.id.image_play);
        forwardButton = view.findViewById(R.id.image_forward);
        nextButton = view.findViewById(R.id.image_next);
        previousButton.setOnFocusChangeListener(this);
        rewindButton.setOnFocusChangeListener(this);
        playButton.setOnFocusChangeListener(this);
        forwardButton.setOnFocusChangeListener(this);
        nextButton.setOnFocusChangeListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        channelImage = view.findViewById(R.id.channel_image);
        programTitle = view.findViewById(R.id.txt_program);
        programTime = view.findViewById(R.id.txt_program_time);
        programDescription = view.findViewById(R.id.txt_program_description);
        nextTimeLabel = view.findViewById(R.id.txt_next_time);
        nextProgram = view.findViewById(R.id.txt_next_program);
        seekBar = view.findViewById(R.id.seekBar);
        // A maximum of 100 makes seek bar progress a percentage of the player duration, which
        // onProgressChanged relies on.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        startTime = view.findViewById(R.id.txt_start_time);
        endTime = view.findViewById(R.id.txt_end_time);
        // A missing or empty URL loads the bundled logo directly. Otherwise that logo serves as
        // both placeholder and error image.
        if (imageUrl == null || imageUrl.isEmpty()) {
            Picasso.get().load(R.drawable.logo_mm)
                    .into(channelImage);
        } else {
            Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.logo_mm)
                    .error(R.drawable.logo_mm)
                    .into(channelImage);
        }
    }

    /**
     * Reschedules itself each second, so one updateProgressBar call keeps it running until the
     * handler is cleared or progress passes 98. If the activity or player is missing it does
     * nothing that tick but still reschedules.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {

            try {
                if (getActivity() != null && ((LivePlayerActivity) requireActivity()).player != null) {
                    long totalDuration = ((LivePlayerActivity) getActivity()).player.getDuration();
                    long currentDuration = ((LivePlayerActivity) getActivity()).player.getCurrentPosition();
                    endTime.setText(" / " + Utils.milliSecondsToTimer(totalDuration));
                    startTime.setText("" + Utils.milliSecondsToTimer(currentDuration));
                    int progress = (Utils.getProgressPercentage(currentDuration, totalDuration));
                    seekBar.setProgress(progress);
                    // At 99 or 100 the loop ends. The return skips the repost at the bottom, and
                    // the removeCallbacks drops any other queued copy.
                    if (progress > 98) {
                        handler.removeCallbacks(mUpdateTimeTask);
                        return;
                    }
                }
            } catch (Exception e) {
                // Any failure reading the player or updating views resets the bar to 0, and the
                // loop still continues.
                seekBar.setProgress(0);
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The dialog runs this before passing keys to its views, so these keys are caught whatever has
     * focus. Only key-down is handled. Back closes the dialog. Rewind and fast-forward call the
     * activity's seek methods when a player exists, then notify the focus listener. All other keys
     * return false for default handling.
     */
    private boolean handleDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                // requireActivity throws if the fragment is detached, unlike the getActivity calls
                // elsewhere.
                if (((LivePlayerActivity) requireActivity()).player != null) {
                    ((LivePlayerActivity) getActivity()).seekRewind();
                }
                focusedEvent.onFocusedEvent();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                if (((LivePlayerActivity) getActivity()).player != null) {
                    ((LivePlayerActivity) getActivity()).seekForward();
                }
                focusedEvent.onFocusedEvent();
                return true;
            }

        }
        return false;
    }

    /**
     * Stores the values straight into fields. The caller must still set both listeners before
     * showing the fragment.
     */
    public static ShowCatchInfoDlgFragment newInstance(CatchUpEpg epg, String imageUrl,
                                                       String next_time, String next_program, boolean focusOnPlay) {
        ShowCatchInfoDlgFragment catchInfoDlgFragment = new ShowCatchInfoDlgFragment();
        catchInfoDlgFragment.epg = epg;
        catchInfoDlgFragment.nextTime = next_time;
        catchInfoDlgFragment.nextProgramTitle = next_program;
        catchInfoDlgFragment.imageUrl = imageUrl;
        catchInfoDlgFragment.focusOnPlay = focusOnPlay;
        return catchInfoDlgFragment;
    }

    /**
     * Rewind and forward hand the view id to the selection listener, then restart the refresh.
     * Removing the task first keeps a single copy queued, because posting the same Runnable twice
     * would refresh twice per second.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_rewind:
            case R.id.image_forward:
                selectedEvent.onSelectedEvent(v.getId());
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            case R.id.image_play:
                try {
                    // Reads live state so the toggle matches the player even after outside
                    // changes, falling back to the cached value if this throws.
                    playWhenReady = ((LivePlayerActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception ignored) {
                }
                // The icon shows the action now available. Pausing shows the play icon, and
                // resuming shows the pause icon.
                if (playWhenReady) {
                    if (((LivePlayerActivity) requireActivity()).player != null) {
                        playButton.setImageResource(R.drawable.exo_icon_play);
                        ((LivePlayerActivity) requireActivity()).player.setPlayWhenReady(false);
                    }
                } else {
                    if (((LivePlayerActivity) requireActivity()).player != null) {
                        playButton.setImageResource(R.drawable.exo_icon_pause);
                        ((LivePlayerActivity) requireActivity()).player.setPlayWhenReady(true);
                    }
                }
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();
                break;
            // Previous and next only report the id. Changing programmes is left to the listener.
            case R.id.image_previous:
            case R.id.image_next:
                selectedEvent.onSelectedEvent(v.getId());
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the full-screen style to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_catch_info, container);

        initView(view);
        // Start and stop timestamps are numeric strings in seconds, scaled to milliseconds for
        // Utils.formatTime. For example, "3600" becomes 3600000 ms. Non-numeric text makes
        // Long.parseLong throw.
        programTime.setText(Utils.formatTime(Long.parseLong(epg.getStart_timestamp()) * 1000, true) + " - " + Utils.formatTime(Long.parseLong(epg.getStop_timestamp()) * 1000, true));
        // Title and description pass through Utils.decode64String, while the next programme title
        // is shown unchanged.
        programTitle.setText(Utils.decode64String(epg.getTitle()));
        if (epg.getDescription() == null || epg.getDescription().isEmpty()) {
            programDescription.setText(getContext().getString(R.string.no_information));
        } else {
            programDescription.setText(Utils.decode64String(epg.getDescription()));
        }
        nextTimeLabel.setText(nextTime);
        if (nextProgramTitle == null || nextProgramTitle.isEmpty()) {
            nextProgram.setText(getContext().getString(R.string.no_information));
        } else {
            nextProgram.setText(nextProgramTitle);
        }
        if (focusOnPlay) {
            playButton.requestFocus();
        } else {
            seekBar.requestFocus();
        }
        // Failure reading the player leaves playWhenReady false, so the play icon is shown.
        if (getActivity() != null) {
            try {
                playWhenReady = ((LivePlayerActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception ignored) {
            }
        }
        if (playWhenReady) {
            playButton.setImageResource(R.drawable.exo_icon_pause);
        } else {
            playButton.setImageResource(R.drawable.exo_icon_play);
        }
        // Removing before posting leaves exactly one pending copy of the refresh task.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        // Installed on the dialog rather than the root view, so back and media keys reach
        // handleDialogKey before the focused button.
        getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> handleDialogKey(dialogInterface, keyCode, event));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message, so no queued refresh touches views
        // after this point.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A focused button gets a white circle with a black icon and notifies the focus listener.
     * Losing focus restores a transparent background and white icon.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.image_play:
                if (hasFocus) {
                    playButton.setBackgroundResource(R.drawable.circle_white);
                    playButton.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    playButton.setBackgroundResource(R.color.trans_parent);
                    playButton.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_rewind:
                if (hasFocus) {
                    rewindButton.setBackgroundResource(R.drawable.circle_white);
                    rewindButton.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    rewindButton.setBackgroundResource(R.color.trans_parent);
                    rewindButton.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_forward:
                if (hasFocus) {
                    forwardButton.setBackgroundResource(R.drawable.circle_white);
                    forwardButton.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    forwardButton.setBackgroundResource(R.color.trans_parent);
                    forwardButton.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_next:
                if (hasFocus) {
                    nextButton.setBackgroundResource(R.drawable.circle_white);
                    nextButton.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    nextButton.setBackgroundResource(R.color.trans_parent);
                    nextButton.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_previous:
                if (hasFocus) {
                    previousButton.setBackgroundResource(R.drawable.circle_white);
                    previousButton.setColorFilter(Color.BLACK);
                    focusedEvent.onFocusedEvent();
                } else {
                    previousButton.setBackgroundResource(R.color.trans_parent);
                    previousButton.setColorFilter(Color.WHITE);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh loop is not restarted on resume, and runs again only when updateProgressBar
        // is next called, as from a button click.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        focusedEvent.onFocusedEvent();
        if (getActivity() != null) {
            if (((LivePlayerActivity) getActivity()).player != null && fromUser) {
                handler.removeCallbacks(mUpdateTimeTask);
                seekBar.setProgress(progress);
                // The product is computed as a long before the int cast. For example, a 600000 ms
                // duration at progress 25 seeks to 150000 ms.
                int currentPosition = (int) (((LivePlayerActivity) requireActivity()).player.getDuration() * progress / 100);
                ((LivePlayerActivity) requireActivity()).player.seekTo(currentPosition);
                startTime.setText("" + Utils.milliSecondsToTimer(currentPosition));

            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears all pending work again, for the case where the dialog stops without passing
        // through pause first.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Seeks once more to the final thumb position using Utils.progressToTimer, and leaves the
     * refresh loop stopped.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getActivity() != null && ((LivePlayerActivity) requireActivity()).player != null) {
            handler.removeCallbacks(mUpdateTimeTask);
            long totalDuration = ((LivePlayerActivity) requireActivity()).player.getDuration();
            int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);
            ((LivePlayerActivity) requireActivity()).player.seekTo(currentPosition);
            startTime.setText("" + Utils.milliSecondsToTimer(currentPosition));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fires when any transport button gains focus, on rewind and fast-forward keys, and on every
     * seek bar change.
     */
    public interface FocusedEvent {
        void onFocusedEvent();
    }

    public void setFocusedEventListener(FocusedEvent focusedEventListener) {
        this.focusedEvent = focusedEventListener;
    }

    /**
     * Receives the id of the rewind, forward, previous or next button that was clicked.
     */
    public interface SelectedEvent {
        void onSelectedEvent(int viewId);
    }

    public void setSelectedEventListener(SelectedEvent selectedEventListener) {
        this.selectedEvent = selectedEventListener;
    }

    /**
     * Posts the first refresh after 100 ms without removing earlier copies, so callers remove
     * mUpdateTimeTask first.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }
}
