/*
 * Response that carries the media item a request concerned, so result handlers can act on it.
 */
package app.media.download;

import app.net.request.ApiResponse;

import com.fenvotor.android.model.media.MediaItem;

public class MediaItemResponse extends ApiResponse {
	public MediaItem mediaItem = null;
	
	public MediaItemResponse(MediaItem itemInfo) {
		super();		
		mediaItem = itemInfo;
	}
}
