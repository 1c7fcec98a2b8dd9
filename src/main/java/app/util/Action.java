/*
 * A callback with no arguments and no result, run through execute.
 */
package app.util;

public interface Action {
    void execute();
}
