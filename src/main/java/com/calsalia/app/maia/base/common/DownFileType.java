/*
 * Two stateless constants, broswer and local; reordering them changes their ordinals.
 */
package com.calsalia.app.maia.base.common;

public enum DownFileType {
    broswer,
    local;

    DownFileType() {
    }


}
