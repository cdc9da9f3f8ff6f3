package app.update.listener;

/**
 * 网络请求监听器.
 */
public interface ActionListener {

    /**
     * 请求开始。
     */
    void onStart();

    /**
     * 当服务器执行成功时回调。
     *
     * @param isRollback 回滚时候为true，否则就是false。
     */
    void onSuccess(boolean isRollback);

    /**
     * 当服务器执行失败时回调。
     *
     * @param exception 错误。
     */
    void onFail(Exception exception);
}
