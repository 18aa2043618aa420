/*
 * Fetches an M3U playlist over HTTP(S) and turns each #EXTINF line, together with the URL line
 * after it, into an asset, placing the assets end to end on one timeline. Both constructors call
 * get and then parser. The constructor that takes a Handler does this on a new thread. On success
 * it sends the parser itself as the message object; on failure it sends an empty message with what
 * 1. Afterwards transformNPT maps a position on the whole timeline to an asset index and an offset
 * inside that asset.
 */
package com.syterix.mylibxhr.tools;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class M3UParser
{
	private static Logger Log = Logger.getLogger(M3UParser.class);
	/**
	 * True only when the last parse found at least one asset; parser resets it to false before it
	 * starts.
	 */
	public boolean successParser = false;
	private URI uri = null;
	public final ArrayList<asset> assets = new ArrayList<asset>();
	/**
	 * Sum of all asset durations so far, which is also where the next parsed asset begins.
	 */
	public int countDuration = 0;
	/**
	 * Set by transformNPT; -1 when the last position fell inside no asset.
	 */
	public int currentAssetIndex = -1;

	public M3UParser(URI pUri, String hostUrl)
	{
		uri = pUri;
		String m3uStr = get();
		if (!TextUtils.isEmpty(m3uStr))
		{
			parser(m3uStr, hostUrl);
		}
	}

	public M3UParser(URI pUri, String hostUrl, Handler resultHandler)
	{
		uri = pUri;
		new Thread(new MyRunnable(hostUrl, resultHandler)
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				String hostUrl = (String) obj;
				String m3uStr = get();
				if (!TextUtils.isEmpty(m3uStr))
				{
					if (parser(m3uStr, hostUrl))
					{
						msg.obj = M3UParser.this;
						wHandler.sendMessage(msg);
					}
					else
					{
						wHandler.sendEmptyMessage(1);
					}
				}
				else
				{
					wHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Scans for the asset whose range [beforeDuration, beforeDuration + duration) holds npt.
	 * Durations 10 and 20 give [0,10) and [10,30), so npt 15 picks index 1 and returns 5. If no
	 * range holds npt, it returns 0 and leaves the index at -1, and 0 is also a valid offset, so
	 * check currentAssetIndex.
	 */
	public int transformNPT(int npt)
	{
		int transformNPT = 0;
		currentAssetIndex = -1;
		for (int i = 0; i < assets.size(); i++)
		{
			if (npt >= assets.get(i).beforeDuration
					&& npt < assets.get(i).beforeDuration + assets.get(i).duration)
			{
				currentAssetIndex = i;
				transformNPT = npt - assets.get(i).beforeDuration;
				break;
			}
		}
		return transformNPT;
	}

	private boolean parser(String m3uStr, String hostUrl)
	{
		successParser = false;
		assets.clear();
		countDuration = 0;
		if (!TextUtils.isEmpty(m3uStr))
		{
			// Turns CRLF and lone CR endings into LF so the split yields one entry per line.
			m3uStr = m3uStr.replace("\r\n", "\n").replace("\r", "\n");
			String[] lines = m3uStr.split("\n");
			if (lines != null && lines.length > 0)
			{
				asset currentAsset = null;
				for (int i = 0; i < lines.length; i++)
				{
					lines[i] = lines[i].trim();
					if (!TextUtils.isEmpty(lines[i]))
					{
						// An #EXTINF line opens a pending asset and replaces any earlier one that
						// never got a URL. For example, "#EXTINF:9.6,Intro" gives duration 10 and
						// name "Intro". A duration that is not a number is logged and stays 0.
						if (lines[i].startsWith("#EXTINF:"))
						{
							currentAsset = new asset();
							String info = lines[i].substring(lines[i].indexOf(":") + 1);
							if (!TextUtils.isEmpty(info) && info.contains(","))
							{
								String[] parts = info.split(",", 2);
								if (parts != null && parts.length == 2)
								{
									try
									{
										currentAsset.duration = (int) Math.round(Double.parseDouble(parts[0].trim()));
									}
									catch (Exception e)
									{
										ConfigureLog4J.printStackTrace(e, Log);
									}
									currentAsset.name = parts[1].trim();
								}
							}
						}
						else if (!lines[i].startsWith("#"))
						{
							if (currentAsset != null)
							{
								currentAsset.url = (!TextUtils.isEmpty(hostUrl) ? hostUrl
										: "") + lines[i].trim();
								currentAsset.beforeDuration = countDuration;
								countDuration += currentAsset.duration;
								assets.add(currentAsset);
								currentAsset = null;
							}
						}
					}
				}
			}

			if (assets.size() > 0)
			{
				successParser = true;
			}
		}
		return successParser;
	}

	private String get()
	{
		String result = null;
		// Only schemes starting with http are fetched; for any other scheme the result is null and
		// parsing is skipped.
		if (uri.getScheme().toLowerCase(Locale.getDefault()).startsWith("http"))
		{
			xhr.xhrParameter p = new xhr.xhrParameter();
			p.url = uri.toString();
			p.method = "GET";
			xhr.xhrResponse r = xhr.requestToServer(p);
			if (r != null)
			{
				// Only a 2xx status with a non-empty body counts as a playlist.
				if (r.code >= 200 && r.code < 300 && !TextUtils.isEmpty(r.result))
				{
					result = r.result;
				}
			}
		}
		return result;
	}

	public final static class asset
	{
		public int beforeDuration = 0;
		public int duration = 0;
		public String name = null;
		public String url = null;
	}

	@Override
	public String toString()
	{
		// Writes duration, name and url for each asset; beforeDuration is left out.
		JSONArray result = new JSONArray();
		try
		{
			for (int i = 0; i < assets.size(); i++)
			{
				JSONObject assetJson = new JSONObject();
				assetJson.put("duration", assets.get(i).duration);
				assetJson.put("name", assets.get(i).name);
				assetJson.put("url", assets.get(i).url);
				result.put(assetJson);
			}
		}
		catch (JSONException e)
		{
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return result.toString();
	}

	@Override
	protected void finalize() throws Throwable
	{
		assets.clear();
		super.finalize();
	}
}
