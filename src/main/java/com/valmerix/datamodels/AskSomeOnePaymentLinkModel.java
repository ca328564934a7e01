/*
 * Holds the single urlLink value Gson reads from a JSON reply; it stays null when the reply has no
 * such key.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AskSomeOnePaymentLinkModel {

    @SerializedName("urlLink")
    @Expose
    private String urlLink;

    public String getUrlLink() {
        return urlLink;
    }
}
