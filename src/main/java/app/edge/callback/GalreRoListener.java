/*
 * Declares an empty interface in the edge callback package with no methods to implement.
 */
package app.edge.callback;

public interface GalreRoListener {
}
