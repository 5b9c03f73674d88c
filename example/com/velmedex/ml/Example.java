package com.velmedex.ml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import android.widget.ListView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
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

import cafe.standin.CafeServer;

/**
 * Starts the app in Robolectric and plays Unity's part: names the Unity object and calls the
 * activity's public methods by name. Prints what reached the Unity stand-in and saves a
 * screenshot to target/example.png; then opens the cafe on the activity against the cafe server
 * stand-in and saves target/example-cafe.png. Not a test; run it with
 * mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void run() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        unity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] m : UnityPlayer.sentMessages)
            System.out.println("Unity <- " + m[0] + "." + m[1] + "(" + m[2] + ")");
        screenshot(activity, new File("target/example.png"));
        cafe(activity);
    }

    /** The game opens the cafe on its activity, here against the cafe server stand-in. */
    static void cafe(Activity activity) throws Exception {
        CafeServer server = new CafeServer();
        System.setProperty(GlinkSdk.SERVER_URL_PROPERTY, server.getUrl());
        CafeServer.Cafe cafe = server.addCafe(1, "마법학교 카페");
        cafe.menus.put(1, "자유게시판");
        cafe.noticeMenuId = 1;
        cafe.eventMenuId = 1;
        server.addMember(1, "gm", "운영팀");
        server.addArticle(1, "gm", 1, "카페에 오신 것을 환영합니다", "첫 글입니다.");
        Glink.init(activity, "client-id", "client-secret", 1);
        Glink.setWindowMode(true);
        Glink.start(activity);
        for (int i = 0; i < 1000 && articles(activity) == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("cafe home: " + articles(activity) + " article(s)");
        screenshot(activity, new File("target/example-cafe.png"));
        Glink.stop(activity);
        server.stop();
    }

    private static int articles(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return list == null ? 0 : list.getCount();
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
