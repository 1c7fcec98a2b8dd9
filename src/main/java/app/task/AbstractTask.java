/*
 * Empty abstract base type for runnable task classes.
 */
package app.task;

public abstract class AbstractTask implements Runnable {
}
