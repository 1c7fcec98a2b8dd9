/*
 * Declares no methods, so it adds no behavior to implementers.
 */
package app.media.image;

public interface ImageLoadListener {

}
