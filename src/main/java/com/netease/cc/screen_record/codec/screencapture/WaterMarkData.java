package com.netease.cc.screen_record.codec.screencapture;

/**
 * The recorder's own watermark, a base64 PNG. This is a placeholder: a plain light rectangle.
 */
public class WaterMarkData {
    /**
     * Must stay valid base64 of a PNG, or decoding the watermark fails.
     */
    public static final String base64WaterMarkString = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAQCAYAAABQrvyxAAAAKklEQVR42u3PMQ0AAAgDsPlXhqvhgY+kRwU0beezCAgICAgICAgICAhcLXrnT6Z1Yeg+AAAAAElFTkSuQmCC";
}
