/*
 * Plain holder of a push notification's platform, title, content, extras and id.
 */
package com.calsalia.app.maia.push;

public class MessageExtras {
    public int platform;
    public String notificationExtras;
    public String notificationContent;
    public String notificationTitle;
    public String notificationMsgId;
}
