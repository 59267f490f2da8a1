/*
 * Serializable holder for four strings: an image, a plot, a rating and a release date. Rating and
 * release date stay as text, with no number or date parsing, and every field is null until set.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;

public class Info implements Serializable {
    private String movie_image;
    private String plot;
    private String rating;
    private String releasedate;

    @Override
    public String toString() {
        // Prints releasedate before rating, the reverse of the field order, so the log layout
        // differs from the declarations.
        return "Info{" +
                "movie_image='" + movie_image + '\'' +
                ", plot='" + plot + '\'' +
                ", releasedate='" + releasedate + '\'' +
                ", rating='" + rating + '\'' +
                '}';
    }

    public String getMovie_image() {
        return movie_image;
    }

    public String getPlot() {
        return plot;
    }

    public String getRating() {
        return rating;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public void setMovie_image(String movie_image) {
        this.movie_image = movie_image;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setReleasedate(String releasedate) {
        this.releasedate = releasedate;
    }
}
