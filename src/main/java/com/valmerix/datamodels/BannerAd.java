/*
 * Carries only the banner's type string; Gson ignores any other keys in the saved JSON.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The saved subscription banner ("banner_data" preference).
 */
public class BannerAd {

    @SerializedName("type")
    @Expose
    private String type;

    public String getType() {
        return type;
    }
}
