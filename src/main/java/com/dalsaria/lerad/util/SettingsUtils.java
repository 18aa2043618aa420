/*
 * Reads and writes named settings for this app through one settings content provider, with one
 * getter and usually one setter per setting, each pair sharing the same column names. Readers ask
 * for just the columns they need, take a value from the rows returned, close the cursor and fall
 * back to a fixed default when nothing can be read. Writers put the new values into ContentValues
 * and call update with no where clause, so the provider decides which rows change. Every call is
 * independent and needs no set order. Exceptions are caught inside each method, so callers see
 * only a default value or a false result.
 */
package com.dalsaria.lerad.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalsaria.lerad.api.LeradAPI;
import com.dalsaria.lerad.entity.settings.area.AreaAttributeEntity;
import com.dalsaria.lerad.entity.settings.coreinfo.CoreInfoProviderEntity;
import com.dalsaria.lerad.entity.settings.launcher.LauncherInfoProviderEntity;
import com.dalsaria.lerad.entity.settings.remotecontrol.RemoteControlOtaProviderEntity;

/**
 * settings related functional methods tools
 */
public class SettingsUtils {

    /**
     * Returned by getDeviceInfoName only when the caller's default is null or empty and no row
     * supplies a stored name.
     */
    private static final String DEFAULT_DEVICEINFO_NAME = "客厅的当贝投影";
    /**
     * Returned by getScreenSaverTypeName when the query gives no row or fails; kept apart from the
     * integer type stored under screensaver_type.
     */
    private static final String DEFAULT_SCREENSAVER_TYPE_NAME = "风景屏保";
    /**
     * Returned by getIntScreenSaverType when no row is read or the read fails.
     */
    private static final int DEFAULT_SCREENSAVER_TYPE = 4;
    /**
     * Handed to the entity's constructor in getRemoteControlProviderEntity before any row is read;
     * it is public so other code can use the same value.
     */
    public static final String DEFAULT_REMOTE_CONTROLLER_OTA_LOCAL_VER = "1.0.0";

