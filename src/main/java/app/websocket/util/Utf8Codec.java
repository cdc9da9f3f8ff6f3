/*
 * Converts between strings and bytes for frame data: strict UTF-8 decoding of a ByteBuffer, plus
 * ASCII and UTF-8 helpers for byte arrays. decodeUtf8 follows the shared errorAction, which is
 * REPORT by default, so malformed or unmappable input fails and is rethrown with the value 1007
 * instead of being replaced.
 */
package app.websocket.util;

import com.zhuge.analysis.java_websocket.e.b;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class Utf8Codec {

    /**
     * Shared by every decodeUtf8 call; setting it to REPLACE or IGNORE makes decoding lenient for
     * all callers at once.
     */
    public static CodingErrorAction errorAction = CodingErrorAction.REPORT;

    public static String decodeUtf8(ByteBuffer payload) throws b {
        // A new decoder is built on each call because a CharsetDecoder keeps internal state and
        // must not be shared between threads.
        CharsetDecoder decoder = Charset.forName("UTF8").newDecoder();
        decoder.onMalformedInput(errorAction);
        decoder.onUnmappableCharacter(errorAction);
        // mark and reset put the buffer's position back after decoding has consumed it, so the
        // caller can read the payload again. On a coding error, reset is never reached.
        try {
            ((Buffer) payload).mark();
            String txt = decoder.decode(payload).toString();
            ((Buffer) payload).reset();
            return txt;
        } catch (CharacterCodingException ex) {
            throw new b(1007, ex);
        }
    }

    /**
     * The checked encoding exception is rethrown unchecked, so callers of these helpers need no
     * handler.
     */
    public static String decodeAscii(byte[] payload, int pos, int len) {
        try {
            return new String(payload, pos, len, "ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static byte[] encodeAscii(String text) {
        try {
            return text.getBytes("ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static byte[] encodeUtf8(String text) {
        try {
            return text.getBytes("UTF8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
}
