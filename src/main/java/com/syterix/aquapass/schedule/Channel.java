/*
 * Holds one channel record as public fields with no behaviour of its own. ChannelRequest's typed
 * calls take a subclass of it as their result type, and the fields mix String, int, array, List
 * and JSONObject types.
 */
package com.syterix.aquapass.schedule;

import com.google.gson.annotations.SerializedName;
import com.syterix.mylibbase.Payload;

import java.util.List;

import org.json.JSONObject;

public class Channel extends Payload {
	/**
	 * Gson fills this field from a key named "_id", or from "id" when that is the key present.
	 */
	@SerializedName(value = "_id", alternate = { "id" })
	public String _id;
	public String audioCodec;
	/**
	 * Array fields such as this one, liveType and showtime sit beside chCategory, which is a List;
	 * Gson maps a JSON array into either kind.
	 */
	public String authCode[];
	public String authType;
	/**
	 * Some flags are int (autoCaptured, isPauseTV, isStartOverTV), while others (isActive, enable,
	 * allowPvr) are String, so code reading them must compare in the matching type.
	 */
	public int autoCaptured;
	public String allowPvr;
	public String allowNpvr;
	public String autoCatchStartTime;
	public String autoCatchStopTime;
	public String bitrate;
	public String channel_id;
	public String channel_name;
	public String channelTypeID;
	public String chNum;
	public String city;
	public String cityID;
	public List<String> chCategory;
	public int chDelay;
	public String chip;
	public String chtype;
	public int chport;
	public String dateLine;
	public String frequency;
	public String externalChannelID;
	public String externalChannelNumber;
	public String externalChannelType;
	public int fixTimeRecording;
	public String ipChannelID;
	public String ipAudioCodec;
	public String ipBitrate;
	public String ipMuxInfo;
	public String ipResolution;
	public String ipVideoCodec;
	public String isActive;
	public int isStartOverTV;
	public int isPauseTV;
	public String isShowtime;
	public String language;
	public String liveType[];
	public String logicChannelID;
	public String logo;
	public String activeMode;
	public JSONObject metadata;
	public String multicastIP;
	public int multicastPort;
	public int needExport;
	public String enable;
	public String networkID;
	public String nickname;
	public int pauseTVWindow;
	public int programNumber;
	public String resolution;
	public String serviceID;
	public String[] showtime;
	public String SOTVEffectiveDate;
	public String TSID;
	public int tuningMode;
	public String videoCodec;
    public String channelImage;
	public String description;
	public int displayOrder;
}
