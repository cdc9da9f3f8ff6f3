/*
 * Frame interface that gives access to the frame's text and an integer code; each getter declares
 * its own exception type.
 */
package app.websocket.frame;

import com.zhuge.analysis.java_websocket.e.b;
import com.zhuge.analysis.java_websocket.e.c;
import com.zhuge.analysis.java_websocket.framing.Framedata;

public interface TextFrame extends Framedata {

    public abstract String getText() throws b;

    public abstract int getCode() throws c;
}
