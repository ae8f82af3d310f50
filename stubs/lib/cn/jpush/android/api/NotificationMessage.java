// Stand-in for JPush's NotificationMessage (push service not served): a notification's title and extras.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationExtras;
}
