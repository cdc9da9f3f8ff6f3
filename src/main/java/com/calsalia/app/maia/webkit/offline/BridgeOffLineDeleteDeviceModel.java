/*
 * Serializable response to a device deletion request, carrying only a result code and a message.
 */
package com.calsalia.app.maia.webkit.offline;

import java.io.Serializable;

public class BridgeOffLineDeleteDeviceModel implements Serializable {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
