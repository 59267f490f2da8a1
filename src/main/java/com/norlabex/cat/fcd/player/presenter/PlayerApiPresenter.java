/*
 * Issues asynchronous Retrofit requests for live, video-on-demand and series catalogs, single-item
 * details, programme guide data and an RSS feed, and hands each result to one PlayerApiInterface
 * listener. Every catalog request builds its service from the user's host URL and sends the user's
 * username and password, while the RSS request uses a fixed base URL instead. Each method enqueues
 * one call and returns at once, so results arrive later through the callbacks. A response with a
 * non-null body and a success status goes to the matching data callback, while a null body or a
 * transport failure goes to error callbacks, usually a specific failure method, then onFinish,
 * then onFailed.
 */
package com.norlabex.cat.fcd.player.presenter;

import android.content.Context;

import com.norlabex.cat.fcd.player.R;
import com.norlabex.cat.fcd.player.interfaces.PlayerApiInterface;
import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.InfoSerie;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.MovieInfoResponse;
import com.norlabex.cat.fcd.player.model.RSS;
import com.norlabex.cat.fcd.player.model.ReplyEpg;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
import com.norlabex.cat.fcd.player.model.User;
import com.norlabex.cat.fcd.player.model.VodCategory;
import com.norlabex.cat.fcd.player.remote.RetroClass;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no per-request state, so each method is independent and several calls can be in flight at
 * once, with their callbacks arriving in any order.
 */
public class PlayerApiPresenter {
    /**
     * Receives every success and failure callback; it is set once in the constructor and shared by
     * all requests.
     */
    private PlayerApiInterface playerApiInterface;
    /**
     * Used only to resolve the failed and invalid_request string resources for error messages.
     */
    private Context context;

    /**
     * Both arguments are stored as given; the listener must be non-null before any response
     * arrives, since every callback path dereferences it.
     */
    public PlayerApiPresenter(Context context, PlayerApiInterface playerApiInterface) {
        this.context = context;
        this.playerApiInterface = playerApiInterface;
    }

