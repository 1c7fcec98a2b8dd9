/*
 * Interface with no methods; EventImageTask casts a value of this type to EventListBinder.
 */
package app.media.image;

public interface ImageCallback  {

}
