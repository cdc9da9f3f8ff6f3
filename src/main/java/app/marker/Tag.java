/*
 * Empty marker interface; AppInfo.Builder holds one in its tag field.
 */
package app.marker;

public interface Tag {
}
