/*
 * Records which live channel is selected: its stream URL, logo, stream id and its positions in the
 * channel list and in the live category list. Every field starts at an empty string or zero, so
 * the no-argument constructor gives a blank selection rather than nulls. The five-argument
 * constructor sets everything except m3u_url, which only setM3u_url changes; toString shows just
 * the URL and the two positions.
 */
package com.norlabex.cat.fcd.player.model;

public class SelectedChannel  {

    private String url = "";
    private String m3u_url = "";
    private String logo = "";
    private int stream_id = 0;
    /**
     * Both positions default to 0 until set, so a fresh object reports position 0 for the channel
     * and the category.
     */
    private int posChannel = 0;
    private int posCategoryLive = 0;

    @Override
    public String toString() {
        return "SelectedChannel{" +
                "url='" + url + '\'' +
                ", posChannel=" + posChannel +
                ", posCategoryLive=" + posCategoryLive +
                '}';
    }

    public SelectedChannel(){

    }

    /**
     * Arguments come in a different order from the fields (url, posChannel, posCategoryLive, logo,
     * stream_id), so callers must match this order.
     */
    public SelectedChannel(String url,int posChannel,int posCategoryLive,String logo, int stream_id){
        this.url = url;
        this.posChannel = posChannel;
        this.posCategoryLive = posCategoryLive;
        this.logo = logo;
        this.stream_id = stream_id;
    }

    public String getLogo() {
        return logo;
    }

    public String getM3u_url() {
        return m3u_url;
    }

    public int getPosCategoryLive() {
        return posCategoryLive;
    }

    public int getPosChannel() {
        return posChannel;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getUrl() {
        return url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setM3u_url(String m3u_url) {
        this.m3u_url = m3u_url;
    }

    public void setPosCategoryLive(int posCategoryLive) {
        this.posCategoryLive = posCategoryLive;
    }

    public void setPosChannel(int posChannel) {
        this.posChannel = posChannel;
    }

    public void setStream_id(int stream_id) {
        this.stream_id = stream_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
