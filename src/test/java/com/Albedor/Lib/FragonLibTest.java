/*
 * Robolectric tests that drive FragonLib's static entry points against the test application:
 * loading a saved DLL and reporting back through a Handler, deleting the saved DLL on the first
 * run of a version, and keeping a device id in both shared preferences and an external config
 * file. Each DLL test first calls savedDll, which registers an app-private directory as the data
 * path and writes a small file there. It then calls the library and checks files, messages or
 * return values.
 */
package com.Albedor.Lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragonLibTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers the directory with initUnityDataPath before writing into it, then writes a
     * three-byte Assembly-CSharp.dll; the load test later expects FragonLib.test() to return 3,
     * matching this length.
     */
    private File savedDll() throws Exception {
        File dir = app.getDir("unity", 0);
        FragonLib.initUnityDataPath(app, dir.getPath());
        File dll = new File(dir, "Assembly-CSharp.dll");
        try (FileOutputStream out = new FileOutputStream(dll)) {
            out.write(new byte[]{1, 2, 3});
        }
        return dll;
    }

    @Test
    public void loadDllTaskPreloadsThenSendsMessageOne() throws Exception {
        savedDll();
        final List<Integer> received = new ArrayList<>();
        FragonLib.LoadDllTask(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        // The message arrives asynchronously, so this polls up to 200 times with 10 ms sleeps
        // (about 2 s), draining the main looper each round until something is received.
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one message, with what == 1, must arrive.
        assertEquals(List.of(1), received);
        assertEquals(3, FragonLib.test());
    }

    @Test
    public void startHookDeletesSavedDllOnlyOnFirstRunOfThisVersion() throws Exception {
        // The first StartHook call on this version deletes the saved file; a fresh file survives
        // the second call, and CheckFirstRun then reports false, so the first call records that
        // the first run is over.
        File dll = savedDll();
        FragonLib.StartHook(app);
        assertFalse(dll.exists());

        dll = savedDll();
        FragonLib.StartHook(app);
        assertTrue(dll.exists());
        assertFalse(FragonLib.CheckFirstRun(app));
    }

    @Test
    public void uuidIsKeptRestoredFromConfigOrCreatedAndWritten() throws Exception {
        // External storage must report mounted for the id to be written to FragonGame/config.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(Environment.getExternalStorageDirectory(), "FragonGame/config");

        // A new id starts with android_, comes back unchanged on a second call, and is also
        // written to the config file.
        String created = FragonLib.getUUID(app);
        assertTrue(created.startsWith("android_"));
        assertEquals(created, FragonLib.getUUID(app));
        assertTrue(config.exists());

        // Clearing the preferences leaves only the config file, so the next call must return the
        // id read from it rather than create a new one.
        app.getSharedPreferences("com.Albedor.MagicSchool.UUID", 0).edit().clear().commit();
        try (FileOutputStream out = new FileOutputStream(config)) {
            out.write("android_saved".getBytes());
        }
        assertEquals("android_saved", FragonLib.getUUID(app));
    }
}
