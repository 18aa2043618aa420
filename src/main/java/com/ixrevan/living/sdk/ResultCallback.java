/*
 * Reports an outcome: onSuccess with no data, or onFailed with one string.
 */
package com.ixrevan.living.sdk;

public abstract interface ResultCallback
{
  public abstract void onFailed(String paramString);
  
  public abstract void onSuccess();
}
