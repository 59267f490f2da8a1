/*
 * Queries the TV provider for the app's channels, then for each channel its preview programmes,
 * and builds a list of ChannelPlaylistId holding ProgramClipId entries. The queries run in
 * doInBackground, off the main thread. The finished list goes to the Listener in onPostExecute.
 * Below Android 8.0, or when the channel query returns null, the list is empty.
 */
package com.norlabex.cat.fcd.player.tvhome;

import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the app's channels on the TV home screen, each with its programmes, and hands them to the
 * listener on the main thread.
 */
public class LoadPublishedChannels extends AsyncTask<Void, Void, List<LoadPublishedChannels.ChannelPlaylistId>> {

    public interface Listener {
        void onPublishedChannelsLoaded(List<ChannelPlaylistId> list);
    }

    private final Context context;
    private final Listener listener;

    public LoadPublishedChannels(Context context, Listener listener) {
        // Keeps the application context, so the task does not hold an activity that may be
        // destroyed before the task finishes.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected List<ChannelPlaylistId> doInBackground(Void... voids) {
        List<ChannelPlaylistId> list = new ArrayList<>();
        // home-screen channels exist from Android 8.0 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return list;
        Cursor channels = context.getContentResolver().query(TvContract.Channels.CONTENT_URI,
                new String[]{TvContract.Channels._ID, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID}, null, null, null);
        if (channels == null) return list;
        while (channels.moveToNext()) {
            // Only two columns are requested, so getLong(0) is the provider's _ID and getString(1)
            // is the internal provider id.
            ChannelPlaylistId channel = new ChannelPlaylistId(channels.getString(1), channels.getLong(0));
            // One query runs per channel. A null cursor leaves that channel with no programmes,
            // but the channel is still added to the list.
            Cursor programs = context.getContentResolver().query(TvContract.buildPreviewProgramsUriForChannel(channel.mChannelId),
                    new String[]{TvContract.PreviewPrograms._ID, TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
                            TvContract.PreviewPrograms.COLUMN_INTERACTION_COUNT}, null, null, null);
            if (programs != null) {
                while (programs.moveToNext()) {
                    // Column order follows the projection: 0 is _ID, 1 the internal provider id,
                    // and 2 the interaction count, which is kept as the view count.
                    channel.mProgramClipIds.add(new ProgramClipId(programs.getString(1), programs.getLong(0), programs.getInt(2)));
                }
                // Each programme cursor is closed before the next channel is read.
                programs.close();
            }
            list.add(channel);
        }
        channels.close();
        return list;
    }

    @Override
    protected void onPostExecute(List<ChannelPlaylistId> list) {
        listener.onPublishedChannelsLoaded(list);
    }

    /** A published channel: its own id (the internal provider id) and the TV provider's. */
    public static class ChannelPlaylistId {
        private final String mId;
        private final long mChannelId;
        /**
         * Filled by doInBackground after construction; the getter returns this same list, not a
         * copy.
         */
        private final List<ProgramClipId> mProgramClipIds = new ArrayList<>();

        public ChannelPlaylistId(String id, long channelId) {
            mId = id;
            mChannelId = channelId;
        }

        public String getId() {
            return mId;
        }

        public long getChannelId() {
            return mChannelId;
        }

        public List<ProgramClipId> getProgramClipIds() {
            return mProgramClipIds;
        }
    }

    /** A published programme: its clip id (the internal provider id), the TV provider's id and its view count. */
    public static class ProgramClipId {
        private final String mId;
        private final long mProgramId;
        private final int mViewCount;

        public ProgramClipId(String id, long programId, int viewCount) {
            mId = id;
            mProgramId = programId;
            mViewCount = viewCount;
        }

        public String getId() {
            return mId;
        }

        public long getProgramId() {
            return mProgramId;
        }

        public int getViewCount() {
            return mViewCount;
        }
    }
}
