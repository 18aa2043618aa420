package com.syterix.mylibaquapaas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

public class AquaPaaSDatabaseHelper {

    //-------------------------log------------------------//
    private static Logger Log = Logger.getLogger(AquaPaaSDatabaseHelper.class);

    private static DatabaseHelper mDatabaseHelper = null;

    //-------------------------UserId table define------------------------//
    public static final String SQL_USER_ID_TABLE = "UserIdTable";
    public static final String SQL_AQUAPAAS_ADDRESS = "aquaPaasAddress";
    public static final int SQL_AQUAPAAS_ADDRESS_INDEX = 1;
    public static final String SQL_TRANSACTION_IP_ADDRESS = "transactionIpAddress";
    public static final int SQL_TRANSACTION_IP_ADDRESS_INDEX = 2;
    public static final String SQL_WEDO_IP_ADDRESS = "wedoIPAddress";
    public static final int SQL_WEDO_IP_ADDRESS_INDEX = 3;
    public static final String SQL_APP_KEY = "appKey";
    public static final int SQL_APP_KEY_INDEX = 4;
    public static final String SQL_APP_SECRET = "appSecret";
    public static final int SQL_APP_SECRET_INDEX = 5;
    public static final String SQL_X_AQUA_DEVICE = "xAquaDevice";
    public static final int SQL_X_AQUA_DEVICE_INDEX = 6;
    public static final String SQL_USER_NAME = "userName";
    public static final int SQL_USER_NAME_INDEX = 7;
    public static final String SQL_USER_TYPE = "userType";
    public static final int SQL_USER_TYPE_INDEX = 8;
    public static final String SQL_USER_ID = "userId";
    public static final int SQL_USER_ID_INDEX = 9;
    public static final String SQL_ACCESS_TOKEN = "accessToken";
    public static final int SQL_ACCESS_TOKEN_INDEX = 10;
    public static final String SQL_TOKEN_LIFE = "tokenLife";
    public static final int SQL_TOKEN_LIFE_INDEX = 11;
    public static final String SQL_GET_TOKEN_TIME = "getTokenTime";
    public static final int SQL_GET_TOKEN_TIME_INDEX = 12;
    public static final String SQL_REFRESH_TOKEN = "refreshToken";
    public static final int SQL_REFRESH_TOKEN_INDEX = 13;


    private static final String DB_NAME = "aquapaas.db";
    private static final int DB_VERSION = 1;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper mInstance;

