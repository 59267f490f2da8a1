package com.norlabex.cat.fcd.player.tvhome;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.model.HomeModel;
import com.norlabex.cat.fcd.player.model.HomeParentModel;

/**
 * The app's channel on the TV home screen: one programme per home menu entry, each opening
 * RecommendationReceiverActivity with the entry's id.
 */
public class SampleTvProvider {
    // the channel's own id, the key its published copy is found by
    private static final String CHANNEL_ID = "1000";

    public static long addChannel(Context context, HomeParentModel homeParentModel) {
        ContentValues channel = new ContentValues();
        channel.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
        channel.put(TvContract.Channels.COLUMN_DISPLAY_NAME, homeParentModel.getName());
        channel.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, CHANNEL_ID);
        // parseId reads the trailing id of the inserted row's URI; that id links each programme
        // below to this channel.
        long channelId = ContentUris.parseId(context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, channel));
        for (HomeModel homeModel : MasterMindsApp.getHomeModels(context)) {
            Intent intent = new Intent(context, RecommendationReceiverActivity.class);
            intent.setData(Uri.parse("tvhome://video/" + homeModel.getHome_id()));
            ContentValues program = new ContentValues();
            program.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            program.put(TvContract.PreviewPrograms.COLUMN_TYPE, TvContract.PreviewPrograms.TYPE_CLIP);
            program.put(TvContract.PreviewPrograms.COLUMN_TITLE, homeModel.getName());
            program.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, homeModel.getDescription());
            program.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, homeModel.getImage_url());
            // The internal provider id holds the home id, so the ProgramClipId.getId values that
            // LoadPublishedChannels builds return it for each programme.
            program.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, homeModel.getHome_id());
            // The intent is stored as an intent: scheme URI string, the form COLUMN_INTENT_URI
            // takes for launching when the programme is chosen.
            program.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
            context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, program);
        }
        return channelId;
    }

    /** Removes the channel; its programmes go with it. */
    public static void deleteChannel(Context context, long channelId) {
        context.getContentResolver().delete(TvContract.buildChannelUri(channelId), null, null);
    }

    /** The home menu id a programme's intent carries. */
    public static String decodeVideoId(Uri uri) {
        return uri.getLastPathSegment();
    }
}
