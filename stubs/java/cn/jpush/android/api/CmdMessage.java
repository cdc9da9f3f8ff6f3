// Stand-in for the JPush SDK (not served): no push server; a command result.
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd;
    public int errorCode;
    public Bundle extra;
}
