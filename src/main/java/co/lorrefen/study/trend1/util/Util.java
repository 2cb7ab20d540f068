/*
 * Holds small UI helpers for checking the network, choosing a player, answering the storage
 * permission result and formatting byte counts.
 */
package co.lorrefen.study.trend1.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;

import java.util.Locale;

public class Util {

    /**
     * True while a network is connected; otherwise the user is told and false is returned.
     */
    public static boolean isInternetConnected(Context context) {
        // A missing ConnectivityManager is treated as having no connection.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        // Callers only need to check the return value, because the user has already been told
        // here.
        Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Asks which player to use and reports 1 for the web player, 2 for the Exo player. Cancelling
     * reports nothing.
     */
    public static void showSelectPlayerDialog(Context context, final PlayerSelectionCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle("Select player")
                .setItems(new String[]{"Web Player", "Exo Player"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The list index 0 or 1 becomes the 1 or 2 documented on
                        // PlayerSelectionCallback.
                        callback.onPlayerSelection(which + 1);
                    }
                })
                .show();
    }

    /**
     * Answers the storage permission request (code 5) of the PDF download buttons. They do not
     * retry, so a grant tells the user to tap download again.
     */
    public static void answerFilePermission(Context context, int requestCode, int[] grantResults) {
        // Results for any other request code are left to other handlers.
        if (requestCode != 5) {
            return;
        }
        // An empty grantResults array, which a cancelled request gives, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        Toast.makeText(context, granted ? "Permission granted, tap download again" : "Storage permission is needed to download", Toast.LENGTH_SHORT).show();
    }

    /**
     * For example 1536 gives "1.50 KB" and 5242880 gives "5.00 MB".
     */
    public String bytesIntoHumanReadable(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        // The value is divided by 1024 until it drops below 1024 or the unit reaches TB. For
        // example, 2^50 bytes stops at "1024.00 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Values under 1024 keep their exact integer, for example "500 B". Locale.US keeps the
        // decimal point a dot.
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.2f %s", value, units[unit]);
    }
}
