package com.dalsaria.standard.live.player.constant;

/**
 * How the picture fills its view: centred keeping its ratio, cropped to fill, or stretched.
 */
public enum HqScaleType {
    CENTER,
    CENTER_CROP,
    FIT_XY
}
