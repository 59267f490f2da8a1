/*
 * Shows two to nine video tiles on one screen, each with its own ExoPlayer, and lets the user pick
 * a channel for a tile, mute it, pause it or enlarge it through dialogs. Several parallel lists,
 * indexed by tile number from 0 to num_screen - 1, hold each tile's views, player, stream URL and
 * sound flag; onCreate fills them and the other methods read them by that index. Clicks, the menu
 * key and focus changes lead to showMenu, whose dialog callbacks call toggleMute, toggleFullScreen
 * or setChannel, and a chosen channel flows through setChannelAt into playVideo. Players are
 * released in onStop and rebuilt from the stored URLs in onResume.
 */
package com.norlabex.cat.fcd.player.activity.multi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.helper.ExoHelper;
import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.User;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.List;

public class MultiActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Read from shared preferences in onCreate; used to build each channel's URL and handed to the
     * channel picker.
     */
    public User user;
    public SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Tile count taken from the launching intent; every per-tile loop runs from 0 to this value.
     */
    private int num_screen;
    /**
     * The PlayerView of each tile, at the tile's index; playVideo attaches each new player to the
     * view at the same index.
     */
    private List<PlayerView> playerViewList = new ArrayList<>(9);

    /**
     * Stream URL last chosen for each tile; an empty string marks a tile with no channel, which
     * onResume skips.
     */
    private List<String> contentUriList = new ArrayList<>(9);
    private List<ImageView> imageViewList = new ArrayList<>(9);
    /**
     * TRUE means the tile is audible: toggleMute turns a TRUE entry to FALSE and the volume to 0.
     * All entries start TRUE.
     */
    private List<Boolean> muteList = new ArrayList<>(9);
    /**
     * One slot per tile; null means the tile has no player right now, and the other methods test
     * for null before using a slot.
     */
    private List<SimpleExoPlayer> playerList = new ArrayList<>(9);
    private List<DataSource.Factory> dataSourceFactoryList = new ArrayList<>(9);
    /**
     * The focusable container of each tile; its focus decides which tile has sound and its
     * visibility is switched in full screen.
     */
    private List<RelativeLayout> laySurfaceList = new ArrayList<>(9);
    /**
     * True while one tile fills the screen; toggleFullScreen flips it and the back key and
     * onResume read it.
     */
    private boolean is_full = false;
    /**
     * Tile whose menu was opened last; stays -1 until the first menu, is saved across recreation
     * and tells full screen which tile to keep.
     */
    private int selected_screen_id = -1;

    /**
     * Replaces a tile's stream: the old player is released before the new URL is stored and
     * played, so two players never share the slot.
     */
    private void setChannelAt(int screen_id, Channel channel) {
        releaseMediaPlayer(screen_id);
        contentUriList.set(screen_id, channel.getUrl(this.user));
        playVideo(screen_id, channel.getUrl(this.user));
        // playVideo leaves the new player at volume 0; moving focus onto this tile makes
        // onFocusChange give it sound and silence the rest.
        laySurfaceList.get(screen_id).requestFocus();
    }

    /**
     * Stops and releases a tile's player and leaves null in its slot. The list is filled to
     * num_screen entries in onCreate, so the slot is normally cleared in place.
     */
    private void releaseMediaPlayer(int screen_id) {
        if (playerList.get(screen_id) != null) {
            playerList.get(screen_id).stop();
            playerList.get(screen_id).release();
        }
        if (playerList.size() != num_screen)
            playerList.add(screen_id, null);
        else
            playerList.set(screen_id, null);
    }

    /**
     * Opens the channel picker for a tile, or closes it if a picker tagged "fragment_alert" is
     * already showing, so a second call acts as a toggle.
     */
    private void setChannel(final int screen_id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            ChooseChannelActivity fragment = ChooseChannelActivity.newInstance(user);
            // The listener is a lambda holding screen_id; it is lost if the activity is recreated,
            // which is why onCreate binds it again from the saved tile index.
            fragment.setSelectChannelListener(channel -> setChannelAt(screen_id, channel));
            fragment.show(fm, "fragment_alert");

            laySurfaceList.get(screen_id).requestFocus();
        }

    }

    /**
     * Sets one tile's sound: is_mute true stores FALSE, shows the muted icon and sets volume 0;
     * false does the reverse. A tile without a player is left untouched, its flag and icon
     * included.
     */
    private void setMute(boolean is_mute, int screen_id) {
        ImageView img_voice = imageViewList.get(screen_id);
        if (is_mute) {
            if (playerList.get(screen_id) != null) {
                muteList.set(screen_id, Boolean.FALSE);
                img_voice.setImageResource(R.drawable.sound_mute);
                playerList.get(screen_id).setVolume(0f);
            }
        } else {
            if (playerList.get(screen_id) != null) {
                muteList.set(screen_id, Boolean.TRUE);
                img_voice.setImageResource(R.drawable.sound);
                playerList.get(screen_id).setVolume(100f);
            }
        }
    }

    /**
     * Opens the per-tile menu dialog, or closes it if one tagged "fragent_tag" is showing. The
     * tile index is recorded first so that full screen and a restored channel picker act on this
     * tile.
     */
    private void showMenu(final int screen_id) {
        selected_screen_id = screen_id;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragent_tag");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
            ft.commit();
        } else {
            // A tile without a player is reported to the dialog as playing, since there is no
            // player to ask.
            boolean play = true;
            if(playerList.get(screen_id)!= null) {
               play  = playerList.get(screen_id).getPlayWhenReady();
            }

            // The dialog gets the current play state and the tile's sound flag (TRUE meaning
            // audible) so it can show matching controls.
            MulteScreenMenuDialog fragment = MulteScreenMenuDialog.newInstance(play, muteList.get(screen_id));

            fragment.setMultiScreenMenuListener(new MulteScreenMenuDialog.MultiScreenMenuListener() {
                @Override
                public void onSoundMute(boolean is_mute) {
                    toggleMute(screen_id);
                }

                @Override
                public void onPlayPause(boolean is_play) {
                    // The dialog reports the current play state, and the player is set to the
                    // opposite. An empty tile has no player to set.
                    if (playerList.get(screen_id) == null) return;
                    if (is_play)
                        playerList.get(screen_id).setPlayWhenReady(false);
                    else
                        playerList.get(screen_id).setPlayWhenReady(true);
                }

                @Override
                public void onFullScreen() {

                    // selected_screen_id was set to this tile when the menu opened, so it names
                    // the same tile as screen_id.
                    toggleFullScreen(selected_screen_id);
                    // Puts focus back on the tile after the layout change, which through
                    // onFocusChange keeps its sound on.
                    laySurfaceList.get(screen_id).requestFocus();
                }

                @Override
                public void onPlus() {
                    // Opening the picker from the menu keeps selected_screen_id equal to this
                    // tile, the value onCreate uses to rebind a restored picker.
                    setChannel(screen_id);
                }
            });
            fragment.show(fm, "fragent_tag");
        }
    }

    /**
     * Switches between one tile filling the screen and the full grid. Entering releases every
     * other tile's player and hides its views; leaving shows them again and restarts each from its
     * stored URL. The layout change depends on num_screen: the two- and three-tile layouts move
     * ConstraintLayout guidelines, the larger ones hide or show whole rows.
     */
    private void toggleFullScreen(int screen_id) {
        if (!is_full) {
            is_full = true;
            for (int i = 0; i < num_screen; i++) {
                if (screen_id == i) {
                    laySurfaceList.get(i).setVisibility(View.VISIBLE);
                    playerViewList.get(i).setVisibility(View.VISIBLE);
                } else {
                    releaseMediaPlayer(i);
                    laySurfaceList.get(i).setVisibility(View.GONE);
                    playerViewList.get(i).setVisibility(View.GONE);
                }
            }

            // Any tile count without a case here changes only tile visibility, not the layout.
            switch (num_screen) {
                case 2: {
                    ConstraintLayout container = findViewById(R.id.fullContainer);

                    ConstraintSet constraintSet = new ConstraintSet();

                    // The ConstraintSet copies the container's current constraints, so only the
                    // guidelines set below change.
                    constraintSet.clone(container);
                    if (screen_id == 0) {
                        // Guideline positions are fractions of the container (0 to 1); pushing
                        // guidelines to 0 or 1 collapses the other tile's area and gives the
                        // chosen one the whole screen.
                        constraintSet.setGuidelinePercent(R.id.guideline1, 1);
                        constraintSet.setGuidelinePercent(R.id.guideline2, 0);
                        constraintSet.setGuidelinePercent(R.id.guideline3, 1);
                    } else {
                        constraintSet.setGuidelinePercent(R.id.guideline1, 0);
                        constraintSet.setGuidelinePercent(R.id.guideline2, 0);
                        constraintSet.setGuidelinePercent(R.id.guideline3, 1);
                    }

                    // Called before applyTo so the guideline move is animated rather than applied
                    // in one jump.
                    TransitionManager.beginDelayedTransition(container);
                    constraintSet.applyTo(container);
                }
                break;
                case 3: {
                    ConstraintLayout container = findViewById(R.id.fullContainer);

                    ConstraintSet constraintSet = new ConstraintSet();

                    constraintSet.clone(container);
                    // Each tile is enlarged by moving the guidelines around it to the container's
                    // edges; which guidelines move depends on the tile.
                    if (screen_id == 0) {
                        constraintSet.setGuidelinePercent(R.id.guideline1, 0f);
                        constraintSet.setGuidelinePercent(R.id.guideline3, 1f);
                        constraintSet.setGuidelinePercent(R.id.guideline4, 1f);
                    } else if (screen_id == 1) {
                        constraintSet.setGuidelinePercent(R.id.guideline2, 1f);
                        constraintSet.setGuidelinePercent(R.id.guideline4, 0f);
                    } else {
                        constraintSet.setGuidelinePercent(R.id.guideline2, 0f);
                        constraintSet.setGuidelinePercent(R.id.guideline4, 0f);
                    }

                    TransitionManager.beginDelayedTransition(container);
                    constraintSet.applyTo(container);
                }
                break;
                case 4: {
                    // The four-tile layout has two rows: tiles 0 and 1 in linearLayout1, tiles 2
                    // and 3 in linearLayout2. Both rows are shown first, then the row without the
                    // chosen tile is hidden.
                    LinearLayout linear_1 = findViewById(R.id.linearLayout1);
                    LinearLayout linear_2 = findViewById(R.id.linearLayout2);
                    linear_1.setVisibility(View.VISIBLE);
                    linear_2.setVisibility(View.VISIBLE);

                    // Only the pass where i equals screen_id acts, so the loop does the same as
                    // one check on screen_id; an index outside 0 to 3 hides no row.
                    for (int i = 0; i < 4; i++) {
                        if (screen_id == i) {
                            if (screen_id < 2) {
                                linear_2.setVisibility(View.GONE);
                            } else {
                                linear_1.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
                case 6: {
                    // Six tiles sit two per row in three rows: 0-1, 2-3 and 4-5. For tile 3: not
                    // below 2, not above 3, so rows 1 and 3 are hidden and row 2 stays.
                    LinearLayout linear_1 = findViewById(R.id.linearLayout1);
                    LinearLayout linear_2 = findViewById(R.id.linearLayout2);
                    LinearLayout linear_3 = findViewById(R.id.linearLayout3);
                    linear_1.setVisibility(View.VISIBLE);
                    linear_2.setVisibility(View.VISIBLE);
                    linear_3.setVisibility(View.VISIBLE);

                    for (int i = 0; i < 6; i++) {
                        if (screen_id == i) {
                            if (screen_id < 2) {
                                linear_2.setVisibility(View.GONE);
                                linear_3.setVisibility(View.GONE);
                            } else if (screen_id > 3) {
                                linear_1.setVisibility(View.GONE);
                                linear_2.setVisibility(View.GONE);
                            } else {
                                linear_1.setVisibility(View.GONE);
                                linear_3.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
                case 9: {
                    // Nine tiles sit three per row: 0-2, 3-5 and 6-8. For tile 7: above 5, so rows
                    // 1 and 2 are hidden and row 3 stays.
                    LinearLayout linear_1 = findViewById(R.id.linearLayout1);
                    LinearLayout linear_2 = findViewById(R.id.linearLayout2);
                    LinearLayout linear_3 = findViewById(R.id.linearLayout3);
                    linear_1.setVisibility(View.VISIBLE);
                    linear_2.setVisibility(View.VISIBLE);
                    linear_3.setVisibility(View.VISIBLE);

                    for (int i = 0; i < 9; i++) {
                        if (screen_id == i) {
                            if (screen_id < 3) {
                                linear_2.setVisibility(View.GONE);
                                linear_3.setVisibility(View.GONE);
                            } else if (screen_id > 5) {
                                linear_1.setVisibility(View.GONE);
                                linear_2.setVisibility(View.GONE);
                            } else {
                                linear_1.setVisibility(View.GONE);
                                linear_3.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        } else {
            // Every tile other than the enlarged one gets a new player from its stored URL; the
            // enlarged tile keeps the player it already has.
            is_full = false;
            for (int i = 0; i < num_screen; i++) {
                if (screen_id != i) {
                    laySurfaceList.get(i).setVisibility(View.VISIBLE);
                    playerViewList.get(i).setVisibility(View.VISIBLE);

                    playVideo(i, contentUriList.get(i));
                }
            }
            switch (num_screen) {
                case 2: {
                    ConstraintLayout container = findViewById(R.id.fullContainer);

                    ConstraintSet constraintSet = new ConstraintSet();

                    constraintSet.clone(container);
                    // These fractions give back the grid positions for two tiles; the case for
                    // three tiles below does the same with its four guidelines.
                    constraintSet.setGuidelinePercent(R.id.guideline1, 0.50f);
                    constraintSet.setGuidelinePercent(R.id.guideline2, 0.25f);
                    constraintSet.setGuidelinePercent(R.id.guideline3, 0.75f);

                    TransitionManager.beginDelayedTransition(container);
                    constraintSet.applyTo(container);
                }
                break;
                case 3: {
                    ConstraintLayout container = findViewById(R.id.fullContainer);

                    ConstraintSet constraintSet = new ConstraintSet();

                    constraintSet.clone(container);
                    constraintSet.setGuidelinePercent(R.id.guideline1, 0.25f);
                    constraintSet.setGuidelinePercent(R.id.guideline2, 0.50f);
                    constraintSet.setGuidelinePercent(R.id.guideline3, 0.75f);
                    constraintSet.setGuidelinePercent(R.id.guideline4, 0.5f);

                    TransitionManager.beginDelayedTransition(container);
                    constraintSet.applyTo(container);
                }
                break;
                case 4: {
                    // Tiles were hidden one by one above, so here only the rows need to be shown
                    // again.
                    LinearLayout linear_1 = findViewById(R.id.linearLayout1);
                    LinearLayout linear_2 = findViewById(R.id.linearLayout2);
                    linear_1.setVisibility(View.VISIBLE);
                    linear_2.setVisibility(View.VISIBLE);
                }
                break;
                case 6: {
                    LinearLayout linear_1 = findViewById(R.id.linearLayout1);
                    LinearLayout linear_2 = findViewById(R.id.linearLayout2);
                    LinearLayout linear_3 = findViewById(R.id.linearLayout3);
                    linear_1.setVisibility(View.VISIBLE);
                    linear_2.setVisibility(View.VISIBLE);
                    linear_3.setVisibility(View.VISIBLE);
                }
                break;
                case 9: {
                    LinearLayout linear_1 = findViewById(R.id.linearLayout1);
                    LinearLayout linear_2 = findViewById(R.id.linearLayout2);
                    LinearLayout linear_3 = findViewById(R.id.linearLayout3);
                    linear_1.setVisibility(View.VISIBLE);
                    linear_2.setVisibility(View.VISIBLE);
                    linear_3.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    break;
            }
        }
    }

    private void toggleMute(int screen_id) {
        ImageView img_voice = imageViewList.get(screen_id);
        if (muteList.get(screen_id)) {
            if (playerList.get(screen_id) != null) {
                muteList.set(screen_id, Boolean.FALSE);
                img_voice.setImageResource(R.drawable.sound_mute);
                playerList.get(screen_id).setVolume(0f);
            }
        } else {
            if (playerList.get(screen_id) != null) {
                muteList.set(screen_id, Boolean.TRUE);
                img_voice.setImageResource(R.drawable.sound);
                playerList.get(screen_id).setVolume(100f);
            }
        }
    }

    /**
     * Handles back and menu on key-down only; other keys and key-up events go straight to the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final View view = getCurrentFocus();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    // In full screen, back leaves full screen instead of closing. The players of
                    // the other tiles were released on entering, so the release loop mainly clears
                    // slots before toggleFullScreen restarts them.
                    if (is_full) {
                        for (int i = 0; i < num_screen; i++) {
                            if (i != selected_screen_id)
                                releaseMediaPlayer(i);
                        }
                        toggleFullScreen(selected_screen_id);
                        // Returns without passing this key-down to super, so the default back
                        // handling does not run for it.
                        return false;
                    } else {
                        // Outside full screen every player is released before finish(), and the
                        // event then still reaches super.dispatchKeyEvent.
                        for (int i = 0; i < num_screen; i++) {
                            releaseMediaPlayer(i);
                        }
                        finish();
                    }
                }
                break;

                // The menu key opens the menu of the tile that has focus, mapping lay1 to lay9
                // onto indexes 0 to 8; any other focused view opens nothing.
                case KeyEvent.KEYCODE_MENU: {

                    switch (view.getId()) {
                        case R.id.lay1: {
                            showMenu(0);
                        }
                        break;
                        case R.id.lay2: {
                            showMenu(1);
                        }
                        break;
                        case R.id.lay3: {
                            showMenu(2);
                        }
                        break;
                        case R.id.lay4: {
                            showMenu(3);
                        }
                        break;
                        case R.id.lay5: {
                            showMenu(4);
                        }
                        break;
                        case R.id.lay6: {
                            showMenu(5);
                        }
                        break;
                        case R.id.lay7: {
                            showMenu(6);
                        }
                        break;
                        case R.id.lay8: {
                            showMenu(7);
                        }
                        break;
                        case R.id.lay9: {
                            showMenu(8);
                        }
                        break;
                        default:
                            break;
                    }
                }
                break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * A tap on a tile or on its sound icon opens that tile's menu; the icon does not change the
     * sound by itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mute1:
            case R.id.lay1: {
                showMenu(0);
            }
            break;
            case R.id.mute2:
            case R.id.lay2: {
                showMenu(1);
            }
            break;
            case R.id.mute3:
            case R.id.lay3: {
                showMenu(2);
            }
            break;
            case R.id.mute4:
            case R.id.lay4: {
                showMenu(3);
            }
            break;
            case R.id.mute5:
            case R.id.lay5: {
                showMenu(4);
            }
            break;
            case R.id.mute6:
            case R.id.lay6: {
                showMenu(5);
            }
            break;
            case R.id.mute7:
            case R.id.lay7: {
                showMenu(6);
            }
            break;
            case R.id.mute8:
            case R.id.lay8: {
                showMenu(7);
            }
            break;
            case R.id.mute9:
            case R.id.lay9: {
                showMenu(8);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds the screen for the tile count in the intent (4 when absent), fills the per-tile
     * lists, wires listeners on each tile and sound icon, and rebinds a channel picker restored
     * with the activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Tile counts 9, 6, 4 and 3 each load their own layout; any other value loads the two-tile
        // layout.
        num_screen = intent.getIntExtra("num_screen", 4);
        if (num_screen == 9) {
            setContentView(R.layout.activity_multi_nine);
        } else if (num_screen == 6) {
            setContentView(R.layout.activity_multi_six);
        } else if (num_screen == 4) {
            setContentView(R.layout.activity_multi_four);
        } else if (num_screen == 3) {
            setContentView(R.layout.activity_multi_screen_three);
        } else {
            setContentView(R.layout.activity_multi_screen_two);
        }

        this.sharedPreferenceHelper = new SharedPreferenceHelper(this);
        Configuration config = this.sharedPreferenceHelper.getConfiguration();

        if (config != null) {
            config.setupBackgroundActivity(this);

        }

        this.user = this.sharedPreferenceHelper.getSharedPreferenceUser();


        // Initialize Values
        for (int i = 0; i < this.num_screen; i++) {
            contentUriList.add("");
            playerList.add(null);
            dataSourceFactoryList.add(null);
            muteList.add(Boolean.TRUE);
        }

        findViewById(R.id.lay1).setOnClickListener(this);
        findViewById(R.id.lay1).setOnFocusChangeListener(this);
        // add(index, ...) here always inserts at the current end of the list, so the index of each
        // view matches its tile number.
        imageViewList.add(0, (ImageView) findViewById(R.id.mute1));
        findViewById(R.id.mute1).setOnClickListener(this);

        PlayerView video_view1 = findViewById(R.id.surface_view1);
        playerViewList.add(video_view1);
        laySurfaceList.add((RelativeLayout) findViewById(R.id.lay1));

        findViewById(R.id.lay2).setOnClickListener(this);
        findViewById(R.id.lay2).setOnFocusChangeListener(this);
        imageViewList.add(1, (ImageView) findViewById(R.id.mute2));
        findViewById(R.id.mute2).setOnClickListener(this);

        //Init surface View - 2
        PlayerView video_view2 = findViewById(R.id.surface_view2);
        playerViewList.add(1, video_view2);
        laySurfaceList.add((RelativeLayout) findViewById(R.id.lay2));

        // Remaining screens depend on the layout's screen count
        if (num_screen == 9) {
            findViewById(R.id.lay3).setOnClickListener(this);
            findViewById(R.id.lay3).setOnFocusChangeListener(this);
            findViewById(R.id.mute3).setOnClickListener(this);
            imageViewList.add(2, (ImageView) findViewById(R.id.mute3));
            PlayerView video_view3 = findViewById(R.id.surface_view3);
            playerViewList.add(2, video_view3);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay3));

            findViewById(R.id.lay4).setOnClickListener(this);
            findViewById(R.id.lay4).setOnFocusChangeListener(this);
            findViewById(R.id.mute4).setOnClickListener(this);
            imageViewList.add(3, (ImageView) findViewById(R.id.mute4));
            PlayerView video_view4 = findViewById(R.id.surface_view4);
            playerViewList.add(3, video_view4);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay4));

            findViewById(R.id.lay5).setOnClickListener(this);
            findViewById(R.id.lay5).setOnFocusChangeListener(this);
            findViewById(R.id.mute5).setOnClickListener(this);
            imageViewList.add(4, (ImageView) findViewById(R.id.mute5));
            PlayerView video_view5 = findViewById(R.id.surface_view5);
            playerViewList.add(4, video_view5);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay5));

            findViewById(R.id.lay6).setOnClickListener(this);
            findViewById(R.id.lay6).setOnFocusChangeListener(this);
            findViewById(R.id.mute6).setOnClickListener(this);
            imageViewList.add(5, (ImageView) findViewById(R.id.mute6));
            PlayerView video_view6 = findViewById(R.id.surface_view6);
            playerViewList.add(5, video_view6);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay6));

            findViewById(R.id.lay7).setOnClickListener(this);
            findViewById(R.id.lay7).setOnFocusChangeListener(this);
            findViewById(R.id.mute7).setOnClickListener(this);
            imageViewList.add(6, (ImageView) findViewById(R.id.mute7));
            PlayerView video_view7 = findViewById(R.id.surface_view7);
            playerViewList.add(6, video_view7);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay7));

            findViewById(R.id.lay8).setOnClickListener(this);
            findViewById(R.id.lay8).setOnFocusChangeListener(this);
            findViewById(R.id.mute8).setOnClickListener(this);
            imageViewList.add(7, (ImageView) findViewById(R.id.mute8));
            PlayerView video_view8 = findViewById(R.id.surface_view8);
            playerViewList.add(7, video_view8);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay8));

            findViewById(R.id.lay9).setOnClickListener(this);
            findViewById(R.id.lay9).setOnFocusChangeListener(this);
            findViewById(R.id.mute9).setOnClickListener(this);
            imageViewList.add(8, (ImageView) findViewById(R.id.mute9));
            PlayerView video_view9 = findViewById(R.id.surface_view9);
            playerViewList.add(8, video_view9);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay9));
        } else if (num_screen == 6) {
            findViewById(R.id.lay3).setOnClickListener(this);
            findViewById(R.id.lay3).setOnFocusChangeListener(this);
            findViewById(R.id.mute3).setOnClickListener(this);
            imageViewList.add(2, (ImageView) findViewById(R.id.mute3));
            PlayerView video_view3 = findViewById(R.id.surface_view3);
            playerViewList.add(2, video_view3);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay3));

            findViewById(R.id.lay4).setOnClickListener(this);
            findViewById(R.id.lay4).setOnFocusChangeListener(this);
            findViewById(R.id.mute4).setOnClickListener(this);
            imageViewList.add(3, (ImageView) findViewById(R.id.mute4));
            PlayerView video_view4 = findViewById(R.id.surface_view4);
            playerViewList.add(3, video_view4);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay4));

            findViewById(R.id.lay5).setOnClickListener(this);
            findViewById(R.id.lay5).setOnFocusChangeListener(this);
            findViewById(R.id.mute5).setOnClickListener(this);
            imageViewList.add(4, (ImageView) findViewById(R.id.mute5));
            PlayerView video_view5 = findViewById(R.id.surface_view5);
            playerViewList.add(4, video_view5);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay5));

            findViewById(R.id.lay6).setOnClickListener(this);
            findViewById(R.id.lay6).setOnFocusChangeListener(this);
            findViewById(R.id.mute6).setOnClickListener(this);
            imageViewList.add(5, (ImageView) findViewById(R.id.mute6));
            PlayerView video_view6 = findViewById(R.id.surface_view6);
            playerViewList.add(5, video_view6);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay6));
        } else if (num_screen == 4) {
            findViewById(R.id.lay3).setOnClickListener(this);
            findViewById(R.id.lay3).setOnFocusChangeListener(this);
            findViewById(R.id.mute3).setOnClickListener(this);
            imageViewList.add(2, (ImageView) findViewById(R.id.mute3));
            PlayerView video_view3 = findViewById(R.id.surface_view3);
            playerViewList.add(2, video_view3);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay3));

            findViewById(R.id.lay4).setOnClickListener(this);
            findViewById(R.id.lay4).setOnFocusChangeListener(this);
            findViewById(R.id.mute4).setOnClickListener(this);
            imageViewList.add(3, (ImageView) findViewById(R.id.mute4));
            PlayerView video_view4 = findViewById(R.id.surface_view4);
            playerViewList.add(3, video_view4);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay4));
        } else if (num_screen == 3) {
            findViewById(R.id.lay3).setOnClickListener(this);
            findViewById(R.id.lay3).setOnFocusChangeListener(this);
            findViewById(R.id.mute3).setOnClickListener(this);
            imageViewList.add(2, (ImageView) findViewById(R.id.mute3));
            PlayerView video_view3 = findViewById(R.id.surface_view3);
            playerViewList.add(2, video_view3);
            laySurfaceList.add((RelativeLayout) findViewById(R.id.lay3));
        }
        // A channel picker restored with the activity gets its listener again, for the tile whose
        // menu opened it.
        ChooseChannelActivity chooser = (ChooseChannelActivity) getSupportFragmentManager().findFragmentByTag("fragment_alert");
        if (chooser != null) {
            // The tile index comes from onSaveInstanceState; it is also written back to
            // selected_screen_id so later menu actions use the same tile.
            final int screen_id = selected_screen_id = savedInstanceState.getInt("selected_screen_id");
            chooser.setSelectChannelListener(channel -> setChannelAt(screen_id, channel));
        }
    }

    /**
     * Keeps the tile index that the restored channel picker in onCreate needs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_screen_id", selected_screen_id);
    }

    /**
     * When a tile gains focus it becomes the only audible tile: it is unmuted and every other tile
     * is muted. A view not matched below counts as tile 0.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            int id = 0;
            switch (v.getId()) {
                case R.id.lay1: {
                    id = 0;
                }
                break;
                case R.id.lay2: {
                    id = 1;
                }
                break;
                case R.id.lay3: {
                    id = 2;
                }
                break;
                case R.id.lay4: {
                    id = 3;
                }
                break;
                case R.id.lay5: {
                    id = 4;
                }
                break;
                case R.id.lay6: {
                    id = 5;
                }
                break;
                case R.id.lay7: {
                    id = 6;
                }
                break;
                case R.id.lay8: {
                    id = 7;
                }
                break;
                case R.id.lay9: {
                    id = 8;
                }
                break;
                default:
                    break;
            }

            // setMute skips tiles without a player, so those keep their flag and icon unchanged.
            for (int i = 0; i < num_screen; i++) {
                if (i == id)
                    setMute(false, i);
                else
                    setMute(true, i);
            }
        }
    }


    /**
     * Runs after onStop has released every player, so players are rebuilt here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Tiles released in onStop play their stored URLs again; in full screen only the shown one.
        for (int i = 0; i < num_screen; i++) {
            // Tiles that already have a player or have no channel are skipped, and in full screen
            // only the enlarged tile plays, matching the views that are visible.
            if (playerList.get(i) == null && !contentUriList.get(i).isEmpty() && (!is_full || i == selected_screen_id))
                playVideo(i, contentUriList.get(i));
        }
    }

    /**
     * Releases every tile's player while the activity is not visible; the URLs stay stored for
     * onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        for (int i = 0; i < num_screen; i++) {
            releaseMediaPlayer(i);
        }
    }

    /**
     * Builds a new player for a tile, attaches it to the tile's view and starts loading the URL as
     * a progressive stream. An existing player is stopped before its slot is overwritten. Any
     * exception is printed and swallowed, so the tile keeps whatever state the steps before the
     * failure left.
     */
    public void playVideo(final int screen_id, String url) {
        try {
            if (playerList.get(screen_id) != null) {
                playerList.get(screen_id).stop();
            }
            playerList.set(screen_id, new SimpleExoPlayer.Builder(this).build());
            // A new data source factory is built for each call, sending the user agent that
            // ExoHelper supplies.
            dataSourceFactoryList.set(screen_id, new DefaultDataSourceFactory(this, ExoHelper.getDefaultUserAgent()));
            playerViewList.get(screen_id).setPlayer(playerList.get(screen_id));
            playerViewList.get(screen_id).setControllerAutoShow(false);
            // ProgressiveMediaSource reads the URL as one continuous media file rather than a
            // segmented manifest.
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactoryList.get(screen_id)).createMediaSource(Uri.parse(url));

            // The view fills the tile and the player crops the video to fit, so tiles of any shape
            // show no empty bars.
            playerViewList.get(screen_id).setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            playerViewList.get(screen_id).setTransitionName("");

            playerList.get(screen_id).setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            playerList.get(screen_id).setPlayWhenReady(true);
            // setPlayWhenReady(true) is set before prepare, so playback starts as soon as enough
            // data has loaded.
            playerList.get(screen_id).prepare(mediaSource);
            // New players start silent; onFocusChange or the menu decides which tile gets sound.
            playerList.get(screen_id).setVolume(0f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
