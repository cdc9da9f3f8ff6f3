/*
 * Enumerates three action names: back, close and reload.
 */
package com.calsalia.app.maia.base.entity;

public enum FunType {
    back,
    close,
    reload
}
