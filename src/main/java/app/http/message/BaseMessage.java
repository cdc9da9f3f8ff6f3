/*
 * Message whose headers are kept in a TreeMap ordered without regard to case, so hasHeader and
 * getHeader ignore case and headerNames iterates in sorted order over a read-only view. getHeader
 * returns an empty string for a missing header, and getBody returns the stored array itself.
 */
package app.http.message;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * {@link MessageData}の基本実装を提供します。
 */
public class BaseMessage implements Message2 {

	public TreeMap <String, String> headers = new TreeMap <String, String> (String.CASE_INSENSITIVE_ORDER);
	public byte[] body;

    @Override
    public boolean hasHeader(String name) {
    	return headers.containsKey(name);
    }

    @Override
    public Iterator<String> headerNames() {
		return Collections.unmodifiableSet(headers.keySet()).iterator();
    }

    @Override
    public byte[] getBody() {
    	return body;
    }

    @Override
    public String getHeader(String name) {
    	String v = headers.get(name);
    	if (v == null) {
    		v = "";
    	}
    	return v;
    }
}
