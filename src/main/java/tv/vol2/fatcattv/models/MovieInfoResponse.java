/*
 * Wraps one MovieInfo under the field info, with a plain getter and setter and a toString that
 * embeds the movie's own toString.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;

public class MovieInfoResponse implements Serializable {
    public MovieInfo info;

    @Override
    public String toString() {
        return "MovieInfoResponse{" +
                "info=" + info +
                '}';
    }

    public MovieInfo getInfo() {
        return info;
    }

    public void setInfo(MovieInfo info) {
        this.info = info;
    }
}
