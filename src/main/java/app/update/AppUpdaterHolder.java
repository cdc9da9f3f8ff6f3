/*
 * Declares only a volatile static field of its own type, which starts as null.
 */
package app.update;

public class AppUpdaterHolder {

    public static volatile AppUpdaterHolder instance;

}
