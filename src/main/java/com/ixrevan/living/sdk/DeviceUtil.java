/*
 * Returns Build.MODEL with every space removed, or an empty string when the model reads <NULL> in
 * any letter case.
 */
package com.ixrevan.living.sdk;

import android.os.Build;

public class DeviceUtil
{
  public static String getDeviceModel()
  {
    String result = "";
    try {
      result = Build.MODEL.replace(" ", "");
      if ((result == null) || (result.equalsIgnoreCase("<NULL>"))) {
        return "";
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
