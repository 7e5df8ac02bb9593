/*
 * Holds an update reply: title, status, message, update type, package name, direct URL and three
 * launcher and update flags. All values are set and read through plain accessors with no checks.
 * The numeric fields are boxed Integers, so any of them may be null until set.
 */
package com.mz.bz;

public class UpdateResponse {
    private String title;
    private Integer status;
    private String message;

    private Integer update_type;
    private String package_name;
    private String direct_url;

    private Integer ads_lancher;
    private Integer launcher_type;
    private Integer force_update;

    /**
     * May return null, because ads_lancher is boxed and starts unset.
     */
    public Integer getAdsLaucher() {
        return ads_lancher;
    }

    /**
     * Takes a primitive int, so this setter can never put ads_lancher back to null.
     */
    public void setAdLaucher(int ad) {
        this.ads_lancher = ad;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getUpdateType() {
        return update_type;
    }

    public void setUpdateType(Integer type) {
        update_type = type;
    }

    public String getPackageName() {
        return package_name;
    }

    public void setPackageName(String packageName) {
        package_name = packageName;
    }

    public String getDirectUrl() {
        return direct_url;
    }

    public void setDirectUrl(String directUrl) {
        direct_url = directUrl;
    }

    /**
     * Boxed like the other flags, so callers must check for null before unboxing.
     */
    public Integer getForce_update() {
        return force_update;
    }

    public void setForce_update(Integer force_update) {
        this.force_update = force_update;
    }

    public Integer getLauncher_type() {
        return launcher_type;
    }

    public void setLauncher_type(Integer launcher_type) {
        this.launcher_type = launcher_type;
    }
}
