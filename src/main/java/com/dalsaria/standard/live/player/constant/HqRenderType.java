package com.dalsaria.standard.live.player.constant;

/**
 * What the picture is drawn on.
 */
public enum HqRenderType {
    SURFACE_VIEW,
    TEXTURE_VIEW
}
