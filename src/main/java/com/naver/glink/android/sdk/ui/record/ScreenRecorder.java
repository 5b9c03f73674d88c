/*
 * Records the screen to an MP4 file through one shared instance: a MediaProjection mirrors the
 * screen onto a VirtualDisplay whose surface feeds a MediaRecorder. When no projection is held,
 * start asks for capture permission through the fragment. The host must then pass its activity
 * result to the static onActivityResult, which obtains the projection and begins capture. While
 * recording, a timer reports elapsed seconds each second through a Handler. stop releases the
 * display and projection, stops the recorder and reports the saved path or an error, while three
 * flags turn away calls made in the wrong state.
 */
package com.naver.glink.android.sdk.ui.record;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.naver.glink.android.sdk.GlinkSdk;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录屏单例
 * 使用 {@link #start(Fragment, RecordSettings)} 开始录屏
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {
    private static final String TAG = "naverRecord";
    /**权限请求码*/
    private static final int REQUEST_CODE = 8864;

    private static ScreenRecorder instance;

    private RecordListener listener;

    private MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;

    private ProjectionCallback projectionCallback;

    private RecordSettings settings;

    /**屏幕密度*/
    private int densityDpi = 0;

    private MediaRecorder mediaRecorder;

    private RecordTimer timer;

    /**
     * recording is set once preparation succeeds, awaitingPermission covers the time between the
     * permission request and its result, and stopping covers the teardown in stop.
     */
    private boolean recording;
    private boolean awaitingPermission;
    private boolean stopping;

    /**虚拟的托管屏幕*/
    private VirtualDisplay virtualDisplay;

    private ScreenRecorder (){
        // One MediaRecorder serves every recording; it is reset before each setup and after each
        // stop.
        mediaRecorder = new MediaRecorder();
        projectionCallback = new ProjectionCallback();

        reset();
    }

    /**
     * Clears only the three guard flags, leaving the recorder, display, projection and timer as
     * they are.
     */
    public static void reset() {
        if(null != instance){
            instance.recording = false;
            instance.awaitingPermission = false;
            instance.stopping = false;
        }
    }

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    public static void setSettings(RecordSettings settings) {
        if(null == instance){
            return;
        }
        instance.settings = settings;
    }

    /**
     * getInstance creates the instance when needed, so the check below can only fail on the
     * fragment. The fragment's activity supplies the density, the projection service and the
     * permission request, so the fragment must be attached.
     */
    public synchronized static void start(Fragment fragment, RecordSettings settings) {
        getInstance();

        if (null == instance || fragment == null) {
            return;
        }

        // A call made while recording, while a permission request is open or during teardown is
        // ignored along with its settings. The density is read only on the first accepted start
        // and kept afterwards.
        if (instance.recording) {
            return;
        } else if (instance.awaitingPermission) {
            return;
        } else if (instance.stopping) {
            return;
        } else {
            setSettings(settings);
            if (instance.densityDpi == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                instance.densityDpi = metrics.densityDpi;
            }
        }

        if (null == instance.projectionManager) {
            instance.projectionManager = (MediaProjectionManager) fragment.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        // stop releases the projection and clears this field whenever a display was created, so a
        // start after a finished recording asks for permission again.
        if (null == instance.mediaProjection) {
            fragment.startActivityForResult(instance.projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
            instance.awaitingPermission = true;
        } else {
            instance.awaitingPermission = false;
            instance.mediaProjection.registerCallback(instance.projectionCallback, null);
            instance.beginCapture();
        }
    }

    /**
     * 停止录屏
     */
    public synchronized static void stop() {
        if (null == instance) {
            return;
        }
        if (!instance.recording) {
            return;
        } else if (instance.stopping) {
            return;
        }
        boolean saved = false;
        try {
            // The flag is set before the release calls so that a second stop, or a start, that
            // arrives while teardown is under way is turned away. It is cleared by the reset below.
            instance.stopping = true;
            instance.releaseDisplay();
            instance.mediaRecorder.stop();
            saved = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException runtimeEx) {
            runtimeEx.printStackTrace();
            Log.e(TAG, "record stop error!");
        } finally {
            instance.mediaRecorder.reset();
            instance.timer.cancel();
            reset();
        }
        // A stop that failed leaves no usable file, so it is reported as an error.
        if (instance.listener != null) {
            if (saved) {
                instance.listener.onSaved(instance.getSettings().getOutputPath());
            } else {
                instance.listener.onError();
            }
        }
    }

    /**
     * Returns false for other request codes so the host can handle them itself, and also on denial
     * or when already recording.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == instance) {
            return false;
        }
        if (requestCode != REQUEST_CODE) {
            Log.e(TAG, "Unknown request code: " + requestCode);
            return false;
        }
        // Cleared before the result is checked, so a denied request lets a later start ask again.
        instance.awaitingPermission = false;
        if (resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "Screen Cast Permission Denied " + requestCode);
            return false;
        }
        if (instance.recording) {
            return false;
        }

        // Returns true once capture is attempted, even if preparation then fails and reports
        // onError.
        instance.mediaProjection = instance.projectionManager.getMediaProjection(resultCode, data);
        instance.mediaProjection.registerCallback(instance.projectionCallback, null);
        instance.beginCapture();
        return true;
    }

    private void beginCapture() {
        // The recorder must be prepared before the display is created, because its input surface
        // only exists after prepare.
        if (!prepareRecorder()) {
            return;
        }
        recording = true;
        virtualDisplay = createDisplay();
        mediaRecorder.start();
        // A timer left from an earlier recording is cancelled so the new one counts from zero.
        if (null != timer) {
            timer.cancel();
        }
        timer = new RecordTimer();
        timer.start();
    }

    /**
     * 获取视频相关设置
     */
    private RecordSettings getSettings() {
        // Without settings from start, 480 at medium quality is used, which gives a bitrate of
        // 1540000.
        if (null == settings) {
            settings = new RecordSettings(RecordSettings.RESOLUTION_480, RecordSettings.BITRATE_MEDIUM);
        }
        return settings;
    }

    /*准备mediarecord*/
    private synchronized boolean prepareRecorder() {
        try {
            // MediaRecorder needs this order: sources first, then the output format, then
            // encoders, rates, size and output file, then prepare. A call out of order throws
            // IllegalStateException, which the catch below handles.
            mediaRecorder.reset();
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

            // 有录音权限时才录制声音
            if (GlinkSdk.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoFrameRate(getSettings().getFrameRate());
            mediaRecorder.setVideoEncodingBitRate(getSettings().getBitrate());

            // Uses the same test as the audio source above, so an audio encoder is set only
            // together with a source.
            if (GlinkSdk.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setAudioEncodingBitRate(128000);
            }

            // Both sides are multiples of 16, and createDisplay uses the same size so the display
            // fills the recorder's surface.
            Point videoSize = getSettings().getVideoSize();
            mediaRecorder.setVideoSize(videoSize.x, videoSize.y);
            mediaRecorder.setOutputFile(getSettings().getOutputPath());

            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Log.i(TAG, "record onInfo" + what + " " + extra);
                }
            });

            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // An encoder error releases the display and projection and clears the flags so
                    // start can run again. The recorder itself is reset by the next
                    // prepareRecorder.
                    Log.i(TAG, "record onError" + what + " " + extra);
                    releaseDisplay();
                    reset();
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });

            // Any failure during setup resets the recorder, clears the flags, reports onError and
            // returns false, so no capture begins; the next start reuses the same MediaRecorder.
            prepareEncoder();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.reset();
            reset();
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
    }

    private VirtualDisplay createDisplay() {
        Point videoSize = getSettings().getVideoSize();
        // Mirrors the screen at the video size and at the density read in start, drawing into the
        // recorder's input surface. A null handler runs these callbacks on the calling thread's
        // looper.
        return mediaProjection.createVirtualDisplay(
                TAG, videoSize.x, videoSize.y, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                mediaRecorder.getSurface(), new VirtualDisplay.Callback() {
                    @Override
                    public void onPaused() {
                        super.onPaused();
                        Log.i(TAG, "record callback onPaused");
                    }

                    @Override
                    public void onResumed() {
                        super.onResumed();
                        Log.i(TAG, "record callback onResumed");

                        // onStarted is reported from here, when the display starts delivering
                        // frames, not from beginCapture.
                        if (listener != null) {
                            listener.onStarted();
                        }
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                        Log.i(TAG, "record callback onStopped");
                        // The system stopped the projection: a recording still running is
                        // stopped and saved through stop, which does nothing after it has run.
                        stop();
                    }
                }, null);
    }


    private void prepareEncoder() throws IOException {
        mediaRecorder.prepare();
    }

    private void releaseDisplay() {
        if (null == virtualDisplay) {
            return;
        }
        // The projection is released only together with an existing display.
        virtualDisplay.release();
        releaseProjection();
    }

    private void releaseProjection() {
        if (null != mediaProjection) {
            // Unregistering first keeps this stop from invoking the logging callback.
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * 开启计时器
     */
    private class RecordTimer extends Timer {
        /**
         * The Handler binds to the looper of the thread that builds the timer, the one calling
         * beginCapture, so onProgress runs there rather than on the timer thread.
         */
        Handler handler = new TimerHandler();
        int count = 0;

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                if(null == instance){
                    this.cancel();
                }
                if (!instance.recording) {
                    this.cancel();
                }
                Message msg = new Message();
                msg.arg1 = count++;
                handler.sendMessage(msg);
            }
        };

        public void start() {
            // The first tick comes 1 ms after start carrying 0, then one tick per second carrying
            // 1, 2 and so on.
            scheduleAtFixedRate(task, 1, 1000);
        }
    }

    private class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onProgress(msg.arg1);
            }
        }
    }

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Only logs; teardown after a system stop runs through the virtual display's onStopped
            // callback.
            Log.i(TAG, "record MediaProjectionCallback onStop");
        }
    }

    /**
     * Held on the shared instance, so it receives events for every later recording until replaced.
     */
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {
        /**
         * 开始录屏
         */
        void onStarted();
        /**
         * 录屏进度，每秒回调一次
         * @param progress 秒
         */
        void onProgress(long progress/*second*/);

        /**
         * 录屏保存成功
         * @param path 视频路径
         */
        void onSaved(String path);

        /**
         * 录屏出错
         */
        void onError();
    }
}
