package app.update.listener;

public interface ResultCallback {

    /**
     * 请求结果
     *
     * @param isSuccess success or failure.
     */
    boolean handle(boolean isSuccess, int what);
}
