/*
 * Handles broadcasts that control PRDownloader downloads or delete a downloaded file, picked by
 * the intent action. Cancel and pause read a download id from an int extra of the same name and
 * ignore 0, the default when that extra is absent, while pause toggles between pausing and
 * resuming. Delete resolves a name under the public Downloads directory, deletes that file through
 * the app's FileProvider only when it exists and resolves inside that directory, and then stops
 * DownloadService.
 */
package com.ixmemex.turkishseriesurdu.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.downloader.PRDownloader;
import com.downloader.Status;

import java.io.File;
import java.io.IOException;

public class Download_Broadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "ACTION_CANCEL":
                    int cancelDownloadId = intent.getIntExtra("ACTION_CANCEL", 0);
                    if (cancelDownloadId != 0) {
                        PRDownloader.cancel(cancelDownloadId);
                    }
                    break;
                case "ACTION_PAUSE":
                    int downloadId = intent.getIntExtra("ACTION_PAUSE", 0);
                    int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
                    if (downloadId != 0) {
                        // A paused download resumes and any other status pauses, so the same
                        // action serves as a toggle.
                        if (PRDownloader.getStatus(downloadId).equals(Status.PAUSED)) {
                            PRDownloader.resume(downloadId);
                        } else {
                            PRDownloader.pause(downloadId);
                        }
                    }
                    break;
                case "ACTION_DELETE":
                    String deleteData = intent.getStringExtra("ACTION_DELETE");
                    File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    String filePath = downloadsDir + File.separator + deleteData;
                    File file = new File(filePath);
                    // Canonical paths resolve ".." segments and links, so a name such as "../x"
                    // that leads out of Downloads is not deleted.
                    if (file.exists() && isInsideDirectory(downloadsDir, file)) {
                        Uri uri = FileProvider.getUriForFile(context,
                                context.getPackageName() + ".provider",
                                file);
                        context.getContentResolver().delete(uri, null, null);
                    }
                    // The service is stopped even when no file was deleted.
                    context.stopService(new Intent(context, DownloadService.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appending the separator keeps a sibling such as Downloads2 from counting as inside
     * Downloads; an IOException while resolving either path counts as outside.
     */
    private boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks up a video's MediaStore id by its DATA path, deletes that row if found and shows a
     * toast for either outcome.
     */
    private void deleteItem(Context context, File file) {
        String[] projection = {MediaStore.Video.VideoColumns._ID};

        // Match on the file path
        String selection = MediaStore.Video.VideoColumns.DATA + " = ?";
        String[] selectionArgs = new String[]{file.getAbsolutePath()};

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
            Toast.makeText(context, "Delete", Toast.LENGTH_SHORT).show();
        } else {
            // File not found in media store DB
            Toast.makeText(context, "File Not Found", Toast.LENGTH_SHORT).show();
        }
        c.close();
    }


}
