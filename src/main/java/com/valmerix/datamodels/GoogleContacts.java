/*
 * Built by the constructor and only written out: it has no getters, and Gson reads the three
 * fields directly when turning the contact into JSON under the keys shown.
 */
package com.valmerix.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One Google contact as it is sent to the server: name, email and phone ("" when missing).
 */
public class GoogleContacts implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Values are stored as passed; the constructor does not replace null with "", so callers
     * supply that themselves.
     */
    public GoogleContacts(String name, String email, String phone) {
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
}
