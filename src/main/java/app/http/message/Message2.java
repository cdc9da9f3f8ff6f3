package app.http.message;

/**
 * {@link MessageData}を実装するメッセージのインターフェースです。
 */
public interface Message2 extends MessageData {
}
