/*
 * Turns the "/tel", "/sms" and "/email" bridge paths into Android intents filled from the message
 * query and starts them on the stored context. No JavaScript callback is sent; the return value
 * only says whether the path was recognised.
 */
package com.calsalia.app.maia.webkit.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsalia.app.maia.base.util.ToastUtils;
import com.calsalia.app.maia.webkit.IBridgehandler;
import com.calsalia.app.maia.webkit.Message;

public class MessageHandler implements IBridgehandler {
    public static final String HANDLER_NAME = "message";
    /**
     * 调用拨打电话的接口,param: phone
     */
    public static final String TEL = "/tel";
    /**
     * 发送短信接口,param: receivers, message
     */
    public static final String SMS = "/sms";
    /**
     * 发送邮件接口,param: receivers, subject, content
     */
    public static final String EMAIL = "/email";
    public Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean handler(Message message) {
        // There is no null check, so a null message or path throws here.
        switch (message.getPath()) {
            case TEL:
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. A missing phone parameter is concatenated as the text "null".
                callIntent.setData(Uri.parse("tel:" + message.getQueryMap().get("phone")));
                context.startActivity(callIntent);
                break;
            case SMS:
                Uri uri = Uri.parse("smsto:" + message.getQueryMap().get("receivers"));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                intent.putExtra("sms_body", message.getQueryMap().get("message"));
                // setData on the next line clears this type, so the intent ends up carrying only
                // the smsto URI and the body extra.
                intent.setType("vnd.android-dir/mms-sms");
                intent.setData(uri);
                context.startActivity(intent);
                break;
            case EMAIL:
                //发送邮件
                Intent email_intent = new Intent(Intent.ACTION_SENDTO);
                email_intent.setData(Uri.parse("mailto:" + message.getQueryMap().get("receivers")));
                email_intent.putExtra(Intent.EXTRA_SUBJECT, message.getQueryMap().get("subject"));
                email_intent.putExtra(Intent.EXTRA_TEXT, message.getQueryMap().get("content"));

                // Only the email path checks for an app that can handle it and shows a toast when
                // none exists; the dial and SMS intents are started without that check.
                if (email_intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(email_intent);
                } else {
                    ToastUtils.show(context, "找不到打开邮件的应用");
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
