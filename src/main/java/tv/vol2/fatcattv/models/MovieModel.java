/*
 * A VOD item that Gson fills by the JSON names name, stream_icon and rating. It is Serializable so
 * it can be put in an intent or a bundle.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;

/**
 * One item of get_vod_streams.
 */
public class MovieModel implements Serializable {
    private String name;
    private String stream_icon;
    private String rating;

    public String getName() {
        return name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getRating() {
        return rating;
    }
}
