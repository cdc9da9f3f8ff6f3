package core.base.library.widget.titlebar;

import library.titlebar.listener.OnTitleBarListener;

/**
 * 标题栏点击监听（同 {@link OnTitleBarListener}）
 */
public interface TitleBarListener extends OnTitleBarListener {
}
