// Stand-in for the JPush SDK (not served): no push server; a notification message.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
    public String deeplink;
}