    /**
     * Requests the live channel category list for the given user; currentUser must be non-null,
     * and its host URL picks the base URL of the service built for this call.
     */
    public void getLiveCategories(User currentUser) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_live_categories(currentUser.getUsername(), currentUser.getPassword()).enqueue(new Callback<List<LiveCategory>>() {
            @Override
            public void onResponse(Call<List<LiveCategory>> call, Response<List<LiveCategory>> response) {
                // Data is delivered only when the body is non-null and the status is a success; on
                // that path onFinish is not called here, so ending any loading state on success is
                // left to the data callback.
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getLiveCategories(response.body());
                } else if (response.body() == null) {
                    // On a null body the category-specific failure callback runs first, then
                    // onFinish, then the generic invalid_request message, in that order.
                    playerApiInterface.getLiveCategoryFailed(context.getResources().getString(R.string.failed));
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<List<LiveCategory>> call, Throwable throwable) {
                // Transport failures such as no connection, a timeout or a body that cannot be
                // converted land here and report the same three callbacks, with the throwable's
                // message in place of invalid_request; that message may be null.
                playerApiInterface.getLiveCategoryFailed(context.getResources().getString(R.string.failed));
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    public void getRss(String rssLink) {
        // Unlike the catalog calls, this builds the service on a fixed base URL and passes rssLink
        // as the request argument, so no user credentials are sent.
        RetroClass.getAPIService("https://www.google.com").getRSS(rssLink).enqueue(new Callback<RSS>() {
            @Override
            public void onResponse(Call<RSS> call, Response<RSS> response) {
                // A parsed feed goes to getRssFeed; the error paths mirror the live-category flow,
                // using getRssFeedFailed as the specific failure callback.
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getRssFeed(response.body());
                } else if (response.body() == null) {
                    playerApiInterface.getRssFeedFailed(context.getResources().getString(R.string.failed));
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<RSS> call, Throwable throwable) {
                playerApiInterface.getRssFeedFailed(context.getResources().getString(R.string.failed));
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Fetches all live channels; unlike the category call there is no stream-specific failure
     * callback, only onFinish followed by onFailed.
     */
    public void getLiveStreams(User currentUser) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_live_streams(currentUser.getUsername(), currentUser.getPassword()).enqueue(new Callback<List<Channel>>() {
            @Override
            public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getLiveStreams(response.body());
                } else if (response.body() == null) {
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<List<Channel>> call, Throwable throwable) {
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Same flow as getLiveStreams, but for video-on-demand categories: data goes to
     * getVodCategories, and errors go to onFinish then onFailed.
     */
    public void getVodCategories(User currentUser) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_vod_categories(currentUser.getUsername(), currentUser.getPassword()).enqueue(new Callback<List<VodCategory>>() {
            @Override
            public void onResponse(Call<List<VodCategory>> call, Response<List<VodCategory>> response) {
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getVodCategories(response.body());
                } else if (response.body() == null) {
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<List<VodCategory>> call, Throwable throwable) {
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Fetches the full video-on-demand movie list; error handling matches getVodCategories.
     */
    public void getVodStreams(User currentUser) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_vod_streams(currentUser.getUsername(), currentUser.getPassword()).enqueue(new Callback<List<Movie>>() {
            @Override
            public void onResponse(Call<List<Movie>> call, Response<List<Movie>> response) {
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getVodStreams(response.body());
                } else if (response.body() == null) {
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<List<Movie>> call, Throwable throwable) {
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Requests details for one movie; vodId is sent unchanged as the item identifier alongside the
     * credentials.
     */
    public void getMovieInfo(User currentUser, int vodId) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_vod_info(currentUser.getUsername(), currentUser.getPassword(), vodId).enqueue(new Callback<MovieInfoResponse>() {
            @Override
            public void onResponse(Call<MovieInfoResponse> call, Response<MovieInfoResponse> response) {
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getVodInfoModel(response.body());
                } else if (response.body() == null) {
                    // getVodInfoFailed is called before onFinish and onFailed, on both the
                    // null-body path and the transport-failure path.
                    playerApiInterface.getVodInfoFailed(context.getResources().getString(R.string.failed));
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<MovieInfoResponse> call, Throwable throwable) {
                playerApiInterface.getVodInfoFailed(context.getResources().getString(R.string.failed));
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Fetches series categories; error handling is the two-step onFinish then onFailed pattern,
     * with no category-specific callback.
     */
    public void getSeriesCategories(User currentUser) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_series_categories(currentUser.getUsername(), currentUser.getPassword()).enqueue(new Callback<List<SeriesCategory>>() {
            @Override
            public void onResponse(Call<List<SeriesCategory>> call, Response<List<SeriesCategory>> response) {
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getSeriesCategories(response.body());
                } else if (response.body() == null) {
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<List<SeriesCategory>> call, Throwable throwable) {
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Requests info for one series identified by series_id, sent alongside the credentials.
     */
    public void getSeriesInfo(User currentUser, int series_id) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_series_info(currentUser.getUsername(), currentUser.getPassword(), series_id).enqueue(new Callback<InfoSerie>() {
            @Override
            public void onResponse(Call<InfoSerie> call, Response<InfoSerie> response) {
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getSeriesInfo(response.body());
                } else if (response.body() == null) {
                    // A null body triggers getSeriesNoInfo before onFinish and the invalid_request
                    // message.
                    playerApiInterface.getSeriesNoInfo();
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<InfoSerie> call, Throwable throwable) {
                // On transport failure the order differs: onFinish runs before getSeriesNoInfo,
                // and no onFailed message is sent, so the throwable's message is not passed to the
                // listener.
                playerApiInterface.onFinish();
                playerApiInterface.getSeriesNoInfo();
            }
        });
    }

    /**
     * Fetches the full series list; the error flow is the same as getSeriesCategories.
     */
    public void getSeriesStreams(User currentUser) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_series(currentUser.getUsername(), currentUser.getPassword()).enqueue(new Callback<List<Series>>() {
            @Override
            public void onResponse(Call<List<Series>> call, Response<List<Series>> response) {
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getSeriesStreams(response.body());
                } else if (response.body() == null) {
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<List<Series>> call, Throwable throwable) {
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Requests short programme guide data for one channel, with stream_id passed as a string.
     */
    public void getShortEpg(User currentUser, String stream_id) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_short_epg(currentUser.getUsername(), currentUser.getPassword(), stream_id).enqueue(new Callback<ReplyEpg>() {
            @Override
            public void onResponse(Call<ReplyEpg> call, Response<ReplyEpg> response) {
                if (response.body() != null && response.isSuccessful()) {
                    playerApiInterface.getShortEpg(response.body());
                } else if (response.body() == null) {
                    // Uses getShortEpgFailed with the shared failed text, then onFinish and the
                    // invalid_request message.
                    playerApiInterface.getShortEpgFailed(context.getResources().getString(R.string.failed));
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            @Override
            public void onFailure(Call<ReplyEpg> call, Throwable throwable) {
                playerApiInterface.getShortEpgFailed(context.getResources().getString(R.string.failed));
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Calls a different endpoint, get_simple_data_table, keyed by epg_id, but parses the same
     * ReplyEpg type as getShortEpg.
     */
    public void get_full_epg(User currentUser, String epg_id) {
        RetroClass.getAPIService(currentUser.getHost_url()).get_simple_data_table(currentUser.getUsername(), currentUser.getPassword(), epg_id).enqueue(new Callback<ReplyEpg>() {
            @Override
            public void onResponse(Call<ReplyEpg> call, Response<ReplyEpg> response) {
                if (response.body() != null && response.isSuccessful()) {
                    // Results and failures go through getShortEpg and getShortEpgFailed, so the
                    // listener cannot tell which of the two guide requests produced a given
                    // callback unless it tracks that itself.
                    playerApiInterface.getShortEpg(response.body());
                } else if (response.body() == null) {
                    playerApiInterface.getShortEpgFailed(context.getResources().getString(R.string.failed));
                    playerApiInterface.onFinish();
                    if (context != null)
                        playerApiInterface.onFailed(context.getResources().getString(R.string.invalid_request));
                }
            }

            // The failure path is identical to getShortEpg's, in the order failure callback,
            // onFinish, then onFailed with the throwable message.
            @Override
            public void onFailure(Call<ReplyEpg> call, Throwable throwable) {
                playerApiInterface.getShortEpgFailed(context.getResources().getString(R.string.failed));
                playerApiInterface.onFinish();
                playerApiInterface.onFailed(throwable.getMessage());
            }
        });
    }
}
