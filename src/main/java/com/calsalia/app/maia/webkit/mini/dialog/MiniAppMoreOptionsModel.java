/*
 * Plain holder for the dialog's header icon and name, the page type that picks the reload title
 * and type code, and the page-specific options.
 */
package com.calsalia.app.maia.webkit.mini.dialog;

import com.calsalia.app.maia.base.common.miniapp.MoreOptionsItemModel;
import com.calsalia.app.maia.webkit.type.WebkitType;

import java.util.ArrayList;
import java.util.List;

public class MiniAppMoreOptionsModel {
    public String miniAppIcon;

    public String miniAppName;

    public WebkitType webkitType;

    public List<MoreOptionsItemModel>  options;

    public String getMiniAppIcon() {
        return miniAppIcon;
    }

    public String getMiniAppName() {
        return miniAppName;
    }

    public List<MoreOptionsItemModel> getOptions() {
        // Never returns null: a missing list is replaced by a new empty list stored in the field,
        // so items added to the returned list stay in the model, and after setOptions(null) the
        // next call creates a fresh one.
        if(options == null){
            options = new ArrayList<>();
        }
        return options;
    }

    public WebkitType getWebkitType() {
        return webkitType;
    }

    public void setMiniAppIcon(String miniAppIcon) {
        this.miniAppIcon = miniAppIcon;
    }

    public void setMiniAppName(String miniAppName) {
        this.miniAppName = miniAppName;
    }

    public void setOptions(List<MoreOptionsItemModel> options) {
        this.options = options;
    }

    public void setWebkitType(WebkitType webkitType) {
        this.webkitType = webkitType;
    }
}
