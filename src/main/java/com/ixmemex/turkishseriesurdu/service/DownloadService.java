/*
 * Runs file downloads through PRDownloader and keeps one shared progress notification and a stored
 * list of active downloads in step with them. Each start command reads a file name and URL from
 * the intent, starts a download into a folder named after the app label under the public Downloads
 * directory, and appends a DownloadingModel to the list kept as JSON under DOWNLOAD_LIST.
 * Callbacks reload that list, drop the entry of the download that finished, was cancelled or
 * failed, save it back, and then retext the notification by how many entries remain. When none
 * remain, the service leaves the foreground and may post a separate completion notice, while
 * progress goes out as DownloadEvent posts on the EventBus default bus.
 */
package com.ixmemex.turkishseriesurdu.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmemex.turkishseriesurdu.R;
import com.ixmemex.turkishseriesurdu.activity.MyDownloadVideoActivity;
import com.ixmemex.turkishseriesurdu.model.DownloadEvent;
import com.ixmemex.turkishseriesurdu.model.DownloadingModel;
import com.ixmemex.turkishseriesurdu.utils.SharedPrefTVApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {
    private Context context;
    public static boolean isPaused = false;
    /**
     * mBuilder is shared by every callback, so their setContentText calls keep the title, icons
     * and channel that setNotification put on it.
     */
    public NotificationCompat.Builder mBuilder, mBuilder2;
    public NotificationManager mNotifyManager, mNotifyManager2;
    private PendingIntent pausePendingIntent;
    private PendingIntent deletePendingIntent;
    private String fileName, liveUrl;
    private SharedPrefTVApp sharedPrefTVApp;
    public Notification status = null;
    /**
     * Id of the progress notification: 0 until setNotification sets it from the clock, and 0 is
     * also the id the completion notice uses.
     */
    private int requestID = 0;
    private final IBinder iBinder = new LocalBinder();
    /**
     * Scratch copy of the stored DOWNLOAD_LIST; each callback refills it from preferences before
     * reading or changing it, so the stored JSON is what carries state between callbacks.
     */
    private final ArrayList<DownloadingModel> downloadArrayList = new ArrayList<>();

    /**
     * Returns the LocalBinder, so bound clients in the same process can reach this instance
     * through getService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mBuilder = new NotificationCompat.Builder(context);
        sharedPrefTVApp = new SharedPrefTVApp(context);
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each start with a non-null intent begins one more download; a null intent is ignored, and
     * START_NOT_STICKY keeps the system from recreating a killed service unless start requests are
     * pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            fileName = intent.getStringExtra("FILE_NAME");
            liveUrl = intent.getStringExtra("LIVE_URL");
            downloadFileWithPr(fileName, liveUrl);
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Replaces the in-memory list with the stored JSON, clearing it first, so a missing key or
     * JSON that parses to null leaves it empty rather than holding stale entries.
     */
    private void getDataFromPref() {
        Gson gson = new Gson();
        downloadArrayList.clear();
        if (sharedPrefTVApp.getString("DOWNLOAD_LIST") != null) {
            Collection<DownloadingModel> storedList = gson.fromJson(sharedPrefTVApp.getString("DOWNLOAD_LIST"), new TypeToken<Collection<DownloadingModel>>() {
            }.getType());
            if (storedList != null) {
                downloadArrayList.addAll(storedList);
            }
        }
    }

    /** Drops the stored entry of the named download; the others stay. */
    private void removeEntry(String name) {
        // Matching is by name and stops at the first hit, so with duplicate names one call removes
        // only one entry.
        for (int i = 0; i < downloadArrayList.size(); i++) {
            if (downloadArrayList.get(i).getName().equals(name)) {
                downloadArrayList.remove(i);
                return;
            }
        }
    }

    /**
     * Reloads the list first so the new entry is appended to what is stored; the entry is saved
     * only after start returns the download id it records.
     */
    private void downloadFileWithPr(final String fileName, final String url) {
        getDataFromPref();
        int applicationLabelId = context.getApplicationInfo().labelRes;
        String appName;
        // labelRes is 0 when the label is a literal string rather than a resource, so
        // nonLocalizedLabel is read instead.
        if (applicationLabelId == 0) {
            appName = context.getApplicationInfo().nonLocalizedLabel.toString();
        } else {
            appName = context.getString(applicationLabelId);
        }

        // The callbacks below capture fileName, so each request removes its own stored entry by
        // name when it ends.
        int downloadId = PRDownloader.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + appName, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        Log.d("onStartOrResume", "onStartOrResume");
                        getDataFromPref();
                        // The title follows the stored count: with none it reads Download
                        // Completed and may be swiped away, with one it shows that entry's name,
                        // and with more it shows the count.
                        if (downloadArrayList.size() == 0) {
                            mBuilder.setContentTitle("Download Completed");
                            mBuilder.setContentText("");
                            mBuilder.setAutoCancel(true);
                            mNotifyManager.notify(requestID, mBuilder.build());
                        } else if (downloadArrayList.size() == 1) {
                            mBuilder.setContentTitle("Downloading...");
                            mBuilder.setContentText(downloadArrayList.get(0).getName());
                            mBuilder.setAutoCancel(false);
                            mNotifyManager.notify(requestID, mBuilder.build());
                        } else {
                            mBuilder.setContentTitle("Downloading...");
                            mBuilder.setContentText(downloadArrayList.size() + " file downloading");
                            mBuilder.setAutoCancel(false);
                            mNotifyManager.notify(requestID, mBuilder.build());
                        }
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        Log.d("onPause", "onPause");
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        Log.d("onCancel", "onCancel");
                        // Drops this download's stored entry and saves the list back before the
                        // notification is updated from the new count.
                        getDataFromPref();
                        // The save runs only if the reload found entries; the branches below then
                        // use the reduced count, e.g. three stored entries leave two and the text
                        // reads "2 file downloading".
                        if (downloadArrayList.size() > 0) {
                            removeEntry(fileName);
                            sharedPrefTVApp.setStringList("DOWNLOAD_LIST", downloadArrayList);
                        }

                        // With no entries left the progress notification is removed and the
                        // service leaves the foreground, without a completion notice.
                        if (downloadArrayList.size() == 0) {
                            mNotifyManager.cancel(requestID);
                            stopForeground(true);
                        } else if (downloadArrayList.size() == 1) {
                            mBuilder.setContentText(downloadArrayList.get(0).getName());
                            mNotifyManager.notify(requestID, mBuilder.build());
                        } else {
                            mBuilder.setContentText(downloadArrayList.size() + " file downloading");
                            mNotifyManager.notify(requestID, mBuilder.build());
                        }
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        Log.d("onProgress", "onProgress");
                        // Integer percentage, e.g. 5,000,000 of 20,000,000 bytes gives 25; 0 while
                        // the total size is unknown.
                        long progressPercentage = progress.totalBytes > 0 ? (progress.currentBytes * 100) / progress.totalBytes : 0;
                        // Sizes are whole megabytes by integer division, e.g. 5,000,000 of
                        // 20,000,000 bytes gives "4mb/" and "19mb", which join as "4mb/19mb".
                        EventBus.getDefault().post(new DownloadEvent(fileName,
                                progressPercentage,
                                progress.currentBytes / 1024 / 1024 + "mb/",
                                progress.totalBytes / 1024 / 1024 + "mb",
                                false));
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.d("onDownloadComplete", "onDownloadComplete");
                        // The last event reports 100 percent with the flag set to true and the
                        // words Please and Wait in the two size fields, sent before the list
                        // changes.
                        EventBus.getDefault().post(new DownloadEvent(fileName, 100L, "Please", "Wait", true));
                        getDataFromPref();
                        if (downloadArrayList.size() > 0) {
                            removeEntry(fileName);
                            sharedPrefTVApp.setStringList("DOWNLOAD_LIST", downloadArrayList);
                        }
                        // Only when the last download ends does the progress notification go and
                        // the separate auto-cancelling notice with id 0 appear.
                        if (downloadArrayList.size() == 0) {
                            mNotifyManager.cancel(requestID);
                            stopForeground(true);
                            setNotiForCompleteDownload("Download Completed");
                        } else if (downloadArrayList.size() == 1) {
                            mBuilder.setContentText(downloadArrayList.get(0).getName());
                            mNotifyManager.notify(requestID, mBuilder.build());
                        } else {
                            mBuilder.setContentText(downloadArrayList.size() + " file downloading");
                            mNotifyManager.notify(requestID, mBuilder.build());
                        }

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Log.d("error", "error");
                        // Shows the server's error message for a moment, on top of the
                        // notification update that follows.
                        Toast.makeText(context, "Error :-" + error.getServerErrorMessage(), Toast.LENGTH_SHORT).show();
                        getDataFromPref();
                        if (downloadArrayList.size() > 0) {
                            removeEntry(fileName);
                            sharedPrefTVApp.setStringList("DOWNLOAD_LIST", downloadArrayList);
                        }
                        // The update waits 2000 ms and reads downloadArrayList as it is then, so
                        // any callback that refills the list in between changes the count it sees.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (downloadArrayList.size() == 0) {
                                    mNotifyManager.cancel(requestID);
                                    stopForeground(true);
                                    setNotiForCompleteDownload("Something went wrong");
                                } else if (downloadArrayList.size() == 1) {
                                    mBuilder.setContentText(downloadArrayList.get(0).getName());
                                    mNotifyManager.notify(requestID, mBuilder.build());
                                } else {
                                    mBuilder.setContentText(downloadArrayList.size() + " file downloading");
                                    mNotifyManager.notify(requestID, mBuilder.build());
                                }
                            }
                        }, 2000L);
                    }
                });
        // The entry starts at zero progress and keeps PRDownloader's id as text.
        DownloadingModel model = new DownloadingModel();
        model.setId(String.valueOf(downloadId));
        model.setName(fileName);
        model.setProgressTotal("0");
        model.setProgressInMb("0");
        model.setProgressInPercentage(0);

        downloadArrayList.add(model);
        sharedPrefTVApp.setStringList("DOWNLOAD_LIST", downloadArrayList);

        // The first download while no progress notification shows creates it and makes the service
        // foreground; later ones only retext it, e.g. a second request shows "2 file downloading".
        if (!isNotificationVisible()) {
            setNotification(downloadId, fileName);
        } else {
            mBuilder.setContentText(downloadArrayList.size() + " file downloading");
            mNotifyManager.notify(requestID, mBuilder.build());
        }
    }


    /**
     * Builds a FileProvider URI for the listed entry's file under filePath, appends the entry's id
     * to it and decodes that stream as a bitmap; position must be a valid index into the list.
     */
    private void addingAlbumArt(String filePath, int position) throws FileNotFoundException {
        File file = new File(filePath + File.separator + downloadArrayList.get(position).getName());
        Uri trackUri = ContentUris.withAppendedId(FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider",
                file),
                Long.parseLong(downloadArrayList.get(position).getId()));
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(trackUri));

    }


    /**
     * getActiveNotifications lists only this app's posted notifications, so the check finds the
     * progress notification by its id.
     */
    private boolean isNotificationVisible() {
        StatusBarNotification[] notifications = mNotifyManager.getActiveNotifications();

        // Any active notification may be the progress one. Until setNotification runs, requestID is
        // 0, the completion notification's id, so no progress notification is showing.
        for (StatusBarNotification notification : notifications) {
            if (requestID != 0 && notification.getId() == requestID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the progress notification a fresh id, fills the shared builder that later callbacks
     * only retext, and on Android 8 and above registers the channel and makes the service
     * foreground with the same notification.
     */
    private void setNotification(int id, String videoName) {
        // The cast keeps the low 32 bits of the millisecond clock, so the id can be negative.
        requestID = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, MyDownloadVideoActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        mBuilder.setContentTitle("Downloading...")
                .setContentText(videoName)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(),
                        R.mipmap.ic_launcher))
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true);

        // From Android 8 a channel is required; creating one whose id already exists leaves its
        // importance as it was and can only change its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(R.string.app_name);
            @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(channelId, "Download", NotificationManager.IMPORTANCE_HIGH);
            mNotifyManager.createNotificationChannel(channel);
            mBuilder.setChannelId(channelId);
        }

        status = mBuilder.build();
        mNotifyManager.notify(requestID, mBuilder.build());
        // Below Android 8 the service posts the notification but does not become foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(requestID, mBuilder.build());
        } else {
            Log.d("TAG", "onCreate: No need");
        }
    }


    /**
     * Uses its own builder so the progress builder keeps its state; the notice opens
     * MyDownloadVideoActivity and goes away when tapped.
     */
    private void setNotiForCompleteDownload(String msg) {
        mBuilder2 = new NotificationCompat.Builder(context);
        mNotifyManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MyDownloadVideoActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,intent,Intent.FLAG_ACTIVITY_NEW_TASK);
        mBuilder2.setContentTitle(msg)
                .setContentText("click to go on download section")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(),
                        R.mipmap.ic_launcher))
                .setColor(context.getResources().getColor(R.color.colorAccent))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(R.string.app_name);
            // Same channel id as setNotification, so this call renames the shared channel to
            // Download Completed.
            @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(channelId, "Download Completed", NotificationManager.IMPORTANCE_HIGH);
            mNotifyManager2.createNotificationChannel(channel);
            mBuilder2.setChannelId(channelId);
        }
        // Id 0 is the value isNotificationVisible never treats as the progress notification.
        mNotifyManager2.notify(0, mBuilder2.build());
    }

    /**
     * Besides removing the notification, calls clearStringSet for the DOWNLOAD_LIST key, which
     * every callback reads its list from.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mNotifyManager.cancel(requestID);
        stopForeground(true);
        sharedPrefTVApp.clearStringSet("DOWNLOAD_LIST");
    }

    @Override
    public boolean stopService(Intent name) {
        stopForeground(true);
        return super.stopService(name);
    }

    /**
     * Lets clients bound in the same process get this running instance.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }


    public static DownloadService getInstance(DownloadService service) {
        return service;
    }
}
