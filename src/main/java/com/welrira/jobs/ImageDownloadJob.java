/*
 * Sends a MediaUpdateRequest for images over a RemoteConnection, and the replies go to the
 * MediaCacheManager through a MediaCacheRequestHandler instead of being returned. The public
 * constructor wraps one ContentHash, and the private one builds the request once, so every execute
 * call sends the same request object. Each execute call makes a fresh ErrorResponseHandler, sends
 * with attributes, and then throws through throwIfError if that handler recorded an error.
 */
package com.welrira.jobs;

import android.util.DisplayMetrics;

import com.welrira.exceptions.RemoteServiceException;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.request.MediaUpdateRequest;
import com.welrira.services.mediacache.MediaCacheManager;
import com.welrira.services.mediacache.MediaCacheRequestHandler;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.services.remote.RemoteConnection;

import java.io.IOException;

/**
 * Requests image media updates for the given images and display size.
 * 
 */
public final class ImageDownloadJob extends ResponseJob<Void> {
	
	/**
	 * Receives the media updates through MediaCacheRequestHandler.
	 */
	private final MediaCacheManager callback;
	/**
	 * Built once in the constructor and reused by every execute call.
	 */
	private final MediaUpdateRequest request;
	
	@Override
    protected final Void execute(RemoteConnection connection) throws RemoteServiceException, IOException {
    	// Collects any error response during the send; it is checked right after.
    	final ErrorResponseHandler errorResponseHandler = new ErrorResponseHandler();
    	
    	connection.sendWithAttributes(request, new MediaCacheRequestHandler(errorResponseHandler, callback));
    	// Throws only once the whole exchange has been handled.
    	errorResponseHandler.throwIfError(connection);
    	
    	// Results reach the cache manager through the handler, so there is no return value.
    	return null;
    }
	
	/**
	 * metrics must not be null, since its pixel fields are read while the request is built.
	 */
	private ImageDownloadJob(MediaCacheManager callback, ContentHash[] images, DisplayMetrics metrics) {
		this.callback = callback;
		// Sends the display size in pixels along with the request.
		this.request = new MediaUpdateRequest(MediaUpdateRequest.MediaType.IMAGE, images, metrics.widthPixels, metrics.heightPixels);
	}

	public ImageDownloadJob(MediaCacheManager callback, ContentHash image, DisplayMetrics metrics) {
		// Wraps a single image into the array form the request takes.
		this(callback, new ContentHash[] { image }, metrics);
	}
}
