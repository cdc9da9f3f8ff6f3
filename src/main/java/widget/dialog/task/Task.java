/*
 * Represents one unit of work that a caller runs through execute.
 */
package widget.dialog.task;

/**
 * 一项可执行的任务
 */
public interface Task {
    void execute();
}
