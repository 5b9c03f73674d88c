/*
 * Robolectric tests for screen recording. Shadows stand in for the capture service, the virtual
 * display and the encoder, so ScreenRecorder can run its whole flow. host adds a headless fragment
 * and logs each listener callback into events, grantCapture answers the capture intent that start
 * opens, and openSettings shows the settings dialog whose choice starts recording. Frames count as
 * sent only once the main looper runs a callback posted by createVirtualDisplay, and the shadow
 * encoder's stop fails before that, so a start that is stopped too early must report an error.
 * Static shadow state carries over between tests, so the release count is compared against a
 * snapshot.
 */
package com.naver.glink.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.ui.record.RecordSettings;
import com.naver.glink.android.sdk.ui.record.RecordSettingsDialog;
import com.naver.glink.android.sdk.ui.record.ScreenRecorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the four shadows below for every test in this class.
 */
@Config(shadows = {RecordTest.ShadowProjectionManager.class, RecordTest.ShadowProjection.class, RecordTest.ShadowDisplay.class,
        RecordTest.ShadowRecorder.class})
public class RecordTest extends CafeTestBase {
    // Listener callbacks in arrival order, as strings such as "progress 1" or "saved <path>".
    private final List<String> events = new ArrayList<>();
    // The settings the dialog handed out; it stays null when the dialog refuses.
    private RecordSettings chosen;

