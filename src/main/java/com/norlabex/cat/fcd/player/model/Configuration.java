/*
 * Holds a configuration that Gson reads from JSON: status, background color, several host
 * addresses, intro and RSS values, icons, version and APK details, and lists of external apps,
 * host entries and store apps. Besides plain accessors, two methods use Glide to fetch the
 * configured logo and background images and set them as backgrounds of views in a given Activity.
 * getAppLogo and both image methods read through icons, so icons must be set before they are
 * called.
 */
package com.norlabex.cat.fcd.player.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norlabex.cat.fcd.player.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson fills each field from the JSON key named in its SerializedName. Java serialization of this
 * object also needs the nested Icons and the list element types to be serializable.
 */
public class Configuration implements Serializable {
    @SerializedName("status")
    private String status;
    @SerializedName("backgroundColor")
    private String backgroundColor;
    @SerializedName("host")
    private String host;
    @SerializedName("intro")
    private String intro;
    @SerializedName("rss")
    private String rss;
    @SerializedName("icons")
    private Icons icons;
    /**
     * Stored as a primitive, so a version missing from the JSON leaves 0.0.
     */
    @SerializedName("version")
    private double version;
    @SerializedName("apk")
    private String apk;
    @SerializedName("storeConfig")
    private String storeConfig;
    @SerializedName("addons")
    private String addons;
    @SerializedName("vpn_host")
    private String vpn_host;
    @SerializedName("recording_host")
    private String recording_host;
    @SerializedName("ftp_host")
    private String ftp_host;
    @SerializedName("external_apps")
    private List<ExternalAppModel> external_apps;
    /**
     * The JSON key host_urls is exposed through getUserModels and setUserModels.
     */
    @SerializedName("host_urls")
    private List<UserModel> host_urls;
    /**
     * The JSON key apps is exposed through getPersonalStores and setPersonalStores.
     */
    @SerializedName("apps")
    private List<PersonalStore> apps;


    /**
     * Reads the logo through icons, which must be non-null.
     */
    public String getAppLogo() {
        return getIcons().getLogo();
    }

    public Double getVersion() {
        return version;
    }

    /**
     * The boxed argument is unboxed into the primitive field, so it must not be null.
     */
    public void setVersion(Double version) {
        this.version = version;
    }

    /**
     * Fetches the logo with both disk and memory caching turned off, so every call loads it again,
     * then sets it as the background of the image_logo view. The catch covers only exceptions
     * raised while the request is set up, such as a null icons, not failures of the later
     * asynchronous load.
     */
    public void setUpIconActivity(Activity activity) {
        try {
            Glide.with(activity).load(getIcons().getLogo())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The activity must contain a view with id image_logo, otherwise
                            // findViewById returns null here.
                            activity.findViewById(R.id.image_logo).setBackground(resource);
                        }

                        // Left empty, so clearing the request leaves the drawable already set on
                        // the view.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same uncached Glide flow as setUpIconActivity, but it loads the background image and applies
     * it to the fullContainer view, which the activity must contain.
     */
    public void setupBackgroundActivity(Activity activity) {
        try {
            Glide.with(activity).load(getIcons().getBackground())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            activity.findViewById(R.id.fullContainer).setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * host_urls and apps appear under the labels userModels and personalStores, and vpn_host and
     * external_apps are left out.
     */
    @Override
    public String toString() {
        return "Configuration{" +
                "status='" + status + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", host='" + host + '\'' +
                ", intro='" + intro + '\'' +
                ", rss='" + rss + '\'' +
                ", icons='" + icons + '\'' +
                ", version='" + version + '\'' +
                ", apk='" + apk + '\'' +
                ", storeConfig='" + storeConfig + '\'' +
                ", ftp_host='" + ftp_host + '\'' +
                ", recording_host='" + recording_host + '\'' +
                ", addons='" + addons + '\'' +
                ", userModels='" + host_urls + '\'' +
                ", personalStores='" + apps + '\'' +
                '}';
    }

    public String getAddons() {
        return addons;
    }

    public String getApk() {
        return apk;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public List<ExternalAppModel> getExternal_apps() {
        return external_apps;
    }

    public String getFtp_host() {
        return ftp_host;
    }

    public String getHost() {
        return host;
    }

    public Icons getIcons() {
        return icons;
    }

    public String getIntro() {
        return intro;
    }

    public List<PersonalStore> getPersonalStores() {
        return apps;
    }

    public String getRecording_host() {
        return recording_host;
    }

    public String getRss() {
        return rss;
    }

    public String getStatus() {
        return status;
    }

    public String getStoreConfig() {
        return storeConfig;
    }

    public List<UserModel> getUserModels() {
        return host_urls;
    }

    public String getVpn_host() {
        return vpn_host;
    }

    public void setAddons(String addons) {
        this.addons = addons;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFtp_host(String ftp_host) {
        this.ftp_host = ftp_host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIcons(Icons icons) {
        this.icons = icons;
    }

    public void setPersonalStores(List<PersonalStore> apps) {
        this.apps = apps;
    }

    public void setRecording_host(String recording_host) {
        this.recording_host = recording_host;
    }

    public void setRss(String rss) {
        this.rss = rss;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStoreConfig(String storeConfig) {
        this.storeConfig = storeConfig;
    }

    public void setUserModels(List<UserModel> host_urls) {
        this.host_urls = host_urls;
    }

}
