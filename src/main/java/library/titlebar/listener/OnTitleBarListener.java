package library.titlebar.listener;

/**
 * 标题栏点击监听（同 {@link com.calsalia.library.widget.titlebar.OnTitleBarListener}）
 */
public interface OnTitleBarListener extends com.calsalia.library.widget.titlebar.OnTitleBarListener {
}
