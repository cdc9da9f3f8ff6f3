/*
 * Four stateless constants: back, close, backclose and none. Enum.valueOf matches only these exact
 * lowercase names.
 */
package com.calsalia.app.maia.base.common;

public enum WebTitleButtonType {
    back,
    close,
    backclose,
    none,;

    WebTitleButtonType() {
    }


}
