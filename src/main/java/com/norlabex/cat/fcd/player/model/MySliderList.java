/*
 * Carries one slider entry: an id, an image URL and an ad URL, all set only by the constructor.
 */
package com.norlabex.cat.fcd.player.model;

public class MySliderList {
    /**
     * These fields are public and not final, so callers can change them even though there are no
     * setters.
     */
    public int id;
    public String image_url;
    public String ad_url;
    public MySliderList(int id, String image_url, String ad_url)
    {
        this.id=id;
        this.image_url=image_url;
        this.ad_url=ad_url;
    }

    public String getAd_url() {
        return ad_url;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }
}
