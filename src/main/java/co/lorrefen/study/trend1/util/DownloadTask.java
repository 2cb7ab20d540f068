/*
 * Downloads one file by HTTP GET into a Course Notes folder, then posts a notification whose tap
 * offers apps to open it as a PDF. The constructor stores the URL and file name and starts the
 * inner AsyncTask at once, so creating the object is all a caller does. onPreExecute shows a
 * progress dialog, and doInBackground writes the file and sets the shared outputFile.
 * onPostExecute dismisses the dialog and reports the result with a toast; only after a success
 * does it build the notification pointing at outputFile.
 */
package co.lorrefen.study.trend1.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import co.lorrefen.study.trend1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask {

    private Context context;
    private ProgressDialog progressDialog;
    private String downloadUrl = "", downloadFileName = "";
    private static final String TAG = "DownloadTask";
    /**
     * Set in the background step and read in onPostExecute; AsyncTask runs onPostExecute after
     * doInBackground returns, so the path is in place when the notification is built.
     */
    File outputFile = null;

    public DownloadTask(Context context, String downloadUrl, String downloadFileName) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.downloadFileName = downloadFileName;

        // Work starts from the constructor, and AsyncTask.execute must be called on the main
        // thread, so the object has to be created there.
        new DownloadingTask().execute();
    }

    private class DownloadingTask extends AsyncTask<Void, Void, Boolean> {

        File storageDirectory = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading...");
            // Cancelling only dismisses the dialog; the download goes on and onPostExecute still
            // runs.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                URL url = new URL(downloadUrl);//Create Download URl
                HttpURLConnection c = (HttpURLConnection) url.openConnection();//Open Url Connection
                c.setRequestMethod("GET");//Set Request Method to "GET" since we are getting data
                c.connect();//connect the URL Connection

                //Pick the storage directory depending on the Android version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // From Android 10 the file goes to the app-specific external directory, which
                    // needs no storage permission.
                    storageDirectory = context.getExternalFilesDir("Course Notes");
                    // null while shared storage is not mounted: the download fails
                    if (storageDirectory == null) {
                        return false;
                    }

                    if (!storageDirectory.exists()) {
                        // mkdirs also creates any missing parent directories.
                        storageDirectory.mkdirs();
                        Log.e(TAG, "Directory created");
                    }
                    outputFile = new File(storageDirectory, downloadFileName);//Create Output file in Main File

                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }

                } else {

                    // Older versions write to a folder at the root of shared external storage;
                    // mkdir creates only that single level.
                    storageDirectory = new File(
                            Environment.getExternalStorageDirectory() + "/"
                                    + "Course Notes");

                    if (!storageDirectory.exists()) {
                        storageDirectory.mkdir();
                        Log.e(TAG, "Directory created");
                    }

                    outputFile = new File(storageDirectory, downloadFileName);//Create Output file in Main File

                    if (!outputFile.exists()) {
                        outputFile.createNewFile();
                    }
                }


                // An existing file with the same name is truncated and overwritten, not appended
                // to. Both streams close and the connection is released on every path.
                try (FileOutputStream fos = new FileOutputStream(outputFile);//Get OutputStream for NewFile Location
                     InputStream is = c.getInputStream()) {//Get InputStream for connection

                    // Copies in 1024-byte chunks; read returns -1 at end of stream, and writing
                    // only len1 bytes keeps stale buffer bytes out of a short final read.
                    byte[] buffer = new byte[1024];//Set buffer type
                    int len1 = 0;//init length
                    while ((len1 = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len1);//Write new file
                    }
                } finally {
                    c.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // A null result is treated as a failure, like false.
            Toast.makeText(context, result != null && result ? "Downloaded Successfully." : "Download Failed!", Toast.LENGTH_SHORT).show();


            if (result == null || !result) {
                return;
            }

            try {
                Uri path = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider", outputFile);
                } else {
                    path = Uri.fromFile(outputFile);
                }

                Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
                pdfOpenintent.setDataAndType(path, "application/pdf");
                pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The read grant lets whichever viewer is chosen open the content URI.
                pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The chooser lets the user pick the viewer when the notification is tapped;
                // request code 0 is reused by every download.
                PendingIntent pendingIntent
                        = PendingIntent.getActivity(
                        context, 0, Intent.createChooser(pdfOpenintent, "Open With..."),
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText("Check in your file manager under Course Notes folder");
                bigText.setBigContentTitle("Download Completed");
                notificationBuilder.setStyle(bigText.setSummaryText("Check in your file manager under Course Notes folder"));
                notificationBuilder.setAutoCancel(true).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(pendingIntent);


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    // Re-creating channel 10001 on later downloads keeps the channel's existing
                    // importance, light and vibration settings.
                    NotificationChannel notificationChannel = new NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationBuilder.setChannelId("10001");
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                // Every download uses notification id 0, so a new completion replaces the previous
                // notification.
                notificationManager.notify(0, notificationBuilder.build());


            } catch (Exception e) {
                // A failure while building the URI or the notification is only printed; the
                // success toast has already been shown.
                e.printStackTrace();
            }

        }

    }
}
