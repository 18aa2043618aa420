/*
 * Writes one object with Java serialization to a private file in the app's internal storage and
 * reads one object back by file name. Write errors are rethrown as RuntimeException. Any read
 * error returns an empty String in place of the object, so callers must check the type of the
 * result.
 */
package com.nornezo.httpdns.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {

    /**
     * android手机上序列化对象
     */
    public static void serialization(Context context, String filename, Object object) {
        ObjectOutputStream pOut = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name, so the file holds only the
            // last object written.
            pOut = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
            pOut.writeObject(object);
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (pOut != null) {
                try {
                    // Closing the object stream also closes the file stream it wraps.
                    pOut.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
    }

    /**
     * 反序列一个对象,，僅僅是反序列单个对象
     */
    public static Object deserialization(Context context, String filename) {
        ObjectInputStream pInt = null;
        FileInputStream fIn = null;
        try {
            fIn = context.openFileInput(filename);
            pInt = new ObjectInputStream(fIn);
            return pInt.readObject();
        } catch (Exception e) {
            // 读取失败时返回空字符串
        } finally {
            // Only one stream needs closing, because closing pInt closes fIn under it. fIn is
            // closed on its own only when the ObjectInputStream constructor failed after the file
            // opened.
            if (pInt != null) {
                try {
                    pInt.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            } else if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    // 读取失败时仍返回空字符串
                }
            }
        }
        // Reached only after a caught exception, so the caller gets an empty String instead of a
        // deserialized object.
        return "";
    }
}
