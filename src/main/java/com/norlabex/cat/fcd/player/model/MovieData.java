package com.norlabex.cat.fcd.player.model;

import java.io.Serializable;

/**
 * The "movie_data" object of get_vod_info; none of its fields is read.
 */
public class MovieData implements Serializable {
}
