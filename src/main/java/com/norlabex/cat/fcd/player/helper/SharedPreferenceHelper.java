/*
 * Stores and reads the app's settings in one private SharedPreferences file, with a typed getter
 * and setter for each key. Scalars go straight through the platform's typed get and put calls,
 * while objects and lists are turned into JSON with one shared Gson instance and parsed back with
 * the matching class or TypeToken. Readers return a fixed default (empty string, empty list, null,
 * 0, -1 or 1) when a key is absent, and most of them also when the stored value cannot be read or
 * parsed. Favourite and XXX lists live under keys built from the stored live, VOD or series user
 * id plus a suffix, so that id must be set before those lists are read or written, and changing it
 * switches which list is seen. Many string and list writes are handed to LayoutInflaterHelper
 * together with the preferences or an editor and the key.
 */
package com.norlabex.cat.fcd.player.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlabex.cat.fcd.player.LayoutInflaterHelper;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.PositionModel;
import com.norlabex.cat.fcd.player.model.SelectedChannel;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.model.UserInfoModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Getter and Setter Model to save variables at SharedPreference
 */
public class SharedPreferenceHelper {
    //Define file we want to store everything
    private final String PREF_FILE = "PREF";
    //Define Keys of variables in a file
    private final String PREF_KEY_USER = "user";
    /**
     * Holds a raw string, not JSON; its getter treats the empty default as absent and returns
     * null.
     */
    private final String CUSTOMER = "customer";
    /**
     * Named user_id in the file but used as the live user id; its value is the prefix of the live
     * favourite and LIVE_XXX keys.
     */
    private final String USER_LIVE_ID = "user_id";
    /**
     * Its value is the prefix of the VOD favourite and VOD_XXX keys.
     */
    private final String USER_VOD_ID = "user_vod_id";
    /**
     * Its value is the prefix of the series favourite and SERIES_XXX keys.
     */
    private final String USER_SERIES_ID = "user_series_id";
    //We stored configuration of App here
    private final String PREF_KEY_CONFIGURATION = "configuration";
    //We stored selected channel url
    private final String PREF_KEY_CHANNEL_URL = "channel_url";
    /**
     * One of six keys that together make up the selected channel;
     * setSharedPreferenceSelectedChannel writes or removes all six in a single editor.
     */
    private final String PREF_KEY_CHANNEL_M3U8_URL = "channel_m3u8_url";
    //We stored channel position
    private final String PREF_KEY_CHANNEL_POS = "channel_pos";
    //We stored category position
    private final String PREF_KEY_CATEGORY_POS = "category_pos";
    //We stored selected channel logo
    private final String PREF_KEY_CHANNEL_LOGO = "channel_logo";
    //We stored Channel ID
    private final String PREF_KEY_CHANNEL_ID = "channel_id";
    //we keep Pin code int shared preference
    private final String PREF_KEY_PIN_CODE = "pin_code";
    //we stored theme selected at shared preference
    private final String PREF_THEME = "pref_theme";
    //we stored last date of live
    private final String LAST_LIVE_DATE = "last_xml_date";
    //we stored last date of epg
    private final String LAST_EPG_DATE = "last_epg_date";
    //we stored last date of vod
    private final String LAST_VOD_DATE = "last_vod_date";
    //we stored last date of series
    private final String LAST_SERIES_DATE = "last_series_date";
    //stored position model
    private final String POSITION_MODEL = "position_model";
    /**
     * Holds a JSON array of UserInfoModel, read back through a TypeToken.
     */
    private final String USER_INFO_MODEL = "user_info_models";
    /**
     * Int index, read back as -1 when never stored.
     */
    private final String USER_MODEL_POSITION = "user_model_position";
    private final String LOCATION_SETTING = "location_setting";
    private final String ZIP_CODE = "zip_code";
    /**
     * Holds a JSON array of app name strings.
     */
    private final String FAVORITE_APPS = "favorite_apps";
    /**
     * Boolean flag, read back as false when absent.
     */
    private final String EXTERNAL_MOVIE_ASSIGNMENT = "external_movie_assignment";
    private final String EXTERNAL_SERIES_ASSIGNMENT = "external_series_assignment";
    /**
     * Int read back with 1 as default, unlike the other int keys, which default to 0 or -1.
     */
    private final String LIVE_TV_FORMAT = "live_tv_format";
    private final String MOVIE_POS = "movie_pos";
    private final String SERIES_POS = "series_pos";
    /**
     * Suffix only: the full key is the stored live user id followed by this text, so user id 42
     * gives the key 42live_favorite.
     */
    private final String LIVE_FAVORITE = "live_favorite";
    /**
     * Suffix appended to the stored VOD user id.
     */
    private final String VOD_FAVORITE = "vod_favorite";
    /**
     * Suffix appended to the stored series user id.
     */
    private final String SERIES_FAVORITE = "series_favorite";
    /**
     * Suffix for a JSON list of integers, keyed per live user id in the same way as LIVE_FAVORITE.
     */
    private final String LIVE_XXX = "live_xxx";
    private final String VOD_XXX = "vod_xxx";
    private final String SERIES_XXX = "series_xxx";
    private final String FTP_USER = "ftp_user";
    private final String FTP_PASS = "ftp_pass";
    private final String FTP_HOST = "ftp_host";
    private final String RECORDING_HOST = "recording_host";
    private static final String HOST_URL = "host_url";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private final String IS_PAID = "is_paid";
    /**
     * Read with true as its default, so a new or cleared file reports true.
     */
    private final String IS_WANT_HOME = "is_want_home";
    private final String IS_NEW_CONNECTED = "is_new_connected";
    /**
     * Int read back as 0 when never stored.
     */
    private static final String STORAGE_OPTION = "storage_option";

