package com.garverio.bookwala;

import static com.garverio.bookwala.Server.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.garverio.bookwala.scheduler.MyFirebaseInstanceIDService;
import com.garverio.bookwala.scheduler.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    @Test
    public void tokenRefreshStoresAndPostsTheToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("nuserId", 1).commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("AuthToken", null));
        waitFor(() -> Server.log().lines().anyMatch(line -> line.contains("api.example/saveToken.php")
                && line.contains("userId=1") && line.contains("AuthToken=" + token)));
    }

    @Test
    public void messageShowsANotificationThatOpensTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("title", "Book available").putExtra("body", "body").putExtra("message", "Wings of Fire is listed");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Book available", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Wings of Fire is listed", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        Intent dataOnly = new Intent(app, MyFirebaseMessagingService.class).putExtra("message", "Godan is listed");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Godan is listed", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
