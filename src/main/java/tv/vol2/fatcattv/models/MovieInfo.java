/*
 * Holds descriptive metadata for one movie as public, serializable text fields that can be set
 * directly or through setters. Most getters swap a null field for a default (an empty string,
 * "00:00:00" or "name"), while others return the raw field, which may be null. getRating is the
 * only getter that converts: it turns the stored rating text into a number. toString prints every
 * field in a single line.
 */
package tv.vol2.fatcattv.models;

import java.io.Serializable;

public class MovieInfo implements Serializable {
    public String movie_image;
    public String youtube_trailer;
    public String genre;
    public String plot;
    public String cast;
    /**
     * Kept as text exactly as set; only getRating turns it into a number.
     */
    public String rating;
    public String director;
    public String releasedate;
    public String tmdb_id;
    public String name;
    public String cover_big;
    public String actors;
    public String description;
    public String age;
    public String country;
    public String duration;

    /**
     * A null or empty rating gives 0f. Any other text goes to Float.parseFloat, so "7.5" gives
     * 7.5f, and text that is not a number throws NumberFormatException to the caller.
     */
    public float getRating() {
        if (rating == null || rating.isEmpty()) return 0f;
        return Float.parseFloat(rating);
    }

    @Override
    public String toString() {
        return "MovieInfo{" +
                "movie_image='" + movie_image + '\'' +
                ", youtube_trailer='" + youtube_trailer + '\'' +
                ", genre='" + genre + '\'' +
                ", plot='" + plot + '\'' +
                ", cast='" + cast + '\'' +
                ", rating='" + rating + '\'' +
                ", director='" + director + '\'' +
                ", releasedate='" + releasedate + '\'' +
                ", tmdb_id='" + tmdb_id + '\'' +
                ", name='" + name + '\'' +
                ", cover_big='" + cover_big + '\'' +
                ", actors='" + actors + '\'' +
                ", description='" + description + '\'' +
                ", age='" + age + '\'' +
                ", country='" + country + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }

    /**
     * Returns the raw field, so this can be null, unlike getCast, which returns "" for null.
     */
    public String getActors() {

        return actors;
    }

    /**
     * A null age becomes "", so callers can show or join the value without a null check.
     */
    public String getAge() {
        return age == null ? "" : age;
    }

    public String getCast() {
        return cast == null ? "" : cast;
    }

    public String getCountry() {
        return country;
    }

    public String getCover_big() {
        return cover_big;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getDirector() {
        return director == null ? "" : director;
    }

    /**
     * A null duration becomes "00:00:00", a zero length in hours, minutes and seconds form, not an
     * empty string.
     */
    public String getDuration() {
        return duration == null ? "00:00:00" : duration;
    }

    public String getGenre() {
        return genre;
    }

    public String getMovie_image() {
        return movie_image == null ? "" : movie_image;
    }

    /**
     * A null name becomes the literal text "name", not an empty string.
     */
    public String getName() {
        return name == null ? "name" : name;
    }

    public String getPlot() {
        return plot;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public String getTmdb_id() {
        return tmdb_id;
    }

    public String getYoutube_trailer() {
        return youtube_trailer;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCover_big(String cover_big) {
        this.cover_big = cover_big;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setMovie_image(String movie_image) {
        this.movie_image = movie_image;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setTmdb_id(String tmdb_id) {
        this.tmdb_id = tmdb_id;
    }

    public void setYoutube_trailer(String youtube_trailer) {
        this.youtube_trailer = youtube_trailer;
    }
}
