package com.media.exoplayerV2;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * The renderers of the EXO engine: ExoPlayer's defaults, with a fluent extension-mode setter that
 * keeps this type.
 */
public class WasuRenderersFactory extends DefaultRenderersFactory {

    public WasuRenderersFactory(Context context) {
        super(context);
    }

    @Override
    public WasuRenderersFactory setExtensionRendererMode(int extensionRendererMode) {
        super.setExtensionRendererMode(extensionRendererMode);
        return this;
    }
}
