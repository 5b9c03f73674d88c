package com.velmedex.ml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Starts the app in Robolectric and plays Unity's part: names the Unity object and calls the
 * activity's public methods by name. Prints what reached the Unity stand-in and saves a
 * screenshot to target/example.png. Not a test; run it with
 * mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void run() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        unity(activity);
        // further parts go here, each a method like unity(activity)
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] m : UnityPlayer.sentMessages)
            System.out.println("Unity <- " + m[0] + "." + m[1] + "(" + m[2] + ")");
        screenshot(activity, new File("target/example.png"));
    }

    /** Unity's part: the calls the game makes at start. */
    static void unity(Activity activity) throws Exception {
        JavaToUnity.unityObjectName = "GameMain";
        call(activity, "init", "1001");
        call(activity, "get_gcm_token");
        call(activity, "getUUID");
        call(activity, "login");
        call(activity, "init_Iab");
        call(activity, "purchase", "gem_100", "role-1");
        call(activity, "facebook_login");
        call(activity, "add_notify", 1, "Energy full", 3600, R.drawable.app_icon);
        call(activity, "StartDownLoadObb");
        call(activity, "GetObbDownLoadStatus");
    }

    /** Calls a public method by name, as Unity does, and prints the call and its result. */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                Object result = m.invoke(target, args);
                System.out.println(name + Arrays.toString(args) + (result == null ? "" : " -> " + result));
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