    /**
     * The one Gson used for every JSON conversion here, and also passed to
     * LayoutInflaterHelper.putList; it is public, so callers can reach it too.
     */
    public final Gson gson = new Gson();

    /**
     * Backing store for every getter and setter; it is assigned once, in the constructor.
     */
    private android.content.SharedPreferences settings;

    /**
     * Opens the file named PREF in private mode; within one process the platform hands back the
     * same preferences object for the same name, so a change made through one helper is visible
     * through another.
     */
    public SharedPreferenceHelper(Context context) {
        settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key at once, including the user ids, the per-user lists and the selected
     * channel; apply updates memory at once and writes to disk in the background.
     */
    public void clearAll() {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Returns null both when no configuration was stored and when the stored text is not valid
     * JSON for Configuration.
     */
    public Configuration getConfiguration() {
        try {
            String json = settings.getString(PREF_KEY_CONFIGURATION, "");
            if (json.equalsIgnoreCase("")) {
                return null;
            } else {
                return gson.fromJson(json, Configuration.class);
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * Returns a new empty list when nothing was stored or when parsing throws.
     */
    public List<PositionModel> getPositionModel() {
        try {
            String json = settings.getString(POSITION_MODEL, "");
            if (json.equalsIgnoreCase("")) {
                return new ArrayList<>();
            } else {
                // The anonymous TypeToken subclass keeps the generic element type that erasure
                // would otherwise drop, so Gson builds PositionModel objects rather than generic
                // maps.
                return gson.fromJson(json, new TypeToken<List<PositionModel>>() {
                }.getType());
            }
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Same pattern as getPositionModel, for the list written by setSharedPreferenceFavAppNames.
     */
    public List<String> getSharedPreferenceAppNames() {
        try {
            String json = settings.getString(FAVORITE_APPS, "");
            if (json.equalsIgnoreCase("")) {
                return new ArrayList<>();
            } else {
                return gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the stored text unchanged, or null when it is empty or absent.
     */
    public String getSharedPreferenceCUSTOMER() {
        try {
            String json = settings.getString(CUSTOMER, "");
            if (json.equalsIgnoreCase("")) {
                return null;
            } else return json;
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * If a value of another type is stored under this key, getBoolean throws ClassCastException;
     * the exception is swallowed and false is returned.
     */
    public boolean getSharedPreferenceExternalMovieAssignment() {
        boolean json = false;
        try {
            json = settings.getBoolean(EXTERNAL_MOVIE_ASSIGNMENT, false);
        } catch (Exception ignored) {

        }
        return json;
    }

    public boolean getSharedPreferenceExternalSeriesAssignment() {
        boolean json = false;
        try {
            json = settings.getBoolean(EXTERNAL_SERIES_ASSIGNMENT, false);
        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Empty string when absent; failures fall back to that default in the same way as the other
     * scalar readers.
     */
    public String getSharedPreferenceFtpHost() {
        String json = "";
        try {
            json = settings.getString(FTP_HOST, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    public String getSharedPreferenceFtpPass() {
        String json = "";
        try {
            json = settings.getString(FTP_PASS, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    public String getSharedPreferenceFtpUser() {
        String json = "";
        try {
            json = settings.getString(FTP_USER, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    public String getSharedPreferenceHostUrl() {
        String json = "";
        try {
            json = settings.getString(HOST_URL, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * The local starts as true, but getBoolean is given false as its default, so an absent key
     * yields false; true comes back only if the read itself throws.
     */
    public boolean getSharedPreferenceIsNewConnected() {
        boolean json = true;
        try {
            json = settings.getBoolean(IS_NEW_CONNECTED, false);
        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * False when absent or when the stored value has another type.
     */
    public boolean getSharedPreferenceIsPaid() {
        boolean json = false;
        try {
            json = settings.getBoolean(IS_PAID, false);
        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Reads the LAST_LIVE_DATE key, which is stored as last_xml_date; both branches return what
     * was read, so the result is the stored text or an empty string.
     */
    public String getSharedPreferenceLastDate() {
        try {

            String json = settings.getString(LAST_LIVE_DATE, "");
            if (json.equalsIgnoreCase("")) {
                return "";
            } else return json;

        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Plain read with an empty default; the value is written by setSharedPreferenceLastEpgDate.
     */
    public String getSharedPreferenceLastEpgDate() {
        String json = "";
        try {
            json = settings.getString(LAST_EPG_DATE, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    public String getSharedPreferenceLastSeriesDate() {
        try {
            String json = settings.getString(LAST_SERIES_DATE, "");
            if (json.equalsIgnoreCase("")) {
                return "";
            } else return json;

        } catch (Exception ex) {
            return "";
        }
    }

    public String getSharedPreferenceLastVodDate() {
        try {
            String json = settings.getString(LAST_VOD_DATE, "");
            if (json.equalsIgnoreCase("")) {
                return "";
            } else return json;

        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Looks up the list under the current live user id plus live_favorite, so the result depends
     * on setSharedPreferenceUserID having run first; a missing list or a failed parse gives an
     * empty list.
     */
    public List<String> getSharedPreferenceLiveFavorites() {
        try {
            // With user id 42 stored, the key read is 42live_favorite; with no id stored, only
            // live_favorite is read.
            String json = settings.getString(getSharedPreferenceUserLiveID() + LIVE_FAVORITE, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                return gson.fromJson(json, type);
            } else return new ArrayList<>();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the value that setSharedPreferenceLiveTheme writes, or 1 when none is stored.
     */
    public int getSharedPreferenceLiveFormat() {
        int json = 1;
        try {
            json = settings.getInt(LIVE_TV_FORMAT, 1);
        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Integer list keyed by the live user id plus live_xxx, with the same fallbacks as the
     * favourites.
     */
    public List<Integer> getSharedPreferenceLiveXXX() {
        try {
            String json = settings.getString(getSharedPreferenceUserLiveID() + LIVE_XXX, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                return gson.fromJson(json, type);
            } else return new ArrayList<>();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public boolean getSharedPreferenceLocationSetting() {
        boolean json = false;
        try {
            json = settings.getBoolean(LOCATION_SETTING, false);

        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * 0 when never stored.
     */
    public int getSharedPreferenceMoviePosition() {
        int json = 0;
        try {
            json = settings.getInt(MOVIE_POS, 0);
        } catch (Exception ignored) {

        }
        return json;
    }

    public String getSharedPreferencePassword() {
        String json = "";
        try {
            json = settings.getString(PASSWORD, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Returns 0000 when no pin was stored; a stored value comes back as is, with no check on its
     * length or digits.
     */
    public String getSharedPreferencePinCode() {
        try {
            return settings.getString(PREF_KEY_PIN_CODE, "0000");
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return "0000";
        }
    }

    public String getSharedPreferenceRecordingHost() {
        String json = "";
        try {
            json = settings.getString(RECORDING_HOST, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Rebuilds a SelectedChannel from six separate keys; a missing or empty channel URL means
     * nothing is selected and yields null, while the other fields fall back to an empty string or
     * 0.
     */
    public SelectedChannel getSharedPreferenceSelectedChannel() {
        try {
            String json = settings.getString(PREF_KEY_CHANNEL_URL, "");
            if (json.equalsIgnoreCase("")) {
                return null;
            } else {
                // These are read only after the URL check, so leftover values stored without a URL
                // never produce a channel.
                String m3u8_url = settings.getString(PREF_KEY_CHANNEL_M3U8_URL, "");
                int position = settings.getInt(PREF_KEY_CHANNEL_POS, 0);
                int categoryPOs = settings.getInt(PREF_KEY_CATEGORY_POS, 0);
                String logo = settings.getString(PREF_KEY_CHANNEL_LOGO, "");
                int stream_id = settings.getInt(PREF_KEY_CHANNEL_ID, 0);
                SelectedChannel channel = new SelectedChannel();
                channel.setUrl(json);
                channel.setM3u_url(m3u8_url);
                channel.setPosChannel(position);
                channel.setPosCategoryLive(categoryPOs);
                channel.setLogo(logo);
                channel.setStream_id(stream_id);
                return channel;
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * Keyed by the series user id plus series_favorite; for example, series id 7 reads
     * 7series_favorite.
     */
    public List<String> getSharedPreferenceSeriesFavorite() {
        try {
            String json = settings.getString(getSharedPreferenceUserSeriesID() + SERIES_FAVORITE, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                return gson.fromJson(json, type);
            } else return new ArrayList<>();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * 0 when never stored.
     */
    public int getSharedPreferenceSeriesPosition() {
        int json = 0;
        try {
            json = settings.getInt(SERIES_POS, 0);

        } catch (Exception ignored) {

        }
        return json;


    }

    /**
     * Integer list keyed by the series user id plus series_xxx.
     */
    public List<Integer> getSharedPreferenceSeriesXXX() {
        try {
            String json = settings.getString(getSharedPreferenceUserSeriesID() + SERIES_XXX, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                return gson.fromJson(json, type);
            } else return new ArrayList<>();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * 0 when never stored or unreadable.
     */
    public int getSharedPreferenceStorageOption() {
        int json = 0;
        try {
            json = settings.getInt(STORAGE_OPTION, 0);
        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Has no try block and defaults to true, so a key that was never set reports true.
     */
    public boolean getSharedPreferenceToHome() {
        return settings.getBoolean(IS_WANT_HOME, true);
    }

    /**
     * Returns the User parsed from JSON, or null when nothing is stored or the text fails to
     * parse.
     */
    public User getSharedPreferenceUser() {
        try {
            String json = settings.getString(PREF_KEY_USER, "");
            if (json == null || json.equalsIgnoreCase("")) {
                return null;
            } else {
                return gson.fromJson(json, User.class);
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();

            return null;
        }
    }

    /**
     * Empty list when nothing is stored or parsing throws.
     */
    public List<UserInfoModel> getSharedPreferenceUserInfoModels() {
        try {
            String json = settings.getString(USER_INFO_MODEL, "");
            if (json.equalsIgnoreCase("")) {
                return new ArrayList<>();
            } else {
                return gson.fromJson(json, new TypeToken<List<UserInfoModel>>() {
                }.getType());
            }
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Its result is the key prefix for live favourites and LIVE_XXX; setSharedPreferenceUserID
     * writes it.
     */
    public String getSharedPreferenceUserLiveID() {
        String json = "";
        try {
            json = settings.getString(USER_LIVE_ID, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * -1 when never stored.
     */
    public int getSharedPreferenceUserModelPosition() {
        int json = -1;
        try {
            json = settings.getInt(USER_MODEL_POSITION, -1);

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Its result is the key prefix for series favourites and SERIES_XXX.
     */
    public String getSharedPreferenceUserSeriesID() {
        String json = "";
        try {
            json = settings.getString(USER_SERIES_ID, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Its result is the key prefix for VOD favourites and VOD_XXX.
     */
    public String getSharedPreferenceUserVodID() {
        String json = "";
        try {
            json = settings.getString(USER_VOD_ID, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    public String getSharedPreferenceUsername() {
        String json = "";
        try {
            json = settings.getString(USER_NAME, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Keyed by the VOD user id plus vod_favorite; a missing list or a failed parse gives an empty
     * list.
     */
    public List<String> getSharedPreferenceVodFavorite() {
        try {
            String json = settings.getString(getSharedPreferenceUserVodID() + VOD_FAVORITE, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                return gson.fromJson(json, type);
            } else return new ArrayList<>();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Integer list keyed by the VOD user id plus vod_xxx.
     */
    public List<Integer> getSharedPreferenceVodXXX() {
        try {
            String json = settings.getString(getSharedPreferenceUserVodID() + VOD_XXX, "");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                return gson.fromJson(json, type);
            } else return new ArrayList<>();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public String getSharedPreferenceZipCode() {
        String json = "";
        try {
            json = settings.getString(ZIP_CODE, "");

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * -1 when never stored; it reads what setSharedPreferenceTheme writes.
     */
    public int getShredPreferenceThemePos() {
        int json = -1;
        try {
            json = settings.getInt(PREF_THEME, -1);

        } catch (Exception ignored) {

        }
        return json;
    }

    /**
     * Serialises the whole Configuration to JSON and replaces any earlier one; apply and then
     * commit are both called on the same editor, and exceptions are printed rather than thrown.
     */
    public void setConfiguration(Configuration configuration) {
        try {
            android.content.SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREF_KEY_CONFIGURATION, gson.toJson(configuration));
            editor.apply();
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stored through LayoutInflaterHelper.putString; getSharedPreferenceCUSTOMER turns an empty
     * value back into null.
     */
    public void setSharedPreferenceCUSTOMER(String configuration) {
        LayoutInflaterHelper.putString(settings, CUSTOMER, configuration);
    }

    /**
     * Read back by getSharedPreferenceExternalMovieAssignment, which defaults to false.
     */
    public void setSharedPreferenceExternalMovieAssignment(boolean externalMovie) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(EXTERNAL_MOVIE_ASSIGNMENT, externalMovie);

        editor.apply();
    }

    public void setSharedPreferenceExternalSeriesAssignment(boolean external_series) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(EXTERNAL_SERIES_ASSIGNMENT, external_series);
        editor.apply();
    }

    /**
     * The editor is passed to LayoutInflaterHelper.putList with gson and the key; neither apply
     * nor commit is called here, so saving the change is left to that helper.
     */
    public void setSharedPreferenceFavAppNames(List<String> appNames) {
        SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, appNames, editor, FAVORITE_APPS);
    }

    /**
     * Read back by getSharedPreferenceFtpHost with an empty default.
     */
    public void setSharedPreferenceFtpHost(String ftp_host) {
        LayoutInflaterHelper.putString(settings, FTP_HOST, ftp_host);
    }

    public void setSharedPreferenceFtpPass(String ftp_pass) {
        LayoutInflaterHelper.putString(settings, FTP_PASS, ftp_pass);
    }

    public void setSharedPreferenceFtpUser(String ftp_user) {
        LayoutInflaterHelper.putString(settings, FTP_USER, ftp_user);
    }

    public void setSharedPreferenceHostUrl(String hostUrl) {
        LayoutInflaterHelper.putString(settings, HOST_URL, hostUrl);
    }

    /**
     * Read back with false as its default.
     */
    public void setSharedPreferenceIsNewConnected(boolean isNewConnected) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_NEW_CONNECTED, isNewConnected);
        editor.apply();
    }

    public void setSharedPreferenceIsPaid(boolean isPaid) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_PAID, isPaid);
        editor.apply();
    }

    public void setSharedPreferenceLastEpgDate(String epgDate) {
        LayoutInflaterHelper.putString(settings, LAST_EPG_DATE, epgDate);
    }

    /**
     * Written under last_xml_date and read by getSharedPreferenceLastDate.
     */
    public void setSharedPreferenceLastLiveDate(String liveDate) {
        LayoutInflaterHelper.putString(settings, LAST_LIVE_DATE, liveDate);
    }

    public void setSharedPreferenceLastSeriesDate(String seriesDate) {
        LayoutInflaterHelper.putString(settings, LAST_SERIES_DATE, seriesDate);
    }

    public void setSharedPreferenceLastVodDate(String vodDate) {
        LayoutInflaterHelper.putString(settings, LAST_VOD_DATE, vodDate);
    }

    /**
     * The key uses the live user id as it is at call time, so that id must be set first for the
     * list to belong to that user.
     */
    public void setSharedPreferenceLiveFavorite(List<String> urls) {
        SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, urls, editor, getSharedPreferenceUserLiveID() + LIVE_FAVORITE);
    }

    /**
     * Writes the LIVE_TV_FORMAT int, which getSharedPreferenceLiveFormat reads back with a default
     * of 1.
     */
    public void setSharedPreferenceLiveTheme(int theme) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LIVE_TV_FORMAT, theme);
        editor.apply();
    }

    /**
     * Keyed by the current live user id plus live_xxx; the editor is passed on unapplied, in the
     * same way as the other list setters.
     */
    public void setSharedPreferenceLiveXXX(List<Integer> liveXXX) {
        SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, liveXXX, editor, getSharedPreferenceUserLiveID() + LIVE_XXX);
    }

    public void setSharedPreferenceLocationSetting(boolean locationSetting) {
        android.content.SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(LOCATION_SETTING, locationSetting);

        editor.apply();
    }

    /**
     * Read back by getSharedPreferenceMoviePosition, which defaults to 0.
     */
    public void setSharedPreferenceMoviePosition(int moviePosition) {
        android.content.SharedPreferences.Editor editor = settings.edit();

        editor.putInt(MOVIE_POS, moviePosition);

        editor.apply();
    }

    public void setSharedPreferencePassword(String password) {
        LayoutInflaterHelper.putString(settings, PASSWORD, password);
    }

    /**
     * The pin is stored as given; the getter returns 0000 only while nothing is stored.
     */
    public void setSharedPreferencePinCode(String configuration) {
        LayoutInflaterHelper.putString(settings, PREF_KEY_PIN_CODE, configuration);
    }

    /**
     * Replaces the entire stored list with the one given.
     */
    public void setSharedPreferencePositionModel(List<PositionModel> positions) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, positions, editor, POSITION_MODEL);
    }

    public void setSharedPreferenceRecordingHost(String recording_host) {
        LayoutInflaterHelper.putString(settings, RECORDING_HOST, recording_host);
    }

    /**
     * Passing null removes all six channel keys, so the getter returns null afterwards; otherwise
     * all six fields are put into one editor, so they are saved together.
     */
    public void setSharedPreferenceSelectedChannel(SelectedChannel selectedChannel) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        if (selectedChannel == null) {
            editor.remove(PREF_KEY_CHANNEL_URL);
            editor.remove(PREF_KEY_CHANNEL_M3U8_URL);
            editor.remove(PREF_KEY_CHANNEL_POS);
            editor.remove(PREF_KEY_CATEGORY_POS);
            editor.remove(PREF_KEY_CHANNEL_LOGO);
            editor.remove(PREF_KEY_CHANNEL_ID);
            editor.apply();
            editor.commit();
        } else {
            try {
                // putString with a null value removes the key, so a channel whose URL is null is
                // read back as no selection.
                editor.putString(PREF_KEY_CHANNEL_URL, selectedChannel.getUrl());
                editor.putString(PREF_KEY_CHANNEL_M3U8_URL, selectedChannel.getM3u_url());
                editor.putInt(PREF_KEY_CHANNEL_POS, selectedChannel.getPosChannel());
                editor.putInt(PREF_KEY_CATEGORY_POS, selectedChannel.getPosCategoryLive());
                editor.putString(PREF_KEY_CHANNEL_LOGO, selectedChannel.getLogo());
                editor.putInt(PREF_KEY_CHANNEL_ID, selectedChannel.getStream_id());
                editor.apply();
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The key uses the series user id as it is at call time.
     */
    public void setSharedPreferenceSeriesFavorite(List<String> urls) {
        SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, urls, editor, getSharedPreferenceUserSeriesID() + SERIES_FAVORITE);
    }

    /**
     * Read back by getSharedPreferenceSeriesPosition, which defaults to 0.
     */
    public void setSharedPreferenceSeriesPosition(int position) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SERIES_POS, position);
        editor.apply();
    }

    /**
     * Keyed by the current series user id plus series_xxx.
     */
    public void setSharedPreferenceSeriesXXX(List<Integer> seriesXXX) {

        SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, seriesXXX, editor, getSharedPreferenceUserSeriesID() + SERIES_XXX);
    }

    /**
     * Read back with 0 as its default.
     */
    public void setSharedPreferenceStorageOption(int storageOption) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putInt(STORAGE_OPTION, storageOption);
        editor.apply();
    }

    /**
     * Read back by getShredPreferenceThemePos, which defaults to -1.
     */
    public void setSharedPreferenceTheme(int theme) {
        android.content.SharedPreferences.Editor editor = settings.edit();

        editor.putInt(PREF_THEME, theme);

        editor.apply();
    }

    /**
     * Read back with true as its default.
     */
    public void setSharedPreferenceToHome(boolean isToHome) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_WANT_HOME, isToHome);
        editor.apply();
    }

    /**
     * Replaces the stored User JSON; getSharedPreferenceUser parses it back.
     */
    public void setSharedPreferenceUser(User user) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_KEY_USER, gson.toJson(user));
        editor.apply();
    }

    /**
     * Sets the live user id that prefixes the live favourite and LIVE_XXX keys; lists saved under
     * an earlier id stay in the file and are only hidden.
     */
    public void setSharedPreferenceUserID(String ID) {
        LayoutInflaterHelper.putString(settings, USER_LIVE_ID, ID);
    }

    /**
     * Replaces the entire stored UserInfoModel list.
     */
    public void setSharedPreferenceUserInfoModel(List<UserInfoModel> userInfoModels) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, userInfoModels, editor, USER_INFO_MODEL);
    }

    /**
     * Stored under user_model_position and read back with -1 as its default.
     */
    public void setSharedPreferenceUserPosition(int position) {
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putInt(USER_MODEL_POSITION, position);
        editor.apply();
    }

    /**
     * Sets the prefix for the series favourite and SERIES_XXX keys; later list reads and writes
     * use the new id.
     */
    public void setSharedPreferenceUserSeriesId(String seriesID) {
        LayoutInflaterHelper.putString(settings, USER_SERIES_ID, seriesID);
    }

    /**
     * Sets the prefix for the VOD favourite and VOD_XXX keys; later list reads and writes use the
     * new id.
     */
    public void setSharedPreferenceUserVodId(String vodID) {
        LayoutInflaterHelper.putString(settings, USER_VOD_ID, vodID);
    }

    public void setSharedPreferenceUsername(String username) {
        LayoutInflaterHelper.putString(settings, USER_NAME, username);
    }

    /**
     * The key uses the VOD user id as it is at call time.
     */
    public void setSharedPreferenceVodFavorite(List<String> urls) {
        SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, urls, editor, getSharedPreferenceUserVodID() + VOD_FAVORITE);
    }

    /**
     * Keyed by the current VOD user id plus vod_xxx.
     */
    public void setSharedPreferenceVodXXX(List<Integer> vodXXX) {
        SharedPreferences.Editor editor = settings.edit();
        LayoutInflaterHelper.putList(gson, vodXXX, editor, getSharedPreferenceUserVodID() + VOD_XXX);
    }

    /**
     * Read back by getSharedPreferenceZipCode with an empty default.
     */
    public void setSharedPreferenceZipCode(String zipCode) {
        LayoutInflaterHelper.putString(settings, ZIP_CODE, zipCode);
    }
}
