/*
 * Converts Chinese numerals to long values and rewrites the numeral runs inside text as Arabic
 * digits. formatIntString finds each numeral run and passes it to string2int, which first maps
 * digit characters to 1–9. string2int then splits on 亿 and hands each part to _wanString2int,
 * which splits on 万 and hands each part to _unitString2int for the 十/百/千 groups. Each level scales
 * the running total by its unit, and returns -1 as soon as a lower level does. A separate helper
 * copies a string array into a JSONArray.
 */
package com.syterix.mylibbase;

import android.text.TextUtils;

import com.syterix.mylibprintlog.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class FormatUtil {
    private static final Logger Log = Logger.getLogger(FormatUtil.class);

    /**
     * 10000以内的字符串转数字，无法解析时返回-1
     */
    private static long _unitString2int(String uStr) {
        // Each match is an optional run of digits plus an optional unit. Other characters are skipped and
        // empty matches add 0. Example: 3千2百5十1 gives 3000+200+50+1 = 3251.
        String patternStr = "(\\d*)([十百千]?)";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(uStr);
        // Starts at -1, but the first match, even an empty one, lifts it to 0, so -1 comes back
        // only when a unit lacks a number.
        long result = -1;
        while (matcher.find()) {
            Log.info("====" + matcher.group() + ";count=" + matcher.groupCount());

            // The pattern has two groups, so this test holds on every match.
            if (matcher.groupCount() == 2) {//number 表示数字，unit表示单位
                if (result < 0) result = 0;
                long temp;
                //number
                if (matcher.group(1).length() > 0) {
                    temp = Long.valueOf(matcher.group(1));
                } else temp = 0;
                //unit
                if (matcher.group(2).length() > 0) {
                    // A bare 十 counts as 1×10, so 十5 gives 10+5 = 15; a bare 百 or 千 has nothing to
                    // scale and ends the parse with -1.
                    if (temp == 0) {
                        if (matcher.group(2).equals("十")) temp = 1;
                        else {
                            result = -1;
                            break;
                        }
                    }
                    if (matcher.group(2).contentEquals("十")) temp *= 10;
                    else if (matcher.group(2).contentEquals("百")) temp *= 100;
                    else if (matcher.group(2).contentEquals("千")) temp *= 1000;
                }
                result += temp;
            }
        }
        Log.info("====" + uStr + "=" + result);
        return result;
    }

    private static long _wanString2int(String cStr) {
        long result = -1;
        // An empty string skips parsing and returns -1.
        if (cStr.length() > 0) {
            if (cStr.contains("万")) {//1万以上
                // Each earlier part is scaled by 10000 as the next is added: 3万2 splits to [3, 2]
                // and gives 3×10000+2 = 30002; when split yields no parts, result stays -1.
                String[] split = cStr.split("万");
                if (split.length > 0) {
                    long temp = 0;
                    for (String s : split) {
                        temp *= 10000;
                        if (s.length() > 0) {
                            long t = _unitString2int(s);
                            // A failing part stores its negative value and stops, so the check
                            // below leaves result at -1.
                            if (t < 0) {
                                temp = t;
                                break;
                            } else
                                temp += t;
                        }
                    }
                    if (temp >= 0) {
                        // split drops trailing empty strings, so a final 万 has no part of its own
                        // to trigger the loop's multiply; 5万 splits to [5] and is scaled here to
                        // 50000.
                        if (cStr.endsWith("万") && split[split.length - 1].length() > 0)
                            temp *= 10000;
                        result = temp;
                    }
                }
            } else result = _unitString2int(cStr);//1万以内
        }
        Log.info("====" + cStr + "=" + result);
        return result;
    }

    /**
     * Plain digit strings parse directly, while null, empty or too-long digit input yields -1;
     * anything else goes through the Chinese numeral steps below.
     */
    public static long string2int(String value) {
        long result;
        try {
            result = Long.valueOf(value);
        } catch (Exception e) {
            result = -1;
        }
        if (TextUtils.isEmpty(value) || value.length() <= 0 || value.matches("\\d+")) return result;
        //先去零，两
        value = value.replaceAll("零", "");
        value = value.replaceAll("两", "二");
        //数字转换
        String[] cn_num = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
        for (int i = 0, l = cn_num.length; i < l; ) {
            // cn_num[i++] reads the old index before i grows, so ""+i is one higher: 一 maps to "1"
            // and 九 to "9".
            value = value.replaceAll(cn_num[i++], "" + i);
        }
        // The capital forms are mapped the same way; 十, 百 and 千 stay as characters for
        // _unitString2int.
        String[] cn_num_buyao = {"壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
        for (int i = 0, l = cn_num_buyao.length; i < l; ) {
            value = value.replaceAll(cn_num_buyao[i++], "" + i);
        }
        if (value.length() > 0) {
            // Without 亿 the whole string goes to _wanString2int: 两万三千零五 becomes 2万3千5, giving
            // 2×10000+3005 = 23005.
            if (value.contains("亿")) {//1亿以上
                String[] split = value.split("亿");
                if (split.length > 0) {
                    long temp = 0;
                    for (String s : split) {
                        // Same scheme as _wanString2int with 100000000 per 亿, including the
                        // multiply after the loop for a trailing 亿.
                        temp *= 100000000;
                        if (s.length() > 0) {
                            long t = _wanString2int(s);
                            if (t < 0) {
                                temp = t;
                                break;
                            } else
                                temp += t;
                        }
                    }
                    if (temp >= 0) {
                        if (value.endsWith("亿")) {
                            if (split[split.length - 1].length() > 0) temp *= 100000000;
                        }
                        result = temp;
                    }
                }
            } else result = _wanString2int(value);//1亿以内
        } else result = 0;
        return result;
    }

    /**
     * 把字符串中的中文数字转换成阿拉伯数字
     */
    public static String formatIntString(String value) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(value)) {
            // 中文关键字
            String patternStr = "(?:\\d+|(?:零|一|二|三|四|五|六|七|八|九|十|百|千|万|亿)+)+";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(value);
            int start = 0;
            String temp;
            String result = "";
            // Each pass appends the text from the previous match end through this match, with the
            // match swapped for its value: 第三章12节 becomes 第3章12节.
            while (matcher.find()) {
                if (matcher.group().length() > 0) {
                    String target = matcher.group();
                    if (!target.matches("\\d+")) {
                        target = "" + string2int(target);
                    }
                    // The gap before the match holds no digit or numeral, so replaceFirst on this
                    // slice hits the current match; a run that fails, such as a lone 百, is written
                    // as -1.
                    temp = value.substring(start, matcher.end());
                    if (!TextUtils.isEmpty(target)) {
                        temp = temp.replaceFirst(patternStr, target);
                        result += temp;
                    } else {
                        result += temp;
                    }
                    start = matcher.end();
                }
            }
            // Text after the last match is appended as is.
            temp = value.substring(start);
            result += temp;
            value = result;
        }
        return value;
    }

    /**
     * Copies each string in array order; a null array throws.
     */
    public static JSONArray stringArrayToJSONArray(String[] array) {
        JSONArray rtn = new JSONArray();
        for (String s : array) {
            rtn.put(s);
        }
        return rtn;
    }
}
