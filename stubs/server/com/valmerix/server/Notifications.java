/*
 * STAND-IN part of the API server replacement: notification taps the app reports. Table:
 * notification_clicks (userId and what the notification said).
 */
package com.valmerix.server;

public class Notifications {

    static void register(ApiServer server) {
        Store store = server.store;
        server.register("SaveNotificationClick", p -> Subscriptions.record(store, "notification_clicks", Users.require(store, p), p,
                "title", "description", "url", "imageLink", "notificationType", "notificationTypeName", "receivedDateTime"));
    }
}
