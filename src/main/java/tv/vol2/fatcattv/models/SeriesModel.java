/*
 * A series item that Gson fills from get_series. The poster is exposed under the same stream_icon
 * getter that movies use, so both can be handled alike.
 */
package tv.vol2.fatcattv.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of get_series; its poster is the "cover" field.
 */
public class SeriesModel implements Serializable {
    private int series_id;
    private String name;
    /**
     * The JSON key "cover" is mapped onto this field, so the poster URL is read through
     * getStream_icon.
     */
    @SerializedName("cover")
    private String stream_icon;
    private String rating;

    public int getSeries_id() {
        return series_id;
    }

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
