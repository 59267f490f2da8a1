/*
 * Declares the Retrofit HTTP endpoints the player uses, each returning a Call that the caller must
 * execute or enqueue to get the decoded body. Most methods hit player_api.php: the fixed action in
 * the annotation selects the dataset, and username and password are added as query parameters.
 * Config endpoints put a customer value into the path. The @Url methods take a full address chosen
 * by the caller. The weather call posts form fields to a relative path.
 */
package com.norlabex.cat.fcd.player.remote;

import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.Configuration;
import com.norlabex.cat.fcd.player.model.InfoSerie;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.MovieInfoResponse;
import com.norlabex.cat.fcd.player.model.PersonalStore;
import com.norlabex.cat.fcd.player.model.RSS;
import com.norlabex.cat.fcd.player.model.ReplyEpg;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
import com.norlabex.cat.fcd.player.model.UserResponse;
import com.norlabex.cat.fcd.player.model.VodCategory;
import com.zalvilor.tv.fatcatlauncher.model.AppRecommendationInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIService {

    /**
     * A leading slash makes Retrofit resolve the path from the host root of the base URL,
     * replacing any path the base URL has. The same username and password pair is sent as query
     * parameters on every player_api.php call below.
     */
    @GET("/player_api.php")
    Call<UserResponse> authentication(@Query("username") String username, @Query("password") String password);

    /**
     * An absolute URL passed here replaces the base URL entirely, while a relative one is resolved
     * against it.
     */
    @GET
    Call<List<PersonalStore>> getStores(@Url String url);

    @GET
    Call<RSS> getRSS(@Url String url);

    /**
     * Decodes into the same PersonalStore list shape as getStores, so only the URL the caller
     * passes distinguishes addons from stores.
     */
    @GET
    Call<List<PersonalStore>> getAddons(@Url String url);

    /**
     * The customer value is URL-encoded into the path, so "abc" requests /config/abc/store.php.
     */
    @GET("/config/{customer}/store.php")
    Call<List<AppRecommendationInfo>> getAppRecommendations(@Path("customer") String customer);

    /**
     * Same customer path scheme as the store call, decoded into a Configuration.
     */
    @GET("/config/{customer}/control.php")
    Call<Configuration> getConfiguration(@Path("customer") String customer);

    /**
     * Same customer path scheme, returning the RSS model that getRSS also produces from an
     * arbitrary URL.
     */
    @GET("/config/{customer}/rss.php")
    Call<RSS> getRssFeed(@Path("customer") String customer);

    //////////////////////////////////////////////////////////
    //                      LIVE                            //
    //////////////////////////////////////////////////////////

    @GET("/player_api.php?action=get_live_categories")
    Call<List<LiveCategory>> get_live_categories(
            @Query("username") String username, @Query("password") String password);

    @GET("/player_api.php?action=get_live_streams")
    Call<List<Channel>> get_live_streams(
            @Query("username") String username, @Query("password") String password);

    //////////////////////////////////////////////////////////
    //                      SERIES                          //
    //////////////////////////////////////////////////////////

    @GET("/player_api.php?action=get_series_categories")
    Call<List<SeriesCategory>> get_series_categories(
            @Query("username") String username, @Query("password") String password);

    /**
     * Returns every series in one list; details for a single entry come from get_series_info.
     */
    @GET("/player_api.php?action=get_series")
    Call<List<Series>> get_series(
            @Query("username") String username, @Query("password") String password);

    /**
     * series_id is an int and is sent as its decimal text alongside the credentials.
     */
    @GET("/player_api.php?action=get_series_info")
    Call<InfoSerie> get_series_info(
            @Query("username") String username, @Query("password") String password, @Query("series_id") int series_id);

    //////////////////////////////////////////////////////////
    //                      MOVIES                          //
    //////////////////////////////////////////////////////////

    @GET("/player_api.php?action=get_vod_categories")
    Call<List<VodCategory>> get_vod_categories(
            @Query("username") String username, @Query("password") String password);


    /**
     * Lists every VOD stream at once; per-item details need a separate get_vod_info call with the
     * id.
     */
    @GET("/player_api.php?action=get_vod_streams")
    Call<List<Movie>> get_vod_streams(
            @Query("username") String username, @Query("password") String password);

    /**
     * vod_id is added as a third query parameter after username and password.
     */
    @GET("/player_api.php?action=get_vod_info")
    Call<MovieInfoResponse> get_vod_info(
            @Query("username") String username, @Query("password") String password, @Query("vod_id") int vod_id);

    //////////////////////////////////////////////////////////
    //                       EPG                            //
    //////////////////////////////////////////////////////////
    
    @GET("/player_api.php?action=get_short_epg")
    Call<ReplyEpg> get_short_epg(@Query("username") String username, @Query("password") String password, @Query("stream_id") String stream_id);

    /**
     * Decodes into the same ReplyEpg type as get_short_epg, and like that method takes stream_id
     * as a String rather than an int.
     */
    @GET("/player_api.php?action=get_simple_data_table")
    Call<ReplyEpg> get_simple_data_table(@Query("username") String username, @Query("password") String password, @Query("stream_id") String stream_id);

    //////////////////////////////////////////////////////////
    //                     WEATHER                          //
    //////////////////////////////////////////////////////////

    @FormUrlEncoded
    @POST("current.json")
    Call<String> getZipWeather(@Field("key") String apiKey, @Field("q") String zip);
}
