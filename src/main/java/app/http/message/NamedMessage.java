/*
 * BaseMessage with a public name field that getName returns; the name is null until assigned.
 */
package app.http.message;

/**
 * 名前を持つメッセージです。
 */
public class NamedMessage extends BaseMessage implements Message2, Named {

    public String name;

    @Override
    public String getName() {
        return name;
    }
}
