/*
 * Background task type with an extra Progress type parameter.
 */
package app.task;

public abstract class ProgressTask<Result extends Object, Progress extends Object> extends BackgroundTask<Result> implements Runnable {
}
