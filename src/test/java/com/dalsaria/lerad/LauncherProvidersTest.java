/*
 * Checks LauncherUtils and SettingsUtils against RowProvider, which is registered under the
 * user-info authority and the settings authority. A query returns a single row whose columns are
 * the projection's names, each filled from the static ROW map. Update writes the given values back
 * into that same map. Because onCreate clears ROW, each setupContentProvider call must come before
 * the test puts its values.
 */
package com.dalsaria.lerad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dalsaria.lerad.api.LeradAPI;
import com.dalsaria.lerad.entity.settings.coreinfo.CoreInfoProviderEntity;
import com.dalsaria.lerad.util.LauncherUtils;
import com.dalsaria.lerad.util.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's providers, played by one in-memory provider: one row holding every column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LauncherProvidersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userIdAndInfoComeFromTheLauncherUserProvider() {
        // With no provider under the authority yet, the user id falls back to an empty string and
        // the info to null.
        assertEquals("", LauncherUtils.getUserId(context));
        assertNull(LauncherUtils.getUserInfo(context));

        // Registering the provider runs onCreate, which empties ROW, so the values are put after
        // this call.
        Robolectric.setupContentProvider(RowProvider.class, "com.leradlauncher.userinfo");
        RowProvider.ROW.put("user_id", "1024");
        RowProvider.ROW.put("userinfo_json", "{\"id\":1024,\"osToken\":\"os-1\"}");

        assertEquals("1024", LauncherUtils.getUserId(context));
        assertEquals("{\"id\":1024,\"osToken\":\"os-1\"}", LauncherUtils.getUserInfo(context));
        // The OS token is read out of the stored user-info JSON, whose osToken field is "os-1".
        assertEquals("os-1", LauncherUtils.getOsToken(context));
    }

    @Test
    public void coreUpdateInfoReadsTheSavedFilePath() {
        Robolectric.setupContentProvider(RowProvider.class, LeradAPI.PROVIDER.LERAD_PROVIDER_SETTINGS_AUTHORITY);
        // Only rom_update is seeded here. The file path reaches ROW through saveFilePath, which
        // goes through RowProvider.update.
        RowProvider.ROW.put("rom_update", "true");

        assertEquals(true, SettingsUtils.saveFilePath(context, "/data/rom.zip"));
        CoreInfoProviderEntity info = SettingsUtils.getCoreUpdateInfo(context, "1.0");

        // The path read back is the one just saved, the need-update flag is the seeded string, and
        // the local version name is the argument passed to getCoreUpdateInfo.
        assertEquals("/data/rom.zip", info.getFilePath());
        assertEquals("true", info.getIsNeedUpdate());
        assertEquals("1.0", info.getRoomLocalVersionName());
    }

    public static class RowProvider extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates and the test code read and write
         * the same row.
         */
        static final Map<String, String> ROW = new HashMap<>();

        @Override
        public boolean onCreate() {
            ROW.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns missing from ROW come back as null cells rather than failing the query.
                values[i] = ROW.get(projection[i]);
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            for (String key : values.keySet()) {
                // Each value is stored with getAsString, so the map holds only strings whatever
                // type was put in.
                ROW.put(key, values.getAsString(key));
            }
            // Always reports one row changed, whatever the URI or selection.
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
