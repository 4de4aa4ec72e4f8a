package app.common;

/**
 * Marks a component that receives the results of the task it hosts.
 */
public interface TaskCallback {
}
