package com.dalsaria.standard.live.base.mvp;

/**
 * Marker of the model layer.
 */
public interface IBaseModel {
}
