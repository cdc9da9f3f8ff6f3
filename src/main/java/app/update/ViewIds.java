/*
 * Makes the core module's content view id available for the update dialog.
 */
package app.update;

import com.calsalia.app.maia.core.R;

/**
 * 更新弹框中的视图id
 */
public class ViewIds {
    public static final int content = R.id.content;
}
