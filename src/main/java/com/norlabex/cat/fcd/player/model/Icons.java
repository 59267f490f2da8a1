/*
 * Holds a flat set of named string values that Gson fills from a JSON object. Each field is read
 * from the key given in its @SerializedName. Every field has a matching getter and setter, so
 * values can be read after parsing or set by hand. Only getBackground and getLogo turn null into
 * an empty string. Every other getter returns null when its key was missing from the JSON.
 */
package com.norlabex.cat.fcd.player.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Icons implements Serializable {


    /**
     * No field has an initializer, so any key missing from the JSON leaves its field null after
     * parsing.
     */
    @SerializedName("live") private String live;
    @SerializedName("banner") private String banner;
    /**
     * banner through banner5 form a numbered series whose first slot has no digit suffix. Slot n,
     * for n of 2 or more, has n appended to its name, so slot 3 is banner3.
     */
    @SerializedName("banner2") private String banner2;
    @SerializedName("banner3") private String banner3;
    @SerializedName("banner4") private String banner4;
    @SerializedName("banner5") private String banner5;
    /**
     * banner_url through banner_url5 follow the same numbering as the banner fields: the first has
     * no suffix, and slot 4 is banner_url4.
     */
    @SerializedName("banner_url") private String banner_url;
    @SerializedName("banner_url2") private String banner_url2;
    @SerializedName("banner_url3") private String banner_url3;
    @SerializedName("banner_url4") private String banner_url4;
    @SerializedName("banner_url5") private String banner_url5;
    @SerializedName("movie") private String movie;
    @SerializedName("series") private String series;
    @SerializedName("catchup") private String catchup;
    @SerializedName("settings") private String settings;
    @SerializedName("background") private String background;
    @SerializedName("netflix") private String netflix;
    @SerializedName("youtube") private String youtube;
    @SerializedName("playstore") private String playstore;
    @SerializedName("settings2") private String settings2;
    @SerializedName("appdrawer") private String appdrawer;
    @SerializedName("logo") private String logo;
    @SerializedName("account") private String account;
    @SerializedName("catchup2") private String catchup2;
    @SerializedName("parental") private String parental;
    @SerializedName("store") private String store;
    @SerializedName("record") private String record;
    @SerializedName("options") private String options;
    @SerializedName("multiscreen") private String multiscreen;
    @SerializedName("vpn") private String vpn;
    @SerializedName("zipcode") private String zipcode;
    @SerializedName("liveview") private String liveview;
    @SerializedName("speedtest") private String speedtest;

    @SerializedName("layout") private String layout;

    /**
     * Prints every field as name='value', in declaration order, and shows a null field as the text
     * null. The catchup field is printed under the label extras, so extras='...' in the output is
     * the catchup value.
     */
    @Override public String toString() {
        return "Icons{" +
                "live='" + live + '\'' +
                ", banner='" + banner + '\'' +
                ", banner2='" + banner2 + '\'' +
                ", banner3='" + banner3 + '\'' +
                ", banner4='" + banner4 + '\'' +
                ", banner5='" + banner5 + '\'' +
                ", banner_url='" + banner_url + '\'' +
                ", banner_url2='" + banner_url2 + '\'' +
                ", banner_url3='" + banner_url3 + '\'' +
                ", banner_url4='" + banner_url4 + '\'' +
                ", banner_url5='" + banner_url5 + '\'' +
                ", movie='" + movie + '\'' +
                ", series='" + series + '\'' +
                ", extras='" + catchup + '\'' +
                ", settings='" + settings + '\'' +
                ", background='" + background + '\'' +
                ", netflix='" + netflix + '\'' +
                ", youtube='" + youtube + '\'' +
                ", playstore='" + playstore + '\'' +
                ", settings2='" + settings2 + '\'' +
                ", appdrawer='" + appdrawer + '\'' +
                ", logo='" + logo + '\'' +
                ", account='" + account + '\'' +
                ", catchup2='" + catchup2 + '\'' +
                ", parental='" + parental + '\'' +
                ", store='" + store + '\'' +
                ", record='" + record + '\'' +
                ", options='" + options + '\'' +
                ", multiscreen='" + multiscreen + '\'' +
                ", vpn='" + vpn + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", liveview='" + liveview + '\'' +
                ", speedtest='" + speedtest + '\'' +
                ", layout='" + layout + '\'' +
                '}';
    }

    public String getAccount() {
        return account;
    }

    public String getAppdrawer() {
        return appdrawer;
    }

    /**
     * Returns "" instead of null when the background key was absent or explicitly null. Callers
     * can therefore call String methods on the result without a null check. For example, JSON
     * without "background" yields "", and "background":"x" yields "x".
     */
    public String getBackground() {
        return background==null?"":background;
    }

    /**
     * Like every getter except getBackground and getLogo, this returns the raw field, so a missing
     * key comes back as null and callers must check before use.
     */
    public String getBanner() {
        return banner;
    }

    /**
     * Each numbered getter reads only its own key. getBanner2 does not fall back to banner when
     * banner2 is missing, and it returns null in that case.
     */
    public String getBanner2() {
        return banner2;
    }

    public String getBanner3() {
        return banner3;
    }

    public String getBanner4() {
        return banner4;
    }

    public String getBanner5() {
        return banner5;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getBanner_url2() {
        return banner_url2;
    }

    public String getBanner_url3() {
        return banner_url3;
    }

    public String getBanner_url4() {
        return banner_url4;
    }

    public String getBanner_url5() {
        return banner_url5;
    }

    /**
     * catchup and catchup2 are separate JSON keys. Neither getter falls back to the other when its
     * own key is missing.
     */
    public String getCatchup() {
        return catchup;
    }

    public String getCatchup2() {
        return catchup2;
    }

    public String getLayout() {
        return layout;
    }

    public String getLive() {
        return live;
    }

    public String getLiveview() {
        return liveview;
    }

    public String getLogo() {
        // Uses the same null-to-empty rule as getBackground. An explicit empty string in the JSON
        // also comes back as "", so callers cannot tell an absent logo from an empty one.
        return logo==null?"":logo;
    }

    public String getMovie() {
        return movie;
    }

    public String getMultiscreen() {
        return multiscreen;
    }

    public String getNetflix() {
        return netflix;
    }

    public String getOptions() {
        return options;
    }

    public String getParental() {
        return parental;
    }

    public String getPlaystore() {
        return playstore;
    }

    public String getRecord() {
        return record;
    }

    public String getSeries() {
        return series;
    }

    public String getSettings() {
        return settings;
    }

    /**
     * settings2 is independent of settings. A missing settings2 key gives null here, even when
     * settings has a value.
     */
    public String getSettings2() {
        return settings2;
    }

    public String getSpeedtest() {
        return speedtest;
    }

    public String getStore() {
        return store;
    }

    public String getVpn() {
        return vpn;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getZipcode() {
        return zipcode;
    }

    /**
     * Each setter stores its argument as given, null included.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setAppdrawer(String appdrawer) {
        this.appdrawer = appdrawer;
    }

    /**
     * A null stored here is read back as "" by getBackground, while a null stored through most
     * other setters is read back as null.
     */
    public void setBackground(String background) {
        this.background = background;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setBanner2(String banner2) {
        this.banner2 = banner2;
    }

    public void setBanner3(String banner3) {
        this.banner3 = banner3;
    }

    public void setBanner4(String banner4) {
        this.banner4 = banner4;
    }

    public void setBanner5(String banner5) {
        this.banner5 = banner5;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public void setBanner_url2(String banner_url2) {
        this.banner_url2 = banner_url2;
    }

    public void setBanner_url3(String banner_url3) {
        this.banner_url3 = banner_url3;
    }

    public void setBanner_url4(String banner_url4) {
        this.banner_url4 = banner_url4;
    }

    public void setBanner_url5(String banner_url5) {
        this.banner_url5 = banner_url5;
    }

    public void setCatchup(String catchup) {
        this.catchup = catchup;
    }

    public void setCatchup2(String catchup2) {
        this.catchup2 = catchup2;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public void setLiveview(String liveview) {
        this.liveview = liveview;
    }

    /**
     * A null stored here is read back as "" by getLogo, just as with setBackground.
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMovie(String movie) {
        this.movie = movie;
    }

    public void setMultiscreen(String multiscreen) {
        this.multiscreen = multiscreen;
    }

    public void setNetflix(String netflix) {
        this.netflix = netflix;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setParental(String parental) {
        this.parental = parental;
    }

    public void setPlaystore(String playstore) {
        this.playstore = playstore;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public void setSettings2(String settings2) {
        this.settings2 = settings2;
    }

    public void setSpeedtest(String speedtest) {
        this.speedtest = speedtest;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setVpn(String vpn) {
        this.vpn = vpn;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
