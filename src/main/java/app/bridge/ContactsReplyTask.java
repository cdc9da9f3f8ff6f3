/*
 * Runnable that holds a handler, a callback name and a contact list, and passes the list to the
 * handler's callJs when run. It is posted to the UI thread after contacts are read.
 */
package app.bridge;

import java.util.List;

public final class ContactsReplyTask implements Runnable {
    public final PageBridgeHandler handler;
    public final String callbackMethod;
    public final List contacts;

    public ContactsReplyTask(PageBridgeHandler handler, String callbackMethod, List contacts) {
        this.handler = handler;
        this.callbackMethod = callbackMethod;
        this.contacts = contacts;
    }

    @Override
    public final void run() {
        handler.callJs(callbackMethod, contacts);
    }
}
