package app.http.message;

/**
 * 名前を持つMessageのインターフェースです。
 */
public interface Named extends MessageData {

    /**
     * このMessageの対象名を取得します。
     *
     * @return 対象名を返します。
     */
    public String getName();
}
