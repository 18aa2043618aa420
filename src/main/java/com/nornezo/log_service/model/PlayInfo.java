/*
 * Collects descriptive fields about a played item through chainable setters, then copies them into
 * a log record in one step. The fields cover the episode, prices, asset and content types, content
 * and item ids and names, and the ppv path. Each setter returns this, so a caller can fill an
 * instance in a single expression before passing it on.
 */
package com.nornezo.log_service.model;

import com.nornezo.log_service_base.model.Log;

public class PlayInfo {
    public String episode_num;
    public String price;
    public String mark_price;
    public String asset_type;
    public String content_type;
    public String content_id;
    public String content_name;
    public String m_item_id;
    public String m_item_name;
    public String ppv_path;

    public PlayInfo setEpisode_num(String episode_num) {
        this.episode_num = episode_num;
        return this;
    }

    public PlayInfo setPrice(String price) {
        this.price = price;
        return this;
    }

    public PlayInfo setMark_price(String mark_price) {
        this.mark_price = mark_price;
        return this;
    }

    public PlayInfo setAsset_type(String asset_type) {
        this.asset_type = asset_type;
        return this;
    }

    public PlayInfo setContent_type(String content_type) {
        this.content_type = content_type;
        return this;
    }

    public PlayInfo setContent_id(String content_id) {
        this.content_id = content_id;
        return this;
    }

    public PlayInfo setContent_name(String content_name) {
        this.content_name = content_name;
        return this;
    }

    public PlayInfo setM_item_id(String m_item_id) {
        this.m_item_id = m_item_id;
        return this;
    }

    public PlayInfo setM_item_name(String m_item_name) {
        this.m_item_name = m_item_name;
        return this;
    }

    public PlayInfo setPpv_path(String ppv_path) {
        this.ppv_path = ppv_path;
        return this;
    }

    /**
     * Writes all ten fields into the log under keys identical to the field names and returns the
     * same record, so the caller can keep adding to it. Fields that were never set are passed to
     * PutContent as null.
     */
    public Log updateLogWithPlayInfo(Log putdata) {
        // A null argument is allowed: a fresh record is created instead, so the method always
        // returns a non-null log.
        if (putdata == null) {
            putdata = new Log();
        }
        putdata.PutContent("episode_num", episode_num);
        putdata.PutContent("price", price);
        putdata.PutContent("mark_price", mark_price);
        putdata.PutContent("asset_type", asset_type);
        putdata.PutContent("content_type", content_type);
        putdata.PutContent("content_id", content_id);
        putdata.PutContent("content_name", content_name);
        putdata.PutContent("m_item_id", m_item_id);
        putdata.PutContent("m_item_name", m_item_name);
        putdata.PutContent("ppv_path", ppv_path);
        return putdata;
    }
}
