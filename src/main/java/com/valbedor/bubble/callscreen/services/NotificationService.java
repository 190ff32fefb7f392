package com.valbedor.bubble.callscreen.services;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. Granting it access lets the dialer start and lets InService
 * read the active media sessions.
 */
public class NotificationService extends NotificationListenerService {
}