    /** The device's screen capture service, which Robolectric lacks: it grants a projection whose display reports back. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected Intent createScreenCaptureIntent() {
            // A custom action, which grantCapture checks to find the capture request.
            return new Intent("android.media.projection.CAPTURE");
        }

        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Builds a MediaProjection without a system service, with a null implementation, since
            // every method the recorder uses is shadowed.
            return Shadow.newInstance(MediaProjection.class, new Class<?>[]{Context.class, IMediaProjection.class},
                    new Object[]{RuntimeEnvironment.getApplication(), null});
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        /**
         * Cleared by each new virtual display and set only when its posted callback runs.
         */
        static boolean framesSent;

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
        }

        @Implementation
        protected void stop() {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                      VirtualDisplay.Callback callback, Handler handler) {
            // The resumed callback is posted, not called, so it fires only after the main looper
            // next runs; until then ShadowRecorder.stop throws.
            framesSent = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                framesSent = true;
                callback.onResumed();
            });
            // All four constructor arguments are null; the display is only released, and release
            // is shadowed.
            return Shadow.newInstance(VirtualDisplay.class, new Class<?>[]{DisplayManagerGlobal.class, Display.class,
                    IVirtualDisplayCallback.class, Surface.class}, new Object[4]);
        }
    }

    /** A display the app releases itself stops without calling back. */
    @Implements(VirtualDisplay.class)
    public static class ShadowDisplay {
        /**
         * Counts releases across the whole run and is never reset.
         */
        static int released;

        @Implementation
        protected void release() {
            released++;
        }
    }

    /** The device's encoder: it opens its output on prepare, needs frames before stop, and is dead after release. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorder extends ShadowMediaRecorder {
        static ShadowRecorder last;

        @Implementation
        protected void prepare() {
            try {
                // Creating the output file here makes prepare fail when the output directory is
                // unusable; the error is rethrown unchecked.
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Kept so a test can fire this encoder's error listener.
            last = this;
            super.prepare();
        }

        @Implementation
        protected void start() {
            // Starting from any state but prepared throws, so the recorder must prepare before
            // each start.
            if (getState() != STATE_PREPARED) {
                throw new IllegalStateException();
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            // Mimics an encoder that has received no frames: stopping before the display resumed
            // fails.
            if (!ShadowProjection.framesSent) {
                throw new RuntimeException("stop failed.");
            }
            super.stop();
        }

        @Implementation
        protected void reset() {
            // Reset after release throws, so a released encoder must not be reused.
            if (getState() == STATE_RELEASED) {
                throw new IllegalStateException();
            }
            super.reset();
        }
    }

    // Adds a headless fragment tagged "game" for ScreenRecorder.start and swaps the listener on
    // the shared recorder for one that logs into events.
    private Fragment host() {
        Fragment host = new Fragment();
        activity.getFragmentManager().beginTransaction().add(host, "game").commitNow();
        ScreenRecorder.getInstance().setListener(new ScreenRecorder.RecordListener() {
            public void onStarted() {
                events.add("started");
            }

            public void onProgress(long progress) {
                events.add("progress " + progress);
            }

            public void onSaved(String path) {
                events.add("saved " + path);
            }

            public void onError() {
                events.add("error");
            }
        });
        return host;
    }

    /** Answers the system's capture dialog that start opened with a grant. */
    private void grantCapture() {
        // Takes the capture request that start opened, checks its action, and replies with
        // RESULT_OK under the same request code; the recorder must report that it handled the
        // reply.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.media.projection.CAPTURE", capture.intent.getAction());
        assertTrue(ScreenRecorder.onActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent()));
    }

    private RecordSettingsDialog openSettings(Fragment host) {
        RecordSettingsDialog dialog = RecordSettingsDialog.newInstance();
        // Stores the choice and starts recording on the host, as a game would.
        dialog.setListener(settings -> {
            chosen = settings;
            ScreenRecorder.start(host, settings);
        });
        dialog.show(activity.getFragmentManager(), "record");
        idle();
        return dialog;
    }

    @Test
    public void chosenSettingsRecordTickStopAndSaveUnderMovies() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment host = host();
        RecordSettingsDialog dialog = openSettings(host);
        ((RadioGroup) view(dialog, R.id.setting_resolution_radio_group)).check(R.id.rb_resolution_720);
        ((RadioGroup) view(dialog, R.id.setting_quality_radio_group)).check(R.id.rb_quality_high);
        // With 720 and high checked, OK must give a width of 720 and the high bitrate.
        view(dialog, R.id.record_setting_ok).performClick();
        idle();
        assertEquals(720, chosen.getWidth());
        assertEquals(RecordSettings.BITRATE_HIGH, chosen.getBitrate());

        grantCapture();
        // Recording counts its first tick as "progress 1".
        waitFor(() -> events.contains("started") && events.contains("progress 1"));
        // Starting again while recording must not open a second capture request.
        ScreenRecorder.start(host, chosen);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ScreenRecorder.stop();
        // Stop ends with a saved event whose path lies under the public Movies folder and starts
        // with "NCR_".
        waitFor(() -> events.get(events.size() - 1).startsWith("saved"));
        String path = events.get(events.size() - 1).substring("saved ".length());
        assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath() + "/NCR_"));
    }

    @Test
    public void failuresReportErrorsReleaseTheCaptureAndTheNextStartRecords() throws IOException {
        Fragment host = host();
        RecordSettings settings = new RecordSettings(RecordSettings.RESOLUTION_480, RecordSettings.BITRATE_MEDIUM);
        // Replacing the output directory with a plain file makes prepare fail, so the first start
        // reports one error after the grant.
        File movies = new File(settings.getOutputPath()).getParentFile();
        assertTrue(movies.delete() && movies.createNewFile());
        ScreenRecorder.start(host, settings);
        grantCapture();
        assertEquals(List.of("error"), events);

        // With the directory back, start waits for a new grant and logs nothing; stopping before
        // the grant adds the second error.
        assertTrue(movies.delete() && movies.mkdir());
        ScreenRecorder.start(host, settings);
        assertEquals(List.of("error"), events);
        ScreenRecorder.stop();
        assertEquals(List.of("error", "error"), events);
        int released = ShadowDisplay.released;

        ScreenRecorder.start(host, settings);
        grantCapture();
        waitFor(() -> events.contains("progress 1"));
        // An encoder error during recording must log an error and release the display exactly
        // once; the next start opens a new capture request.
        ShadowRecorder.last.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        assertEquals("error", events.get(events.size() - 1));
        assertEquals(released + 1, ShadowDisplay.released);
        ScreenRecorder.start(host, settings);
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
        // Clears the shared recorder so the pending start does not leak into later tests.
        ScreenRecorder.reset();
    }

    @Test
    public void noStoragePermissionRefusesAndUncheckedChoicesFallBackToDefaults() {
        Fragment host = host();
        RecordSettingsDialog dialog = openSettings(host);
        // Without storage permission OK shows a toast, starts nothing and closes the dialog.
        view(dialog, R.id.record_setting_ok).performClick();
        idle();
        assertEquals(activity.getString(R.string.record_permission_error), ShadowToast.getTextOfLatestToast());
        assertNull(chosen);
        assertFalse(dialog.isAdded());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog = openSettings(host);
        ((RadioGroup) view(dialog, R.id.setting_resolution_radio_group)).clearCheck();
        ((RadioGroup) view(dialog, R.id.setting_quality_radio_group)).clearCheck();
        view(dialog, R.id.record_setting_ok).performClick();
        idle();
        assertEquals(RecordSettings.RESOLUTION_480, chosen.getWidth());
        assertEquals((int) (0.7f * RecordSettings.BITRATE_MEDIUM), chosen.getBitrate());
        Point display = DisplayUtil.getDisplaySize();
        Point video = chosen.getVideoSize();
        // Both sides must be multiples of 16. The height is the smallest multiple of 16 not below
        // 480 times the display's height over its width, using integer division; on a 1080x1920
        // display that is 853, so the height is 864.
        assertEquals(0, video.x % 16);
        assertEquals(0, video.y % 16);
        assertTrue(video.y >= 480 * display.y / display.x && video.y - 480 * display.y / display.x < 16);

        // The dialog already started recording, so a capture request is pending; a second start
        // before the grant must not add another.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
        ScreenRecorder.start(host, chosen);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ScreenRecorder.reset();
    }
}
