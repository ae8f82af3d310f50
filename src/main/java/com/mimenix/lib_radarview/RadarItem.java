package com.mimenix.lib_radarview;

/**
 * One axis of the radar: its label, the score text shown with it, and the score as a fraction of
 * the full score (0 to 1) that places the point on the axis.
 */
public class RadarItem {

    private String name;
    private String value;
    private float progress;

    public RadarItem(String name, String value, float progress) {
        this.name = name;
        this.value = value;
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public float getProgress() {
        return progress;
    }
}
