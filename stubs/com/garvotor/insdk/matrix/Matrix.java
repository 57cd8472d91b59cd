/*
 * Stand-in for the 360 sign-in SDK (stubs/): a sign-in service that refuses. invokeActivity opens
 * no screen and answers the callback with an error and no authorization code.
 */
package com.garvotor.insdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garvotor.sdk.protocols.IDispatcherCallback;

public class Matrix
{
    public static String getAppVersionName(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }
    
    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback)
    {
        callback.onFinished("{\"error_code\":1,\"error_msg\":\"360 sign-in is not available\"}");
    }
}
