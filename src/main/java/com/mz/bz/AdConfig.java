/*
 * Holds ad settings as plain fields, all strings except a boxed Integer status, read and written
 * only through getters and setters with no checks. Nothing here validates or fills defaults, so a
 * missing value stays null. The first five fields have camelCase accessors, such as
 * getFullscreenId for fullscreen_id, while the Facebook and StartApp ones keep their underscored
 * names in the accessors.
 */
package com.mz.bz;

public class AdConfig {

    private String interstitial_type;
    private String banner_type;
    private String fullscreen_id;
    private String banner_id;
    private String video_id;
    private String facebook_banner_id;
    private String facebook_interstitial_id;
    private String startapp_id;
    /**
     * Boxed so that an unset status stays null; code that unboxes it into an int must check for
     * null first or it will throw NullPointerException.
     */
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getInterstitialType() {
        return interstitial_type;
    }

    public void setInterstitialType(String interstitialType) {
        interstitial_type = interstitialType;
    }

    public String getBannerType() {
        return banner_type;
    }

    public void setBannerType(String bannerType) {
        banner_type = bannerType;
    }

    public String getFullscreenId() {
        return fullscreen_id;
    }

    public void setFullscreenId(String fullscreenId) {
        fullscreen_id = fullscreenId;
    }

    public String getBannerId() {
        return banner_id;
    }

    public void setBannerId(String bannerId) {
        banner_id = bannerId;
    }

    public String getVideoId() {
        return video_id;
    }

    public void setVideoId(String videoId) {
        video_id = videoId;
    }

    public String getFacebook_banner_id() {
        return facebook_banner_id;
    }

    public void setFacebook_banner_id(String facebook_banner_id) {
        this.facebook_banner_id = facebook_banner_id;
    }

    public String getFacebook_interstitial_id() {
        return facebook_interstitial_id;
    }

    public void setFacebook_interstitial_id(String facebook_interstitial_id) {
        this.facebook_interstitial_id = facebook_interstitial_id;
    }

    public String getStartapp_id() {
        return startapp_id;
    }

    public void setStartapp_id(String startapp_id) {
        this.startapp_id = startapp_id;
    }
}
