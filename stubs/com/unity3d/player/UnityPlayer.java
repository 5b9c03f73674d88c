package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine itself is not part of this build). It
 * takes the host activity's calls and keeps each UnitySendMessage and injected event where a run
 * can read them.
 */
public class UnityPlayer extends View {

    /** Every message sent to Unity, as {object, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<String[]>();

    public final List<InputEvent> injectedEvents = new ArrayList<InputEvent>();
    public final Bundle settings = new Bundle();
    public boolean paused;
    public boolean quit;
    public boolean windowFocused;
    public Configuration configuration;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
    }

    public Bundle getSettings() {
        return settings;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        quit = true;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
    }

    public boolean injectEvent(InputEvent event) {
        injectedEvents.add(event);
        return true;
    }
}
