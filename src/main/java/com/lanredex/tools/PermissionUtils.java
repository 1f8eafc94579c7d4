/*
 * Checks Android runtime permissions and reports a single yes or no to a listener, keeping the
 * listener and a delivery flag in static fields shared by all callers. check either reports true
 * at once or asks the system for the whole set. The Activity must then forward its
 * onRequestPermissionsResult here so Callback can report the answer.
 */
package com.lanredex.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static final int REQUEST_CODE_CONTACT = 0x3DF6;
    public static OnPermissionListener _OnPermissionListener;
    public static boolean isCallback;

    /**
     *  检测权限的方法
     */
    public static void check(Activity activity,String[] permissions, OnPermissionListener listener)
    {
        isCallback = false;
        _OnPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            boolean accessPermission = false;
            // The first permission not yet granted triggers a request for the whole array and ends
            // the loop with no callback; an empty array on M and later makes no request and no
            // callback.
            for(String permission : permissions)
            {
                if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                {
                    accessPermission = true;
                }
                else
                {
                    ActivityCompat.requestPermissions(activity,permissions,REQUEST_CODE_CONTACT);
                    accessPermission =  false;
                    break;
                }
            }
            if (accessPermission )
            {
                Callback(true);
            }
        }
        else
        {
            Callback(true);
        }
    }
    /**
     * 权限返回结果
     * */
    public static void  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            // An empty grantResults counts as denied; otherwise any single denial makes the answer
            // false.
            boolean access = grantResults.length > 0;
            for (int result : grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED) access = false;
            }
            Callback(access);
        }
        else
        {
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED )
            {
                Callback(false);
            }
            else
            {
                Callback(true);
            }
        }
    }

    private static void Callback(boolean access)
    {
        // Only a true report sets isCallback, so after a grant further reports are dropped until
        // check runs again, while a denial leaves later reports open.
        if (isCallback == true)
        {
            return;
        }
        isCallback = access;
        if(_OnPermissionListener != null)
        {
            _OnPermissionListener.run(access);
        }
    }

    public interface OnPermissionListener {

        public void run(boolean access);
    }

}
