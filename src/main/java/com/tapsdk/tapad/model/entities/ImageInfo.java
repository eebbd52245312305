/*
 * An immutable value with one image's address and its pixel size as given; no field is checked, so
 * url may be null.
 */
package com.tapsdk.tapad.model.entities;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * One image of a feed ad: its address and size in pixels.
 */
@KeepForSdk
public final class ImageInfo {

    public final String url;
    public final int width;
    public final int height;

    public ImageInfo(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