        public static synchronized DatabaseHelper getInstance(Context context) {
            if (mInstance == null) {
                mInstance = new DatabaseHelper(context);
            }
            return mInstance;
        }

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            try {

                db.execSQL("CREATE TABLE " + SQL_USER_ID_TABLE
                        + " (_id INTEGER PRIMARY KEY autoincrement,"
                        + SQL_AQUAPAAS_ADDRESS + " TEXT,"
                        + SQL_TRANSACTION_IP_ADDRESS + " TEXT,"
                        + SQL_WEDO_IP_ADDRESS + " TEXT,"
                        + SQL_APP_KEY + " TEXT,"
                        + SQL_APP_SECRET + " TEXT,"
                        + SQL_X_AQUA_DEVICE + " TEXT,"
                        + SQL_USER_NAME + " TEXT,"
                        + SQL_USER_TYPE + " TEXT,"
                        + SQL_USER_ID + " TEXT,"
                        + SQL_ACCESS_TOKEN + " TEXT,"
                        + SQL_TOKEN_LIFE + " INTEGER,"
                        + SQL_GET_TOKEN_TIME + " INTEGER,"
                        + SQL_REFRESH_TOKEN + " TEXT);");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < newVersion) {
                db.beginTransaction();
                try {
                    db.execSQL("DROP TABLE " + SQL_USER_ID_TABLE);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                onCreate(db);
            }
        }
    }

    private AquaPaaSDatabaseHelper() {
    }

    public static void init(Context context) {
        if (context != null && mDatabaseHelper == null) {
            mDatabaseHelper = DatabaseHelper.getInstance(context);
        }
    }

    public static boolean getUserId(User user) {
        boolean result = false;
        if (user != null && user.user_type.toString().equals("boss") && !TextUtils.isEmpty(user.user_name) && TextUtils.isEmpty(user.password) && user.mAquaPaas != null) {

            if (mDatabaseHelper != null) {
                synchronized (mDatabaseHelper) {
                    try {
                        String sql = "select * from " + SQL_USER_ID_TABLE + " where "
                                + SQL_AQUAPAAS_ADDRESS + "=?"
                                + " and " + SQL_TRANSACTION_IP_ADDRESS + "=?"
                                + " and " + SQL_WEDO_IP_ADDRESS + "=?"
                                + " and " + SQL_APP_KEY + "=?"
                                + " and " + SQL_APP_SECRET + "=?"
                                + " and " + SQL_X_AQUA_DEVICE + "=?"
                                + " and " + SQL_USER_NAME + "=?"
                                + " and " + SQL_USER_TYPE + "=?"
                                + ";";
                        // values are bound, not spliced into the SQL text
                        String[] whereArgs = new String[]{
                                String.valueOf(user.mAquaPaas.ipAddress),
                                String.valueOf(user.mAquaPaas.transactionIpAddress),
                                String.valueOf(user.mAquaPaas.wedoIPAddress),
                                String.valueOf(user.mAquaPaas.appKey),
                                String.valueOf(user.mAquaPaas.appSecret),
                                AquaPaas.getX_Aqua_Device(user.mAquaPaas).toString(),
                                String.valueOf(user.user_name),
                                user.user_type.toString()};

                        Cursor cursor = mDatabaseHelper.getReadableDatabase().rawQuery(sql, whereArgs);
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                user.user_id = cursor.getString(SQL_USER_ID_INDEX);
                                user.access_token = cursor.getString(SQL_ACCESS_TOKEN_INDEX);
                                user.token_life = cursor.getLong(SQL_TOKEN_LIFE_INDEX);
                                user.getTokenTime = cursor.getLong(SQL_GET_TOKEN_TIME_INDEX);
                                user.refresh_token = cursor.getString(SQL_REFRESH_TOKEN_INDEX);
                                if (!TextUtils.isEmpty(user.user_id) && !TextUtils.isEmpty(user.access_token) && !TextUtils.isEmpty(user.refresh_token) && user.token_life > 0) {
                                    user.userIsLogin.set(true);
                                    result = true;
                                }
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        return result;
    }

    public static boolean updateUserId(User user) {
        boolean result = false;
        if (user != null && user.user_type.toString().equals("boss") && !TextUtils.isEmpty(user.user_name) && TextUtils.isEmpty(user.password) && user.mAquaPaas != null) {
            if (mDatabaseHelper != null) {
                synchronized (mDatabaseHelper) {
                    try {
                        String where = " where " + SQL_AQUAPAAS_ADDRESS + "=?"
                                + " and " + SQL_TRANSACTION_IP_ADDRESS + "=?"
                                + " and " + SQL_WEDO_IP_ADDRESS + "=?"
                                + " and " + SQL_APP_KEY + "=?"
                                + " and " + SQL_APP_SECRET + "=?"
                                + " and " + SQL_X_AQUA_DEVICE + "=?"
                                + " and " + SQL_USER_NAME + "=?"
                                + " and " + SQL_USER_TYPE + "=?";
                        String ipAddress = String.valueOf(user.mAquaPaas.ipAddress);
                        String transactionIpAddress = String.valueOf(user.mAquaPaas.transactionIpAddress);
                        String wedoIPAddress = String.valueOf(user.mAquaPaas.wedoIPAddress);
                        String appKey = String.valueOf(user.mAquaPaas.appKey);
                        String appSecret = String.valueOf(user.mAquaPaas.appSecret);
                        String xAquaDevice = AquaPaas.getX_Aqua_Device(user.mAquaPaas).toString();
                        String userName = String.valueOf(user.user_name);
                        String userType = user.user_type.toString();

                        String sql = "select " + SQL_USER_ID + " from " + SQL_USER_ID_TABLE + where + ";";
                        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                        Cursor cursor = db.rawQuery(sql, new String[]{ipAddress, transactionIpAddress,
                                wedoIPAddress, appKey, appSecret, xAquaDevice, userName, userType});
                        boolean exists = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst();
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (exists) {
                            db.execSQL("update " + SQL_USER_ID_TABLE
                                    + " set " + SQL_USER_ID + "=?"
                                    + " , " + SQL_ACCESS_TOKEN + "=?"
                                    + " , " + SQL_TOKEN_LIFE + "=?"
                                    + " , " + SQL_GET_TOKEN_TIME + "=?"
                                    + " , " + SQL_REFRESH_TOKEN + "=?"
                                    + where
                                    + ";", new Object[]{
                                    String.valueOf(user.user_id),
                                    String.valueOf(user.access_token),
                                    user.token_life,
                                    user.getTokenTime,
                                    String.valueOf(user.refresh_token),
                                    ipAddress, transactionIpAddress, wedoIPAddress, appKey,
                                    appSecret, xAquaDevice, userName, userType});
                        } else {
                            db.execSQL("insert into " + SQL_USER_ID_TABLE
                                    + " (" + SQL_AQUAPAAS_ADDRESS
                                    + "," + SQL_TRANSACTION_IP_ADDRESS
                                    + "," + SQL_WEDO_IP_ADDRESS
                                    + "," + SQL_APP_KEY
                                    + "," + SQL_APP_SECRET
                                    + "," + SQL_X_AQUA_DEVICE
                                    + "," + SQL_USER_NAME
                                    + "," + SQL_USER_TYPE
                                    + "," + SQL_USER_ID
                                    + "," + SQL_ACCESS_TOKEN
                                    + "," + SQL_TOKEN_LIFE
                                    + "," + SQL_GET_TOKEN_TIME
                                    + "," + SQL_REFRESH_TOKEN
                                    + ") values (?,?,?,?,?,?,?,?,?,?,?,?,?);", new Object[]{
                                    ipAddress, transactionIpAddress, wedoIPAddress, appKey,
                                    appSecret, xAquaDevice, userName, userType,
                                    String.valueOf(user.user_id),
                                    String.valueOf(user.access_token),
                                    user.token_life,
                                    user.getTokenTime,
                                    String.valueOf(user.refresh_token)});
                        }
                        result = true;
                    } catch (Exception e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        return result;
    }

}
