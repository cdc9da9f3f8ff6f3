/*
 * BaseMessage whose public value field starts as "*" and is returned by getValue.
 */
package app.http.message;

/**
 * 値の既定値が{@code "*"}のメッセージです。
 */
public class WildcardMessage extends BaseMessage implements Message2, Identifiable {

    public String value = "*";

    @Override
    public String getValue() {
        return value;
    }
}
