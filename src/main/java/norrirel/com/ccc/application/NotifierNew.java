package norrirel.com.ccc.application;

import android.app.NotificationManager;
import android.content.Context;

import norrirel.com.ccc.service.MyPlayService;

/**
 * Holds the play service and its notification manager for the play notification.
 */
public class NotifierNew {
    private static MyPlayService playService;
    private static NotificationManager notificationManager;

    public static void init(MyPlayService service) {
        playService = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
