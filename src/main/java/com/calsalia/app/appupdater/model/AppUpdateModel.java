/*
 * Wraps a version-check reply: a numeric code, a message text and the AppUpdateDataModel payload,
 * exposed through getters only.
 */
package com.calsalia.app.appupdater.model;

import java.io.Serializable;

public class AppUpdateModel implements Serializable {
    public int code;
    public AppUpdateDataModel data;
    public String msg;

    public int getCode() {
        return code;
    }

    public AppUpdateDataModel getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
