/*
 * Requests one runtime permission at a time, sometimes showing an explanation dialog first.
 * Returns true only when the permission is already granted. Otherwise a request or a dialog is
 * started and false is returned, and the result arrives later through the activity's permission
 * callback.
 */
package org.welletra.DurbinStudent.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.welletra.DurbinStudent.R;

public class PermissionHelper {
    /**
     * Holds the last dialog message shown, shared across activities. An equal message is not shown
     * again until OK clears it, so pressing Cancel keeps that message suppressed.
     */
    private static String lastMessage;

    private static void retryRequest(Activity activity, String permission, int requestCode,
                                     DialogInterface dialog, int which) {

        lastMessage = null; // We want the next request to be showed
        ActivityCompat.requestPermissions(activity,
                new String[]{permission}, requestCode);
    }

    private static void showMessageOnce(Activity activity, String message,
                                        DialogInterface.OnClickListener onClickListener) {

        if(lastMessage != null && lastMessage.equals(message)) return;

        lastMessage = message;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity, R.style.DurbinAlertDialogStyle);
        builder.setMessage(lastMessage)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.txt_ok), onClickListener)
                .setNegativeButton(activity.getString(R.string.txt_cancel),
                        null).create().show();
    }

    public static boolean requestSinglePermission(Activity activity,String permission,
                                                  int requestCode,String message) {

        boolean isGranted = (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED);

        if(!isGranted) {
            // This is false both before the first request and after the user chose not to be asked
            // again. In that case the dialog comes first, and the request follows only its OK
            // button.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                showMessageOnce(activity, message, (d, w) -> retryRequest(activity,
                        permission,requestCode,d,w));
                return false;
            }
            ActivityCompat.requestPermissions(activity,new String[] {permission},requestCode);
        }
        return isGranted;
    }
}
