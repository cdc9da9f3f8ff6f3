package app.http.message;

import java.util.Iterator;

/**
 * メッセージデータを保持するインターフェースです。
 */
public interface MessageData {

    /**
     * 指定した名前のヘッダーをこのデータが含んでいるかを調べます。
     *
     * @param name ヘッダー名。
     * @return 含んでいる場合は{@code true}。
     */
    public boolean hasHeader(String name);

    /**
     * 指定した名前のヘッダー値を取得します。
     *
     * @param name ヘッダー名。
     * @return ヘッダー値。含んでいない場合は空文字列が返ります。
     */
    public String getHeader(String name);

    /**
     * 含んでいるヘッダー名を列挙します。
     *
     * @return 列挙した{@link Iterator}を返します。
     */
    public Iterator<String> headerNames();

    /**
     * ボディデータを取得します。
     *
     * @return ボディデータを返します。
     */
    public byte[] getBody();
}
