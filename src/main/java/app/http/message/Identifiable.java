package app.http.message;

/**
 * 値を持つMessageのインターフェースです。
 */
public interface Identifiable extends MessageData {

    /**
     * このMessageの値を取得します。
     *
     * @return 値を返します。
     */
    public String getValue();
}
