/*
 * Static, mutable settings: mode 1, delays of 3, 5 and 30 seconds in milliseconds, and a maximum
 * size of 50000.
 */
package app.core;

/**
 * 各種設定値を保持するクラスです。
 *
 */
public class Config {

    public static int mode = 1;
    public static long delayMillis = 1000 * 5;
    public static int shortDelayMillis = 1000 * 3;
    public static int maxSize = 50000;
    public static int longDelayMillis = 1000 * 30;

}
