package com.nornezo.ad.vast.model;

/** A creative's media file: MIME type and address. */
public class MediaFileModel {
    public String type;
    public String uri;
    public int width;
    public int height;
}
