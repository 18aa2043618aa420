/*
 * Turns a VAST XML string into creatives and impression URLs in one pass of an XmlPullParser, then
 * hands the creatives out one at a time through a cursor. parse keeps a single current creative
 * from a Creative start tag to its end tag, and the tags met in between fill it in. A creative
 * joins the list only when its end tag is reached.
 */
package com.nornezo.ad.vast.model;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed VAST document: its creatives (linear media files, or non-linear static resources), with
 * durations, tracking events and click-through, plus impression URLs.
 */
public class VASTModel {
    public final List<CreativeModel> creatives = new ArrayList<>();
    public final List<String> impressions = new ArrayList<>();
    /**
     * Index of the creative findNextCreative returns next; it only grows, so reading the creatives
     * a second time needs a freshly parsed model.
     */
    private int next;

    /** The creatives in document order, one per call; null when all were handed out. */
    public CreativeModel findNextCreative() {
        return next < creatives.size() ? creatives.get(next++) : null;
    }

    public static VASTModel parse(String xml) throws Exception {
        VASTModel model = new VASTModel();
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setInput(new StringReader(xml));
        CreativeModel creative = null;
        String trackingEvent;
        MediaFileModel media;
        // The loop runs until END_DOCUMENT; nextText leaves the parser on the element's own end
        // tag, so reading a text does not skip any tag the loop still needs.
        for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
            if (ev == XmlPullParser.START_TAG) {
                switch (p.getName()) {
                    case "Creative":
                        creative = new CreativeModel();
                        creative.id = p.getAttributeValue(null, "id");
                        break;
                    case "Duration":
                        if (creative != null) {
                            // Duration and a NonLinear minSuggestedDuration write the same field,
                            // so whichever comes later inside the creative wins.
                            creative.duration = toMillis(p.nextText());
                        }
                        break;
                    case "NonLinear":
                        if (creative != null && p.getAttributeValue(null, "minSuggestedDuration") != null) {
                            creative.duration = toMillis(p.getAttributeValue(null, "minSuggestedDuration"));
                        }
                        break;
                    case "Tracking":
                        trackingEvent = p.getAttributeValue(null, "event");
                        if (creative != null && trackingEvent != null) {
                            String url = p.nextText().trim();
                            // URLs are grouped by event name in document order; a repeated event
                            // adds to the same list, and duplicates are kept.
                            List<String> urls = creative.trackingEvents.get(trackingEvent);
                            if (urls == null) {
                                urls = new ArrayList<>();
                                creative.trackingEvents.put(trackingEvent, urls);
                            }
                            urls.add(url);
                        }
                        break;
                    case "MediaFile":
                    case "StaticResource":
                        media = new MediaFileModel();
                        // A linear MediaFile gives its MIME type in "type" and a non-linear
                        // StaticResource in "creativeType"; both become media files. Outside a
                        // Creative the file is read and then dropped.
                        media.type = p.getAttributeValue(null, "MediaFile".equals(p.getName()) ? "type" : "creativeType");
                        media.uri = p.nextText().trim();
                        if (creative != null) {
                            creative.mediaFiles.add(media);
                        }
                        break;
                    case "ClickThrough":
                    case "NonLinearClickThrough":
                        if (creative != null) {
                            creative.clickThrough = p.nextText().trim();
                        }
                        break;
                    case "Impression":
                        // Impressions are collected wherever they appear, inside a creative or
                        // not.
                        model.impressions.add(p.nextText().trim());
                        break;
                    default:
                        break;
                }
            } else if (ev == XmlPullParser.END_TAG && "Creative".equals(p.getName()) && creative != null) {
                model.creatives.add(creative);
                creative = null;
            }
        }
        return model;
    }

    /** "HH:MM:SS[.mmm]" as milliseconds; 0 when it does not match. */
    static int toMillis(String time) {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,3}))?").matcher(time == null ? "" : time.trim());
        if (!m.find()) {
            return 0;
        }
        // Fraction digits are padded on the right to three, so "5" becomes 500 ms and "05" becomes
        // 50 ms. For "00:01:05.5" the result is (0*3600 + 1*60 + 5)*1000 + 500 = 65500. Because
        // find() is used, the pattern may also sit inside longer text.
        int ms = m.group(4) == null ? 0 : Integer.parseInt((m.group(4) + "00").substring(0, 3));
        return (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3))) * 1000 + ms;
    }
}
