/*
 * Frame interface that adds putPayload, which takes the frame's payload as a ByteBuffer.
 */
package app.websocket.frame;

import com.zhuge.analysis.java_websocket.e.b;
import com.zhuge.analysis.java_websocket.framing.Framedata;

import java.nio.ByteBuffer;

/**
 * ペイロードをセットできる{@link Framedata}のインターフェースです。
 */
public interface PayloadFrame extends Framedata {

    public abstract void putPayload(ByteBuffer payload) throws b;
}
