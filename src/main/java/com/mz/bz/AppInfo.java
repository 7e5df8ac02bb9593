/*
 * Holds one app's package name, application id and a living flag, set together by the constructor
 * and changeable afterwards through setters.
 */
package com.mz.bz;

public class AppInfo {
    private String package_name;
    private String application_id;
    private boolean isLiving;

    public AppInfo(String package_name, String application_id, boolean isLiving) {
        this.package_name = package_name;
        this.application_id = application_id;
        this.isLiving = isLiving;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getApplication_id() {
        return application_id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    /**
     * Returns the isLiving field; the matching setter is setLiving, so the field and accessor
     * names differ.
     */
    public boolean isLiving() {
        return isLiving;
    }

    public void setLiving(boolean living) {
        isLiving = living;
    }
}
