/*
 * Holds static helpers for player setup. verifyDecoderAvailable scans the device codec list for a
 * decoder of a given audio or video type. getRealPlayUrl turns a stored source into the address to
 * play: it decrypts sources that do not start with http, then optionally passes the result through
 * a CDN guard, signs it with liveSignAli and appends extra query parameters, all driven by
 * WSetting values and UrlProperty fields.
 */
package com.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.setting.WSetting;
import com.nornezo.decode.DecryptUtil;
import com.nornezo.decode.WatchDog;
import com.nornezo.util.MD5Utils;

import wasu.WasuDecryptUtil;

public class MediaUtil {

	public enum CodecType {

		VIDEO_H264_DRM, VIDEO_H265, AUDIO_DOLBY_AC3, AUDIO_DOLBY_EAC3,

	}

	public static boolean verifyDecoderAvailable(CodecType codecType, int... videoSize) {

		String type = null;
		boolean check = false;
		// Only HEVC sets check, and only HEVC reads videoSize; both audio types match on MIME type
		// alone. H264 DRM, and HEVC called without a width and height, throw before any codec is
		// inspected.
		switch (codecType) {
		case VIDEO_H264_DRM:
			throw new UnsupportedOperationException("目前不支持");
		case VIDEO_H265:
			if (null == videoSize || videoSize.length < 2) {
				throw new UnsupportedOperationException("必须指定视频宽高");
			}
			type = "video/hevc";
			check = true;
			break;
		case AUDIO_DOLBY_AC3:
			type = "audio/ac3";
			break;
		case AUDIO_DOLBY_EAC3:
			type = "audio/eac3";
			break;
		default:
			throw new UnsupportedOperationException("目前不支持类型：" + codecType);
		}

		// On API levels below 16 the result is false, because the codec list is not queried there.
		if (Build.VERSION.SDK_INT < 16) {
			return false;
		}
		final int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (codecInfo.isEncoder()) {
				continue;
			}
			String[] types = codecInfo.getSupportedTypes();
			if (types == null) {
				continue;
			}
			for (int j = 0; j < types.length; j++) {
				String supportType = types[j];
				if (!TextUtils.isEmpty(supportType) && supportType.equalsIgnoreCase(type)) {
					// For audio, the first decoder that lists the MIME type, compared
					// case-insensitively, gives true.
					if (!check) {
						return true;
					} else {
						if (Build.VERSION.SDK_INT >= 21) {
							MediaCodecInfo.CodecCapabilities cap = codecInfo
									.getCapabilitiesForType(supportType);
							MediaCodecInfo.VideoCapabilities capv = cap.getVideoCapabilities();
							// Each HEVC decoder is asked about the size until one supports it.
							if (capv.isSizeSupported(videoSize[0], videoSize[1])) {
								return true;
							}
						} else {
							// Below API 21 the first HEVC decoder decides at once by fixed bounds,
							// so 1920x1080 gives true and 3840x2160 gives false.
							return videoSize[0] <= 1920 && videoSize[1] <= 1088;
						}
					}
				}
			}
		}
		return false;

	}

	public static String liveSignAli(Context context, String url, UrlProperty prop) {

		if (TextUtils.isEmpty(url)) {
			return url;
		}
		if (TextUtils.isEmpty(prop.getTvId())) {
			prop.setTvId("0");
		}
		final Uri uri = Uri.parse(url);
		StringBuilder timesign = new StringBuilder();
		// Token layout is "A-tvId-0-", where A is getWatchParam() divided by 1000 (integer
		// division) plus the player.live.exceed setting.
		timesign.append(WatchDog.getInstance().getWatchParam() / 1000L
				+ WSetting.getInt("player.live.exceed"));
		timesign.append("-");
		timesign.append(prop.getTvId());
		timesign.append("-");
		timesign.append("0");
		timesign.append("-");
		// auth_key is the token followed by the lowercase MD5 of path + "-" + token +
		// DecryptUtil.sign(context). For a tvId of 5 the key starts "A-5-0-", and an empty tvId
		// has already been rewritten to "0" in prop itself, which the caller can see.
		return uri
				.buildUpon()
				.appendQueryParameter(
						"auth_key",
						timesign.toString()
								+ MD5Utils.encode(
										Uri.parse(url).getPath()
												+ "-"
												+ timesign.toString()
												+ DecryptUtil.sign(context)).toLowerCase()).build()
				.toString();

	}

	public static String getRealPlayUrl(Context context, String source, UrlProperty prop) {

		if (TextUtils.isEmpty(source) || context == null) {
			return source;
		}
		// Loopback addresses, brace-wrapped sources and file URLs are returned untouched, skipping
		// trimming, the guard, signing and extra parameters.
		if (source.startsWith("http://127.0.0.1") || (source.startsWith("{") && source.endsWith("}"))
				|| source.startsWith("file://")) {
			return source;
		}
		if (source.regionMatches(true, 0, "http://", 0, 7)
				|| source.regionMatches(true, 0, "https://", 0, 8)) {
			String[] arrayUrl = source.split("/");
			for (int i = 0; i < arrayUrl.length - 1; i++) {

				// A path segment of exactly 32 hex characters followed by a segment of exactly 8
				// characters marks an address that is already finished, and it is returned as is.
				// The loop stops one short of the end so that i + 1 is always a valid index.
				if (arrayUrl[i].matches("^([a-fA-F0-9]{32})$")) {

					if (arrayUrl[i + 1].length() == 8) {
						return source;
					}

				}

			}
		} else {
			try {
				// Type 2 decrypts with an int version and type 1 with a string version; any other
				// type leaves the source as it is. With string version "1" only the second
				// '|'-separated field is kept.
				if (WSetting.getInt("url.decrypt.type") == 2) {
					source = DecryptUtil.decrypt(context, WSetting.getInt("url.decrypt.version"),
							source);
				} else if (WSetting.getInt("url.decrypt.type") == 1) {

					source = WasuDecryptUtil.decrypt(WSetting.getString("url.decrypt.version"),
							source);
					if (WSetting.getString("url.decrypt.version").equals("1")) {

						source = source.split("\\|")[1];
					}

				}
			} catch (Exception e) {

				// Any failure inside the decryption branch, including a result with no '|' to
				// split on, is turned into an UnknownError carrying the source.
				throw new java.lang.UnknownError("播放地址无法解密: + " + source);
			}
		}

		if (source != null) {

			source = source.trim();
		}
		// The steps below run in a fixed order: guard, then signing, then extra parameters.
		// Signing therefore covers the path returned by the guard, and the extra parameters are
		// not part of the signed path.
		if (WSetting.getBoolean("url.doGuard")) {

			source = DecryptUtil.fetchCdnUrl(context, source, prop.getTvId(), prop.getAppId());
		}

		if (prop.getLiveSign() != 0) {

			source = MediaUtil.liveSignAli(context, source, prop);
		}

		if (!TextUtils.isEmpty(prop.getExtraParam()) && !TextUtils.isEmpty(source)) {

			if (source.indexOf("?") > 0) {
				return source + "&" + prop.getExtraParam();
			} else {
				return source + "?" + prop.getExtraParam();
			}

		}
		return source;

	}
}
