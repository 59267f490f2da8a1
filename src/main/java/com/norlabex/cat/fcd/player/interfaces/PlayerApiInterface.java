/*
 * Extends the lifecycle callbacks with one result method per player API query: live, VOD and
 * series categories and streams, series and VOD details, an RSS feed and a short EPG. Despite the
 * get prefix, each method receives a result instead of returning one. Some queries also have a
 * paired failure method that carries an error message.
 */
package com.norlabex.cat.fcd.player.interfaces;

import com.norlabex.cat.fcd.player.model.Channel;
import com.norlabex.cat.fcd.player.model.InfoSerie;
import com.norlabex.cat.fcd.player.model.LiveCategory;
import com.norlabex.cat.fcd.player.model.Movie;
import com.norlabex.cat.fcd.player.model.MovieInfoResponse;
import com.norlabex.cat.fcd.player.model.RSS;
import com.norlabex.cat.fcd.player.model.ReplyEpg;
import com.norlabex.cat.fcd.player.model.Series;
import com.norlabex.cat.fcd.player.model.SeriesCategory;
import com.norlabex.cat.fcd.player.model.VodCategory;

import java.util.List;

public interface PlayerApiInterface extends BaseInterface {

    void getLiveCategories(List<LiveCategory> liveCategories);
    void getLiveCategoryFailed(String errorMessage);

    void getVodCategories(List<VodCategory> vodCategories);
    void getSeriesCategories(List<SeriesCategory> seriesCategories);

    void getLiveStreams(List<Channel> channels);
    void getVodStreams(List<Movie> movies);
    void getSeriesStreams(List<Series> seriesList);
    /**
     * Takes no argument, so it reports that no series details are available without passing a
     * payload.
     */
    void getSeriesNoInfo();
    void getSeriesInfo(InfoSerie infoSerie);

    void getVodInfoModel(MovieInfoResponse vodInfoModel);
    void getVodInfoFailed(String errorMessage);

    void getRssFeed(RSS rssFeed);
    void getRssFeedFailed(String errorMessage);

    void getShortEpg(ReplyEpg replyEpg);
    void getShortEpgFailed(String message);

}
