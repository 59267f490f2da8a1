/*
 * Retrofit definition of the portal's player_api.php actions. getAPIService builds a new client
 * for a host, with Gson turning each JSON reply into the listed model type and callbacks delivered
 * on the main thread. Every call sends the account's username and password as query parameters,
 * and the series and catch-up calls add an id.
 */
package tv.vol2.fatcattv.remote;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.vol2.fatcattv.models.CatchUpEpgResponse;
import tv.vol2.fatcattv.models.CategoryModel;
import tv.vol2.fatcattv.models.EPGChannel;
import tv.vol2.fatcattv.models.InfoSerie;
import tv.vol2.fatcattv.models.MovieModel;
import tv.vol2.fatcattv.models.SeriesModel;

/**
 * The portal's player_api.php actions in this start's models (the login itself goes through the
 * first start's RetroClass / APIService).
 */
public interface APIService {

    /** The service of a portal, e.g. "http://host:8080"; the paths below are absolute. */
    static APIService getAPIService(String hostUrl) {
        // Retrofit rejects a base URL without a trailing slash, so one is added when it is
        // missing. Each call to this method builds a fresh client.
        return new Retrofit.Builder()
                .baseUrl(hostUrl.endsWith("/") ? hostUrl : hostUrl + "/")
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIService.class);
    }

    @GET("/player_api.php?action=get_live_categories")
    Call<List<CategoryModel>> get_live_categories(@Query("username") String username, @Query("password") String password);

    @GET("/player_api.php?action=get_live_streams")
    Call<List<EPGChannel>> get_live_streams(@Query("username") String username, @Query("password") String password);

    @GET("/player_api.php?action=get_vod_streams")
    Call<List<MovieModel>> get_vod_streams(@Query("username") String username, @Query("password") String password);

    @GET("/player_api.php?action=get_series")
    Call<List<SeriesModel>> get_series(@Query("username") String username, @Query("password") String password);

    /**
     * Needs the series_id of a SeriesModel from get_series.
     */
    @GET("/player_api.php?action=get_series_info")
    Call<InfoSerie> get_series_info(@Query("username") String username, @Query("password") String password, @Query("series_id") int series_id);

    /**
     * The stream_id is an EPGChannel's stream id, and the reply carries that channel's programme
     * listing.
     */
    @GET("/player_api.php?action=get_simple_data_table")
    Call<CatchUpEpgResponse> get_simple_data_table(@Query("username") String username, @Query("password") String password, @Query("stream_id") int stream_id);
}
