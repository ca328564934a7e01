/*
 * Immutable page data built in code, not parsed from JSON: an int image resource and two caption
 * strings, each final and set once by the constructor.
 */
package com.valmerix.datamodels;

/**
 * One page of an image slider: a picture and its caption.
 */
public class Slider {

    private final int imageResource;
    private final String mainText;
    private final String subText;

    public Slider(int imageResource, String mainText, String subText) {
        this.imageResource = imageResource;
        this.mainText = mainText;
        this.subText = subText;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getMainText() {
        return mainText;
    }
}
