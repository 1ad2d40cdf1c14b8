/*
 * Shows the newest DownloadEvent while the screen is started. It subscribes to the default
 * EventBus in onStart and drops out in onStop, and each event replaces the status text on the main
 * thread, so only the latest progress is ever on screen.
 */
package com.ixmemex.turkishseriesurdu.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixmemex.turkishseriesurdu.R;
import com.ixmemex.turkishseriesurdu.model.DownloadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The downloads screen: shows the latest download progress while it is visible.
 */
public class MyDownloadVideoActivity extends AppCompatActivity {
    private TextView downloadStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download_video);
        downloadStatus = findViewById(R.id.download_status);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus does not replay ordinary posts, so progress sent while the screen was stopped
        // is lost and the text waits for the next event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        // For example, DownloadEvent("show.mp4", 42, "1mb/", "2mb", false) gives "show.mp4" then
        // "42% 1mb/ 2mb".
        downloadStatus.setText(event.fileName + "\n" + event.percentage + "% " + event.currentMb + " " + event.totalMb);
    }
}
