/*
 * Downloads the XMLTV guide for the saved user, keeps programmes inside a time window and stores
 * them in Realm, replacing every earlier EPG row. onHandleIntent builds the Realm configuration
 * and calls backgroundTask, which posts the credentials and passes the response stream to
 * parseEpgXml. parseEpgXml builds the list, inserting filler entries for gaps, and swaps the
 * stored rows in a single transaction. While this runs, the static status is set to downloading
 * and rebroadcast every second. onDestroy switches it back to downloaded, sends a final broadcast
 * and stops the repeat.
 */
package com.norlabex.cat.fcd.player.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.norlabex.cat.fcd.player.helper.SharedPreferenceHelper;
import com.norlabex.cat.fcd.player.model.EPGModel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpgDownloadService extends IntentService {

    /**
     * Static so other components can read the state without binding. It starts as downloaded,
     * becomes downloading in onHandleIntent and is reset in onDestroy.
     */
    public static String currentDownload_status = EpgDownloadService.BROADCAST_EPG_DOWNLOADED;
    public static final String BROADCAST_EPG_DOWNLOADED = "com.norlabex.cat.fcd.player.epg_downloaded";
    public static final String BROADCAST_EPG_DOWNLOADING = "com.norlabex.cat.fcd.player.epg_downloading";
    public RealmConfiguration realmConfiguration;
    private Realm realm;
    private SharedPreferenceHelper sharedPreferenceHelper;
    private User user;
    private EpgDownloadService mContext;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, which for a service is
     * the main thread, so the broadcast loop runs there and not on the worker thread.
     */
    private Handler broadCastHandler = new Handler();

    public EpgDownloadService() {
        super("EpgDownloadService");
        mContext = this;
    }

    // Entry point for each onStartCommand()
    @Override
    public final void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService worker thread, and the user is reloaded for
        // each intent so a changed login is picked up.
        sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        user = sharedPreferenceHelper.getSharedPreferenceUser();
        // deleteRealmIfMigrationNeeded discards the stored database instead of migrating it when
        // the schema differs from version 1.
        realmConfiguration = new RealmConfiguration.Builder()
                .name("FatCatDog.realm")
                .schemaVersion(1L)
                .deleteRealmIfMigrationNeeded()
                .allowWritesOnUiThread(true)
                .build();
        // Makes this file the default, so a Realm.getDefaultInstance() call opens the same
        // database this service writes.
        Realm.setDefaultConfiguration(realmConfiguration);
        // Without a saved user nothing is requested and the status is left unchanged.
        if (user != null) {
            String requestUrl = user.getHost_url() + "/xmltv.php?";
            currentDownload_status = BROADCAST_EPG_DOWNLOADING;
            sendBroadCastFromEPGService();
            // Id 1111 selects the POST branch in backgroundTask, which puts the credentials in the
            // request body.
            backgroundTask(requestUrl, 1111);

        }

    }

    private void backgroundTask(final String url, final int id) {
        Response response;
        try {
            // A null host produces "null/xmltv.php?", which contains no "http", so the method
            // returns without a request.
            if (url == null || !url.contains("http")) {
                return;
            }
            Request.Builder httpRequest = new Request.Builder();
            httpRequest.url(url);
            if (id == 1111) {
                MultipartBody.Builder postForm = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username", user.getUsername())
                        .addFormDataPart("password", user.getPassword());
                httpRequest.post(postForm.build());
            } else {
                httpRequest.get();
            }
            Request request = httpRequest.build();
            // Each timeout is three minutes instead of OkHttp's ten-second default, leaving room
            // for a slow guide transfer.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .build();
            // execute() blocks, which is acceptable here because this runs on the worker thread.
            response = client.newCall(request).execute();
            if (response.networkResponse() == null) {
                return;
            }
            if (response.body() == null) {
                return;
            }
            int status = response.networkResponse().code();
            Log.e("responseEPG_status", String.valueOf(status));
            // Both 200 and 401 reach the parser. Any other status leaves the stored EPG untouched.
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                try {
                    final InputStream inputStream = response.body().byteStream();
                    parseEpgXml(inputStream);
                } catch (Exception e) {

                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.e("responseEPG_eeeee", String.valueOf(e));
        }
    }

    /**
     * Pull-parses the stream one event at a time. A start tag for a programme in the window
     * creates a model. TEXT events save the latest text, which the closing title and desc tags
     * copy. The closing programme tag appends the model to the list. The list is stored only once
     * the document end is reached.
     */
    private void parseEpgXml(InputStream ins) {
        // Counts accepted programmes only, so they receive uids 0, 1, 2… in document order.
        int itemId = 0;
        String text = "";
        EPGModel epgItem = null;

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(ins, null);
            int eventType = parser.getEventType();
            ArrayList<EPGModel> epgslist = new ArrayList<>();
            String startText;
            String endText;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName() is null for TEXT events, but the name is only read in the tag cases.
                String tagname = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("programme")) {
                            epgItem = new EPGModel();
                            startText = parser.getAttributeValue(null, "start");
                            endText = parser.getAttributeValue(null, "stop");
                            // With the window check below, a programme that started two hours ago
                            // and ends in eleven is kept. One that started four hours ago is
                            // dropped even if it is still airing.
                            long itemStartTime = Utils.getTimeInLocalMilli(startText);
                            long itemEndTime = Utils.getTimeInLocalMilli(endText);
                            // keep only programmes from 3 hours ago up to 12 hours ahead
                            if (itemStartTime < System.currentTimeMillis() - 10800000L || itemEndTime > System.currentTimeMillis() + 43200000L)
                                epgItem = null;
                            else {
                                // Rejected programmes leave epgItem null, so their title and desc
                                // end tags are ignored.
                                epgItem.setUid(itemId);
                                epgItem.setStart_time(itemStartTime);
                                epgItem.setEnd_time(itemEndTime);
                                // Lowercasing makes the channel comparison in the gap check
                                // case-insensitive. A missing channel attribute throws
                                // NullPointerException, which escapes this method's catches and
                                // ends the parse before anything is stored.
                                epgItem.setEpg_channel_id(parser.getAttributeValue(null, "channel").toLowerCase());
                            }

                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagname.equalsIgnoreCase("programme")) {
                            if (epgItem != null) {
                                // Only the last list element is compared. For example, if it ends
                                // at 10:00 on the same channel and this one starts at 10:30, a
                                // 10:00–10:30 filler goes in first, and with five entries already
                                // present it gets uid -6.
                                if (epgslist.size() > 0) {
                                    EPGModel lastEPGAdded = epgslist.get(epgslist.size() - 1);
                                    String ch1 = lastEPGAdded.getEpg_channel_id();
                                    String ch2 = epgItem.getEpg_channel_id();
                                    if (ch1.equals(ch2)) {
                                        if (lastEPGAdded.getEnd_time() != epgItem.getStart_time())
                                            // gap fillers take negative uids, apart from the programmes' 0, 1, 2...
                                            epgslist.add(NoItemEvent(-1L - epgslist.size(), lastEPGAdded.getEpg_channel_id(), lastEPGAdded.getEnd_time(), epgItem.getStart_time()));
                                    }
                                }
                                // Incremented only after the gap check and only for accepted
                                // programmes.
                                itemId++;
                                epgslist.add(epgItem);
                            }
                        } else if (tagname.equalsIgnoreCase("title")) {
                            if (epgItem != null)
                                epgItem.setProgramme_title(text);
                        } else if (tagname.equalsIgnoreCase("desc")) {
                            if (epgItem != null)
                                epgItem.setProgramme_desc(text);
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
            // Runs only after a complete parse, so a failed download or parse keeps the previous
            // rows.
            realm = Realm.getInstance(realmConfiguration);
            final RealmResults<EPGModel> rows = realm.where(EPGModel.class).findAll();
            // Deleting and inserting in one transaction means readers see either the old set or
            // the new one, never an empty table in between.
            realm.executeTransaction(transactionRealm -> replaceEpgEntries(rows, epgslist, transactionRealm));
            realm.close();

            // Records today's date in the device's default time zone, only after the store
            // succeeded.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            sharedPreferenceHelper.setSharedPreferenceLastEpgDate(df.format(new Date()));

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike parsed programmes, fillers also get connection_id from the current user. The start
     * and end times are the gap's bounds.
     */
    private EPGModel NoItemEvent(long uid, String channelId, long itemStartTime, long itemEndTime) {
        EPGModel epgItem = new EPGModel();
        epgItem.setUid(uid);
        epgItem.setConnection_id(user.getUserId());
        epgItem.setStart_time(itemStartTime);
        epgItem.setEnd_time(itemEndTime);
        epgItem.setProgramme_title("No Programme Found.");
        epgItem.setEpg_channel_id(channelId);
        return epgItem;
    }

    /**
     * Must be called inside a write transaction, because deleteAllFromRealm requires one.
     */
    public static void replaceEpgEntries(RealmResults rows, ArrayList<EPGModel> epgslist, Realm realm) {
        rows.deleteAllFromRealm();
        realm.insertOrUpdate(epgslist);
    }

    /**
     * The first broadcast goes out after one second, and the runnable then reposts itself every
     * second.
     */
    private void sendBroadCastFromEPGService() {
        broadCastHandler.postDelayed(broadcastRunnable, 1000);
    }

    /**
     * Reads the static status on every tick, so a change is broadcast on the next run. It keeps
     * repeating until onDestroy removes it.
     */
    public final Runnable broadcastRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent();
            intent.setAction(currentDownload_status);
            sendBroadcast(intent);
            broadCastHandler.postDelayed(broadcastRunnable, 1000);
        }
    };

    @Override
    public void onDestroy() {
        // IntentService stops itself once its intents are handled, so this final broadcast always
        // reports the finished state.
        currentDownload_status = BROADCAST_EPG_DOWNLOADED;
        Intent intent = new Intent();
        intent.setAction(currentDownload_status);
        sendBroadcast(intent);
        // Without this removal the self-reposting runnable would keep broadcasting after the
        // service is gone.
        broadCastHandler.removeCallbacks(broadcastRunnable);
        super.onDestroy();
    }
}
