/*
 * Builds the live channel list from Connecting.liveChannels, keeping only the channels whose
 * category id belongs to MasterMindsApp.live_categories_filter. Moving the selection plays that
 * channel in a child preview player, and clicking opens LivePlayerActivity with the channel as a
 * Parcelable extra. The preview fragment is created once and then reused, and releaseMediaPlayer
 * lets the owner stop it.
 */
package tv.vol2.fatcattv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.apps.MasterMindsApp;

import java.util.ArrayList;
import java.util.List;

import tv.vol2.fatcattv.activity.Connecting;
import tv.vol2.fatcattv.activity.LivePlayerActivity;
import tv.vol2.fatcattv.models.CategoryModel;
import tv.vol2.fatcattv.models.EPGChannel;
import tv.vol2.fatcattv.player.ExoPlayerFragment3;

/**
 * The channels of the shown (not hidden) live categories. The selected channel plays in the preview;
 * a click opens it full screen in LivePlayerActivity.
 */
public class LiveFragment extends Fragment {
    public ListView channelList;
    public ExoPlayerFragment3 previewFragment;
    public List<EPGChannel> channels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_fragment_live, container, false);
        channelList = view.findViewById(R.id.channel_list);

        // Collects the ids of the categories currently shown. The hidden ones are already left out
        // of live_categories_filter.
        List<String> shownIds = new ArrayList<>();
        for (CategoryModel category : MasterMindsApp.live_categories_filter) {
            shownIds.add(category.getId());
        }
        List<String> names = new ArrayList<>();
        // channels and names are filled together, so a list position indexes both. For example,
        // with shown ids "1" and "3" and channels in categories 1, 2 and 3, row 1 is the
        // category-3 channel.
        for (EPGChannel channel : Connecting.liveChannels) {
            if (shownIds.contains(channel.getCategory_id())) {
                channels.add(channel);
                names.add(channel.getName());
            }
        }
        channelList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        // Selection changes as the D-pad moves through the list, so each move switches the preview
        // to the newly selected channel.
        channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                playPreview(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        channelList.setOnItemClickListener((parent, v, position, id) -> {
            Intent intent = new Intent(getActivity(), LivePlayerActivity.class);
            // EPGChannel is Parcelable, so the whole channel travels in the intent under the key
            // "channel".
            intent.putExtra("channel", channels.get(position));
            startActivity(intent);
        });
        // Starts the preview on the first channel at once. With no shown channels there is nothing
        // to play, and the preview frame stays empty.
        if (!channels.isEmpty()) {
            playPreview(0);
        }
        return view;
    }

    /**
     * The first call creates the player fragment with the stream id and the mode 1, and places it
     * in preview_frame. Later calls keep that same fragment and just switch its stream through
     * playLiveStream.
     */
    private void playPreview(int position) {
        int streamId = channels.get(position).getStream_id();
        if (previewFragment == null) {
            previewFragment = ExoPlayerFragment3.newInstance(streamId, 1);
            getChildFragmentManager().beginTransaction().replace(R.id.preview_frame, previewFragment).commit();
        } else {
            ExoPlayerFragment3.playLiveStream(previewFragment, streamId);
        }
    }

    /**
     * Does nothing if no preview was ever started, for example when the list was empty.
     */
    public void releaseMediaPlayer() {
        if (previewFragment != null) {
            previewFragment.releasePlayer();
        }
    }
}
