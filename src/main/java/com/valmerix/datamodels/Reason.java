/*
 * Immutable and built in code, not parsed: icon is an int and text the label, both final and set
 * once by the constructor.
 */
package com.valmerix.datamodels;

/**
 * One row of an icon-and-text list.
 */
public class Reason {

    private final int icon;
    private final String text;

    public Reason(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
