/*
 * Full-screen activity that plays the video URL passed as an intent extra in a VideoView with
 * standard playback controls, and finishes itself when playback completes.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 글의 동영상을 전체 화면으로 재생하고, 끝나면 닫는다.
 */
public class VideoPlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // The caller has to put the URL under this exact extra key before starting the activity;
        // playback starts right after the URI is set.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("com.naver.glink.ARG_VIDEO_URL")));
        videoView.start();
    }
}