    /**
     * get saved location information, optionally falling back to a default location
     *
     * @return city API entity class object
     */
    public static AreaAttributeEntity getSavedLocalAreas(Context context, boolean isUseDefaultSettings) {
        // Created before the query so the method never returns null; fields no row sets stay as
        // the constructor leaves them.
        AreaAttributeEntity entity = new AreaAttributeEntity();
        Cursor cursor = null;

        // These names must match the columns saveLocalAreas writes; values are looked up by name,
        // so the order here only matters for the projection[n] indexes below.
        final String[] projection = {"location_province", "location_city",
                "location_district", "location_code",};

        final String selection = null;
        final String[] selectArgs = null;
        final String sortOrder = null;

        try {
            // A null selection, arguments and sort order ask for the provider's whole table, so
            // the provider alone decides which rows come back.
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, selection, selectArgs, sortOrder);
            // The fallback applies only to a null cursor. An empty cursor returns a blank entity
            // even when isUseDefaultSettings is true.
            if (cursor != null) {
                // Each row overwrites the fields set by the one before it, so with several rows
                // the last row wins.
                while (cursor.moveToNext()) {
                    // An exception thrown while reading a column lands in the catch below; the
                    // entity keeps whatever earlier rows set and is still returned.
                    String province = cursor.getString(cursor.getColumnIndex(projection[0]));
                    String city = cursor.getString(cursor.getColumnIndex(projection[1]));
                    String area = cursor.getString(cursor.getColumnIndex(projection[2]));
                    String cityCode = cursor.getString(cursor.getColumnIndex(projection[3]));

                    entity.setProvince(province);
                    entity.setCity(city);
                    entity.setArea(area);
                    entity.setCityCode(cityCode);
                }

            } else {
                // The fixed default fills province, city and district but no city code, which
                // stays unset.
                if (isUseDefaultSettings) {
                    entity.setProvince("浙江省");
                    entity.setCity("杭州市");
                    entity.setArea("滨江区");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor is closed even when a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * save the selected location
     */
    public static boolean saveLocalAreas(Context context, String province, String city, String area, String cityCode) {
        // Starts at -1 so that a failing update keeps a negative value and the method returns
        // false.
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("location_province", province);
            values.put("location_city", city);
            values.put("location_district", area);
            values.put("location_code", cityCode);
            // Writes all four manual location columns at once; there is no where clause, so the
            // provider picks the target row.
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // update returns the number of rows changed, so 0 rows still counts as success; only an
        // exception, which leaves -1, gives false.
        return result >= 0;
    }

    /**
     * Get automatic real-time location information
     *
     * @return city API entity class object
     */
    public static AreaAttributeEntity getSavedLocalAreasAuto(Context context, boolean isUseDefaultSettings) {
        // Works like getSavedLocalAreas but reads the separate _auto columns, so the manual and
        // the automatic location are stored side by side and neither overwrites the other.
        AreaAttributeEntity entity = new AreaAttributeEntity();
        Cursor cursor = null;

        // These names must match what saveLocalAreasAuto writes.
        final String[] projection = {
                "location_province_auto",
                "location_city_auto",
                "location_district_auto",
                "location_code_auto",};

        final String selection = null;
        final String[] selectArgs = null;
        final String sortOrder = null;

        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, selection, selectArgs, sortOrder);
            if (cursor != null) {
                // The last row wins, as in the manual reader.
                while (cursor.moveToNext()) {
                    String province = cursor.getString(cursor.getColumnIndex(projection[0]));
                    String city = cursor.getString(cursor.getColumnIndex(projection[1]));
                    String area = cursor.getString(cursor.getColumnIndex(projection[2]));
                    String cityCode = cursor.getString(cursor.getColumnIndex(projection[3]));

                    entity.setProvince(province);
                    entity.setCity(city);
                    entity.setArea(area);
                    entity.setCityCode(cityCode);
                }

            } else {
                // Same fallback as the manual reader: only a null cursor triggers it, and no city
                // code is set.
                if (isUseDefaultSettings) {
                    entity.setProvince("浙江省");
                    entity.setCity("杭州市");
                    entity.setArea("滨江区");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * save the automatically located position
     */
    public static boolean saveLocalAreasAuto(Context context, String province, String city, String area, String cityCode) {
        // Touches only the _auto columns; the manual location columns written by saveLocalAreas
        // are left alone.
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("location_province_auto", province);
            values.put("location_city_auto", city);
            values.put("location_district_auto", area);
            values.put("location_code_auto", cityCode);
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result >= 0;
    }

    /**
     * save device name
     */
    public static boolean saveDeviceInfoName(Context context, String deviceName) {
        // -1 marks failure; any row count of zero or more returns true.
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("device_name", deviceName);
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result >= 0;
    }

    /**
     * Reads the device_name column written by saveDeviceInfoName. For example,
     * getDeviceInfoName(ctx, "") with no rows returns DEFAULT_DEVICEINFO_NAME, and with one row it
     * returns that row's value.
     */
    public static String getDeviceInfoName(Context context, String defaultName) {
        // If the incoming default name is empty, use the built-in default.
        if (TextUtils.isEmpty(defaultName)) {
            defaultName = DEFAULT_DEVICEINFO_NAME;
        }
        Cursor cursor = null;
        final String[] projection = {"device_name"};

        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                            null, null);
            if (cursor != null) {
                // A stored value replaces the default with no emptiness check, and with several
                // rows the last one wins.
                while (cursor.moveToNext()) {
                    defaultName = cursor
                            .getString(cursor.getColumnIndex(projection[0]));
                }
            }
        } catch (Exception e) {
            // On failure the default, or a value read before the exception, is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultName;
    }

    /**
     * Get core upgrade related information
     */
    public static CoreInfoProviderEntity getCoreUpdateInfo(Context context, String localVersionName) {
        // Starts empty; the caller's local version name is applied last, after the query.
        CoreInfoProviderEntity entity = new CoreInfoProviderEntity();
        Cursor cursor = null;

        // The nine column names that saveCoreUpdateInfo writes.
        final String[] projection = {"rom_update",
                "rom_code",
                "rom_desc",
                "rom_size",
                "rom_vname",
                "rom_vname_new",
                "rom_update_ignore",
                "rom_id",
                "rom_file_path"};

        final String selection = null;
        final String[] selectArgs = null;
        final String sortOrder = null;

        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, selection, selectArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Loops over the columns the cursor actually has rather than the projection,
                    // so a column the provider leaves out is simply skipped instead of causing a
                    // failed lookup.
                    int columnCount = cursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String cursorString = cursor.getString(i);
                        // An unknown column name matches no case and is ignored, because the
                        // switch has no default branch.
                        switch (cursor.getColumnName(i)) {
                            // Flags are kept as strings; updateCorePartInfo writes "true" or
                            // "false" here.
                            case "rom_update":
                                entity.setIsNeedUpdate(cursorString);
                                break;
                            case "rom_code":
                                entity.setRoomOnlineCode(cursorString);
                                break;
                            case "rom_desc":
                                entity.setUpdateDes(cursorString);
                                break;
                            case "rom_size":
                                entity.setRoomOnlineSize(cursorString);
                                break;
                            // Whatever is set here is overwritten after the query by the caller's
                            // localVersionName.
                            case "rom_vname":
                                entity.setRoomLocalVersionName(cursorString);
                                break;
                            case "rom_vname_new":
                                entity.setRoomOnlineVersionName(cursorString);
                                break;
                            case "rom_update_ignore":
                                entity.setIsHotIgnore(cursorString);
                                break;
                            case "rom_id":
                                entity.setId(cursorString);
                                break;
                            case "rom_file_path":
                                entity.setFilePath(cursorString);
                                break;
                        }
                    }
                }
            } else {
                // A null cursor marks the entity as needing no update; an empty cursor leaves that
                // field as the constructor leaves it.
                entity.setIsNeedUpdate("false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs after try/finally, so the caller's version always replaces any stored rom_vname,
        // even when the query failed.
        entity.setRoomLocalVersionName(localVersionName);
        return entity;
    }

    /**
     * Write message file save location
     */
    public static boolean saveFilePath(Context context, String filePath){
        // Writes only rom_file_path, the same column getCoreUpdateInfo reads into setFilePath and
        // saveCoreUpdateInfo also writes.
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("rom_file_path", filePath);
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result >= 0;
    }

    /**
     * save core update information
     */
    public static boolean saveCoreUpdateInfo(Context context, CoreInfoProviderEntity entity) {
        // Overwrites all nine core columns from the entity, including rom_vname from its local
        // version name.
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            // Null getters are put as nulls, which write null into the column rather than skipping
            // it.
            values.put("rom_update", entity.getIsNeedUpdate());
            values.put("rom_code", entity.getRoomOnlineCode());
            values.put("rom_desc", entity.getUpdateDes());
            values.put("rom_size", entity.getRoomOnlineSize());
            values.put("rom_vname", entity.getRoomLocalVersionName());
            values.put("rom_vname_new",
                    entity.getRoomOnlineVersionName());
            values.put("rom_update_ignore", entity.getIsHotIgnore());
            values.put("rom_id", entity.getId());
            values.put("rom_file_path", entity.getFilePath());
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result >= 0;
    }

    /**
     * save core update section information
     */
    public static boolean updateCorePartInfo(Context context, boolean isUpdate, String id) {
        int result = -1;
        try {
            // Stored as the strings "true" and "false", the form getCoreUpdateInfo passes on to
            // setIsNeedUpdate.
            String finalUpdateResult = isUpdate ? "true" : "false";
            ContentValues values = new ContentValues();
            values.put("rom_update",
                    finalUpdateResult);
            // update current requested version id
            values.put("rom_id", id);
            // Only rom_update and rom_id change; the other core columns keep their stored values.
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result >= 0;
    }

    /**
     * save launcher update information
     */
    public static boolean saveLauncherUpdateInfo(Context context, LauncherInfoProviderEntity entity) {
        // Writes the ten launcher columns that getLauncherUpdateInfo reads back.
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("launcher_need_update", entity.getNeedUpdate());
            values.put("launcher_id", entity.getId());
            values.put("launcher_down_file_path", entity.getDownloadFilePath());
            values.put("launcher_package_name", entity.getPackageName());
            values.put("launcher_version_name", entity.getVersionName());
            values.put("launcher_version_code", entity.getVersionCode());
            values.put("launcher_file_name", entity.getFileName());
            values.put("launcher_app_name", entity.getAppName());
            values.put("launcher_app_icon", entity.getIcon());
            values.put("launcher_app_update_info", entity.getUpdateInfo());
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result >= 0;
    }

    /**
     * read launcher update information
     */
    public static LauncherInfoProviderEntity getLauncherUpdateInfo(Context context) {
        // Returned whether or not the query succeeds, so it is never null.
        LauncherInfoProviderEntity entity = new LauncherInfoProviderEntity();
        Cursor cursor = null;

        // These must match the column names used by saveLauncherUpdateInfo.
        final String[] projection = {"launcher_need_update", "launcher_id",
                "launcher_down_file_path", "launcher_package_name",
                "launcher_version_name", "launcher_version_code",
                "launcher_file_name", "launcher_app_name",
                "launcher_app_icon", "launcher_app_update_info"};

        final String selection = null;
        final String[] selectArgs = null;
        final String sortOrder = null;

        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, selection, selectArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Same column-name dispatch as getCoreUpdateInfo: columns the provider omits
                    // are skipped, and unknown names are ignored.
                    int columnCount = cursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        String cursorString = cursor.getString(i);
                        switch (cursor.getColumnName(i)) {
                            case "launcher_need_update":
                                entity.setNeedUpdate(cursorString);
                                break;
                            case "launcher_id":
                                entity.setId(cursorString);
                                break;
                            case "launcher_down_file_path":
                                entity.setDownloadFilePath(cursorString);
                                break;
                            case "launcher_package_name":
                                entity.setPackageName(cursorString);
                                break;
                            case "launcher_version_name":
                                entity.setVersionName(cursorString);
                                break;
                            case "launcher_version_code":
                                entity.setVersionCode(cursorString);
                                break;
                            case "launcher_file_name":
                                entity.setFileName(cursorString);
                                break;
                            case "launcher_app_name":
                                entity.setAppName(cursorString);
                                break;
                            case "launcher_app_icon":
                                entity.setIcon(cursorString);
                                break;
                            case "launcher_app_update_info":
                                entity.setUpdateInfo(cursorString);
                                break;
                        }
                    }
                }
            } else {
                // As in the core reader, only a null cursor sets need-update to "false".
                entity.setNeedUpdate("false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * save whether to ignore the core upgrade
     */
    public static boolean updateCoreIsIgnoreUpdate(Context context, boolean isIgnore) {
        int result = -1;
        try {
            // Stored as a "true" or "false" string in rom_update_ignore, which getCoreUpdateInfo
            // reads through setIsHotIgnore.
            String ignoreResult = isIgnore ? "true" : "false";
            ContentValues values = new ContentValues();
            values.put("rom_update_ignore", ignoreResult);
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result >= 0;
    }

    /**
     * current charge percentage information
     */
    public static void savePercentageState(Context context, String value) {
        // There is no return value, so a failed write is only logged.
        try {
            ContentValues values = new ContentValues();
            values.put("current_percentage_state", value);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * current power saving information
     */
    public static void savePowerMode(Context context, String value) {
        // Writes power_saving_mode, which queryPowerSavingMode reads back; failures are only
        // logged.
        try {
            ContentValues values = new ContentValues();
            values.put("power_saving_mode", value);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the first row holds exactly "true" with a different case or any
     * other text; every other case returns true. For example, a stored "false" gives false, "TRUE"
     * gives false, and no row gives true.
     */
    public static boolean getPercentageState(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        final String[] projection = {"current_percentage_state"};
        Cursor cursor = null;
        try {
            cursor = contentResolver
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                            null, null);
            // Stays -1 when the cursor is null, which the check below relies on.
            int columnIndex = -1;
            if (cursor != null) {
                columnIndex = cursor.getColumnIndex(projection[0]);
            }

            // The order of the two tests matters: a null cursor leaves columnIndex at -1, so the
            // first test returns before moveToFirst is called on null.
            if (columnIndex < 0 || !cursor.moveToFirst()) {
                return true;
            }

            // Boolean.TRUE.toString() is "true"; calling equals on the constant means a null
            // column value gives false instead of throwing.
            return Boolean.TRUE.toString().equals(cursor.getString(columnIndex));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when an exception was caught, and returns the same default as a missing
        // row.
        return true;
    }

    /**
     * Mirrors getPercentageState, but every fallback here returns false rather than true.
     */
    public static boolean queryPowerSavingMode(Context context) {
        Cursor cursor = null;
        final String[] projection = {"power_saving_mode"};

        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                            null, null);
            int columnIndex = -1;
            if (cursor != null) {
                columnIndex = cursor.getColumnIndex(projection[0]);
            }

            // The same short-circuit guards against a null cursor; a missing column or no row
            // gives false.
            if (columnIndex < 0 || !cursor.moveToFirst()) {
                return false;
            }

            // Only the exact string "true" turns the mode on.
            return Boolean.TRUE.toString().equals(cursor.getString(columnIndex));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * save current screen savers
     */
    public static boolean saveScreenSaverType(Context context, String value) {
        // Writes the display name column; the integer type is saved separately by
        // saveIntScreenSaverType.
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("screensaver_type_name", value);
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result >= 0;
    }

    /**
     * get current screensaver information
     *
     * @return if you do not set, the default "landscape screen saver"
     */
    public static String getScreenSaverTypeName(Context context) {
        String typeName = DEFAULT_SCREENSAVER_TYPE_NAME;
        Cursor cursor = null;

        final String[] projection = {"screensaver_type_name"};
        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                            null, null);
            // The last row wins; with no rows, a null cursor or an exception the default name is
            // kept, and the exception is dropped without logging.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    typeName = cursor.getString(cursor.getColumnIndex(projection[0]));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return typeName;
    }

    /**
     * save the default type of screen saver
     */
    public static boolean saveIntScreenSaverType(Context context, int value) {
        // Stores an int in screensaver_type, independent of the name column.
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("screensaver_type", value);
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result >= 0;
    }

    public static int getIntScreenSaverType(Context context) {
        // Kept when no row is read or the read fails.
        int type = DEFAULT_SCREENSAVER_TYPE;
        Cursor cursor = null;

        final String[] projection = {"screensaver_type"};
        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                            null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Read with getInt; the last row wins, and exceptions are ignored silently.
                    type = cursor.getInt(cursor.getColumnIndex(projection[0]));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return type;
    }

    /**
     * save important parameter remote control OTA upgrade related information
     */
    public static boolean saveRemoteControlOtaInfo(Context context, RemoteControlOtaProviderEntity entity) {
        // A failure here is discarded without logging, so the false return value is the only sign
        // of it.
        int result = -1;

        try {
            ContentValues values = new ContentValues();
            // The six remote-control columns that getRemoteControlProviderEntity reads back.
            values.put("remote_control_filepath", entity.getOtaFilePath());
            values.put("remote_control_manufactor", entity.getOtaManufactor());
            values.put("remote_control_md5", entity.getMd5Str());
            values.put("remote_control_info", entity.getMark());
            values.put("remote_control_vername", entity.getOtaVerName());
            values.put("remote_control_local_vername", entity.getLocalVerName());
            result = context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
        }

        return result >= 0;
    }

    /**
     * get information about the remote controller OTA upgrade
     */
    public static RemoteControlOtaProviderEntity getRemoteControlProviderEntity(Context context) {
        // Built before the query so the method never returns null.
        RemoteControlOtaProviderEntity entity = new RemoteControlOtaProviderEntity(DEFAULT_REMOTE_CONTROLLER_OTA_LOCAL_VER);
        Cursor cursor = null;

        final String[] projection = {"remote_control_filepath", "remote_control_manufactor",
                "remote_control_md5", "remote_control_info",
                "remote_control_vername", "remote_control_local_vername"};

        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                            null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Values are read by projection position, and each one goes to its matching
                    // setter below even though the setters run in a different order.
                    String otaFilePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    String manufactor = cursor.getString(cursor.getColumnIndex(projection[1]));
                    String md5Str = cursor.getString(cursor.getColumnIndex(projection[2]));
                    String mark = cursor.getString(cursor.getColumnIndex(projection[3]));
                    String otaVerName = cursor.getString(cursor.getColumnIndex(projection[4]));
                    String localVerName = cursor.getString(cursor.getColumnIndex(projection[5]));

                    entity.setOtaFilePath(otaFilePath);
                    entity.setMd5Str(md5Str);
                    entity.setOtaManufactor(manufactor);
                    entity.setMark(mark);
                    entity.setOtaVerName(otaVerName);
                    entity.setLocalVerName(localVerName);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * get the value of the current remote control search settings
     */
    public static boolean getSearchRemoteControllerState(Context context) {
        // Search counts as on unless a row says otherwise.
        boolean isOpen = true;
        Cursor cursor = null;

        final String[] projection = {"search_remote_controller"};

        try {
            cursor = context.getContentResolver()
                    .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                            null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int searchResult = cursor.getInt(cursor.getColumnIndex(projection[0]));
                    // Any non-zero value counts as on, for example 2 gives true;
                    // setSearchRemoteControllerState writes only 1 or 0.
                    isOpen = searchResult != 0;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isOpen;
    }

    /**
     * save remote controller search settings
     */
    public static void setSearchRemoteControllerState(Context context, boolean value) {
        // Stored as 1 or 0 to match the != 0 test in getSearchRemoteControllerState.
        int searchResult = value ? 1 : 0;
        try {
            ContentValues values = new ContentValues();
            values.put("search_remote_controller", searchResult);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get process white list
     */
    public static String getProcessWhiteList(Context context) {
        // Returns the first row's process_kill_list value, or "" when there is no row, the cursor
        // is null or the read fails.
        final String[] projection = {"process_kill_list"};

        // A failure while closing the cursor also yields the empty default.
        try (Cursor cursor = context.getContentResolver()
                .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                        null, null)) {
            if (cursor != null) {
                // Uses if rather than while, so only the first row is read; the older readers
                // above keep the last row instead.
                if (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex(projection[0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Update process white list
     */
    public static void updateProcessWhiteList(Context context, String processString) {
        try {
            ContentValues values = new ContentValues();
            // Replaces the whole stored string; nothing is merged with the old value.
            values.put("process_kill_list", processString);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get theme information
     *
     * @param context
     * @return the stored theme value, or "" if none can be read
     */
    public static String getThemeInfo(Context context) {
        // Same first-row pattern as getProcessWhiteList, returning "" as the fallback.
        final String[] projection = {"theme_change"};
        final String selection = null;
        final String[] selectArgs = null;
        final String sortOrder = null;

        try (Cursor cursor = context.getContentResolver()
                .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, selection, selectArgs, sortOrder)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex(projection[0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * changes to theme information
     *
     * @param context
     * @param themeJson
     */
    public static void updateTheme(Context context, String themeJson) {
        try {
            ContentValues values = new ContentValues();
            values.put("theme_change", themeJson);
            // Unlike every other writer here, this one appends id 10 to the URI, so the provider's
            // handling of that id decides which row changes; getThemeInfo reads from the base URI.
            Uri mUri = ContentUris.withAppendedId(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, 10L);
            context.getContentResolver().update(mUri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes spc_device_name, a column separate from the device_name handled by
     * saveDeviceInfoName.
     */
    public static void setSpcDeviceName(Context context, String deviceName) {
        try {
            ContentValues values = new ContentValues();
            values.put("spc_device_name", deviceName);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row's value or "", with no built-in default name.
     */
    public static String getSpcDeviceName(Context context) {
        final String[] projection = {"spc_device_name"};

        try (Cursor cursor = context.getContentResolver()
                .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                        null, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex(projection[0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Get whether keystone correction runs automatically after boot
     */
    public static boolean isAutoTrapezoidAfterBoot(Context context) {
        // Returned when there is no row, the cursor is null or the read fails.
        boolean isAuto = false;

        final String[] projection = {"auto_trapezoid_after_boot"};

        try (Cursor cursor = context.getContentResolver()
                .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                        null, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex(projection[0]));
                    // parseBoolean returns true only for "true" in any case, so "TRUE" gives true
                    // while null or any other text gives false.
                    return Boolean.parseBoolean(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAuto;
    }

    /**
     * Set whether keystone correction runs automatically after boot
     */
    public static void setAutoTrapezoidAfterBoot(Context context, boolean autoTrapezoidAfterBoot) {
        try {
            ContentValues values = new ContentValues();
            // The value goes in as a Boolean, while isAutoTrapezoidAfterBoot reads it back as a
            // string through Boolean.parseBoolean.
            values.put("auto_trapezoid_after_boot", autoTrapezoidAfterBoot);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the settings farrecode function is turned on
     *
     * @param context
     * @return the stored state, true by default
     */
    public static boolean isRemoteVoiceFarrecodeOn(Context context) {
        // Defaults to true on every fallback path.
        final String[] projection = {"spc_remote_voice_farrecode_status"};

        try (Cursor cursor = context.getContentResolver()
                .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                        null, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex(projection[0]);
                    // The explicit -1 check returns the default when the column is missing instead
                    // of reading a bad index.
                    if (index == -1) {
                        return true;
                    }
                    // parseBoolean makes a null or unrecognised value false, so only a stored
                    // "true" in any case turns it on.
                    return Boolean.parseBoolean(cursor.getString(index));
                }
            }
        } catch (Exception e) {
        }
        // Reached for a null cursor, no row, or a silently dropped exception.
        return true;
    }

    public static void setRemoteVoiceFarrecode(Context context, boolean state) {
        // A null context returns at once without writing anything.
        if (context == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // Stored as a Boolean and read back as a string through parseBoolean by
            // isRemoteVoiceFarrecodeOn.
            values.put("spc_remote_voice_farrecode_status",
                    state);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
        }
    }

    /**
     * Get voice wakeup shutdown scope
     *
     * @param context
     * @return the stored scope, 1 by default
     */
    public static int getSpeechWakeupCloseScope(Context context) {
        // The default scope returned for a missing column, no row, a null cursor or a failure.
        int result = 1;

        final String[] projection = {"spc_remote_voice_wakeup_close_scope"};

        try (Cursor cursor = context.getContentResolver()
                .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                        null, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex(projection[0]);
                    // A missing column returns the default of 1 instead of reading index -1.
                    if (index == -1) {
                        return result;
                    }
                    // The first row's integer is returned as is, with no range check.
                    return cursor.getInt(index);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Set voice wakeup shutdown scope
     *
     * @param context
     * @param value
     */
    public static void setSpeechWakeupCloseScope(Context context, int value) {
        // A null context is ignored silently.
        if (context == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("spc_remote_voice_wakeup_close_scope", value);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
        }
    }

    /**
     * Get the voice wakeup sensitivity
     *
     * @return the stored sensitivity, 0 by default
     */
    public static int getSpeechWakeupSensitivity(Context context) {
        // The default sensitivity of 0 is used for every fallback path.
        int result = 0;

        final String[] projection = {"spc_remote_voice_wakeup_sensitivity"};

        try (Cursor cursor = context.getContentResolver()
                .query(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, projection, null,
                        null, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex(projection[0]);
                    // A missing column returns the default rather than reading a bad index.
                    if (index == -1) {
                        return result;
                    }
                    // The first row's integer is returned as is, with no range check.
                    return cursor.getInt(index);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Set the voice wakeup sensitivity
     *
     * @param context
     * @param value
     */
    public static void setSpeechWakeupSensitivity(Context context, int value) {
        // A null context returns without writing; write failures are also swallowed without
        // logging.
        if (context == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("spc_remote_voice_wakeup_sensitivity", value);
            context.getContentResolver()
                    .update(LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_CONTENT_URI, values, null,
                            null);
        } catch (Exception e) {
        }
    }
}
