/*
 * Robolectric tests that start FragonGcmListenerService with an intent carrying from and message
 * extras, then inspect the notifications posted and the services started. receive builds the
 * intent, runs create and one startCommand, and returns the notification manager's current list,
 * so calls within one test add to what earlier calls left. A topic sender yields a public
 * notification whose tap opens UnityPlayerActivity, and push_service is started in the app's own
 * package. Another sender yields a private one, and an empty or missing message adds no
 * notification and starts no service.
 */
package com.jalnelin.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.Albedor.MagicSchool.push_service;
import com.velmedex.ml.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragonGcmListenerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null message leaves the extra out entirely, so a missing extra can be tested apart from an
     * empty string.
     */
    private List<Notification> receive(String from, String message) {
        Intent intent = new Intent().putExtra("from", from);
        if (message != null) {
            intent.putExtra("message", message);
        }
        Robolectric.buildService(FragonGcmListenerService.class, intent).create().startCommand(0, 1);
        // The list holds every notification still posted, including ones from earlier calls in the
        // same test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void topicMessageShowsPublicNotificationAndStartsPushService() {
        List<Notification> shown = receive("/topics/x", "hello");
        assertEquals(1, shown.size());
        assertEquals(Notification.VISIBILITY_PUBLIC, shown.get(0).visibility);
        assertEquals("hello", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a tap opens the game
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        Intent started = shadowOf(app).getNextStartedService();
        // The started service is matched by push_service's action and by an explicit package equal
        // to the app's own.
        assertEquals(push_service.getIntent().getAction(), started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
    }

    @Test
    public void otherSenderIsPrivateAndEmptyMessageShowsNothing() {
        assertEquals(Notification.VISIBILITY_PRIVATE, receive("1234", "hi").get(0).visibility);
        // Clearing the record of started services first lets the last assertion see only what the
        // empty and missing messages started.
        shadowOf(app).clearStartedServices();
        // The count stays at the one notification left by the earlier "hi" message, so an empty or
        // missing message posts nothing.
        assertEquals(1, receive("/topics/x", "").size());
        assertEquals(1, receive("/topics/x", null).size());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
