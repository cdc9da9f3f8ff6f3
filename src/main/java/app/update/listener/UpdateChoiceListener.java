/*
 * Three no-argument callbacks: cancel, normal update and forced update.
 */
package app.update.listener;

public interface UpdateChoiceListener {

    void onCancelUpdate();

    void onNormalUpdate();

    void onForceUpdate();
}
