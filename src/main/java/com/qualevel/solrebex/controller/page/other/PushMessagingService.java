package com.qualevel.solrebex.controller.page.other;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;

import java.util.Map;

/**
 * Push messages: each one posts a notification that opens home (the tablet home on a tablet) with
 * the message's routing values as the routers' extras (isPromotionPush, live_channel,
 * programmesSlug, episodeSlug). A new token registers the device again.
 */
public class PushMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "push";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Intent intent = new Intent(this, getResources().getBoolean(R.bool.isTab) ? TabMainActivity.class : MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isPromotionPush", Boolean.parseBoolean(data.get("isPromotionPush")));
        for (String key : new String[]{"live_channel", "programmesSlug", "episodeSlug"}) {
            if (data.get(key) != null)
                intent.putExtra(key, data.get(key));
        }

        // One request code a message, so each notification keeps its own extras.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.account_settings__notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.solrebex_logo_white)
                .setContentTitle(data.get("title") != null ? data.get("title") : getString(R.string.app_name))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The registration service reads the current token, keeps it and sends it to the API.
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
