/*
 * Static helpers that start other activities by implicit action string and read the signed-in
 * user's data from a content provider under the com.leradlauncher.userinfo authority. Every method
 * catches all exceptions and prints them, so a failure shows only as a silent no-op or a fallback
 * return. Each getter reads just the first row of its query; the token getters parse the
 * userinfo_json column, the same column getUserInfo returns raw, as a JSON object and pull one
 * field from it. Cursors are closed in finally blocks, which also run after the early returns
 * inside try.
 */
package com.dalsaria.lerad.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

public class LauncherUtils {

    public static void launcherFitnessVipActivity(Context ctx) {
        try {
            Intent intent = new Intent("com.dalsaria.leard.user.vip.transaction");
            // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity, where startActivity
            // without it throws; an action no activity handles throws ActivityNotFoundException,
            // which the catch absorbs.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", 3);
            intent.putExtra("finishAfterOption", true);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as launcherFitnessVipActivity, with no extras; the launchers below follow it
     * too.
     */
    public static void launcherLoginActivity(Context ctx) {
        try {
            Intent intent = new Intent("com.dalsaria.leard.user.login");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launcherShutDownActivity(Context ctx) {
        try {
            Intent intent = new Intent("com.dalsaria.leard.shutdown");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launcherSpecialActivity(Context ctx) {
        try {
            Intent intent = new Intent("com.dalsaria.leard.special.key");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launcherIntelligentBoxActivity(Context ctx) {
        try {
            Intent intent = new Intent("com.dalsaria.leard.leradlauncher.intelligent.box");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取userId
     */
    public static String getUserId(Context ctx) {
        // Returns "" rather than null when the provider is missing, has no rows, or holds a
        // user_id of 0 or less, so no user is signalled by an empty result.
        String userId = "";
        Cursor cursor = null;
        try {
            //自定义数据库路径
            Uri ROLES_URI = Uri.parse("content://com.leradlauncher.userinfo/userinfo");
            //调用者上下文对象调用getContentResolver获取到内容接收器对象
            cursor = ctx.getContentResolver().query(ROLES_URI, new String[]{"user_id"},
                    null, null, null);
            if (cursor != null) {
                // getColumnIndex returns -1 when the projection lacks the column.
                int index = cursor.getColumnIndex("user_id");

                // Only the first row is read; any later rows are ignored.
                if (cursor.moveToNext()) {
                    long user_id = cursor.getLong(index);
                    if (user_id > 0) {
                        userId = String.valueOf(user_id);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return userId;
    }

    /**
     * 获取用户信息
     */
    public static String getUserInfo(Context ctx) {
        // Unlike getUserId, null marks nothing read; the JSON is returned unparsed.
        String userInfoJson = null;
        Cursor cursor = null;
        try {
            //自定义数据库路径
            Uri ROLES_URI = Uri.parse("content://com.leradlauncher.userinfo/userinfo_str");
            //调用者上下文对象调用getContentResolver获取到内容接收器对象
            cursor = ctx.getContentResolver().query(ROLES_URI, new String[]{"userinfo_json"},
                    null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex("userinfo_json");

                if (cursor.moveToNext()) {
                    userInfoJson = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return userInfoJson;
    }

    /**
     * 获取微信Token
     */
    @Deprecated
    public static String getUserWxToken(Context ctx) {
        // Reads the same column as getUserInfo and extracts wxToken; null means no row or a failed
        // query or parse.
        Cursor cursor = null;
        try {
            //自定义数据库路径
            Uri ROLES_URI = Uri.parse("content://com.leradlauncher.userinfo/userinfo_str");
            //调用者上下文对象调用getContentResolver获取到内容接收器对象
            cursor = ctx.getContentResolver().query(ROLES_URI, new String[]{"userinfo_json"},
                    null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex("userinfo_json");

                if (cursor.moveToNext()) {
                    String userInfo = cursor.getString(index);
                    // A malformed or null JSON string throws JSONException, caught below to give
                    // null; optString gives "" for a missing key, so null and "" come from
                    // different failures.
                    JSONObject jsonObject = new JSONObject(userInfo);
                    return jsonObject.optString("wxToken");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 获取token
     */
    @Deprecated
    public static String getToken(Context ctx) {
        // Same steps as getUserWxToken, extracting the token field instead.
        Cursor cursor = null;
        try {
            //自定义数据库路径
            Uri ROLES_URI = Uri.parse("content://com.leradlauncher.userinfo/userinfo_str");
            //调用者上下文对象调用getContentResolver获取到内容接收器对象
            cursor = ctx.getContentResolver().query(ROLES_URI, new String[]{"userinfo_json"},
                    null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex("userinfo_json");

                if (cursor.moveToNext()) {
                    String userInfo = cursor.getString(index);
                    JSONObject jsonObject = new JSONObject(userInfo);
                    return jsonObject.optString("token");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * 获取osToken
     */
    public static String getOsToken(Context context) {
        Cursor cursor = null;
        try {
            //自定义数据库路径
            Uri ROLES_URI = Uri.parse("content://com.leradlauncher.userinfo/userinfo_str");
            //调用者上下文对象调用getContentResolver获取到内容接收器对象
            cursor = context.getContentResolver().query(ROLES_URI, new String[]{"userinfo_json"},
                    null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex("userinfo_json");

                if (cursor.moveToNext()) {
                    String userInfo = cursor.getString(index);
                    JSONObject jsonObject = new JSONObject(userInfo);
                    // optString gives "" when osToken is absent; parse or query failures give null
                    // instead.
                    return jsonObject.optString("osToken");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;
    }
}
