/*
 * Requests place details through BaseRequester and makes sure each place's image reaches the media
 * cache. Each request state keeps the latest PlaceInfoEntry, and a finished PlaceDetailsJob
 * replaces it. The entry's image reference then starts an ImageDownloadJob unless one for that
 * image id is already pending. getLocalUri() returns a file Uri when the cache index names an
 * existing file; otherwise it queues a download and returns null.
 */
package com.welrira.services.core;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ImageDownloadJob;
import com.welrira.jobs.PlaceDetailsJob;
import com.welrira.net.protocol.errors.PlaceDetailsResponse;
import com.welrira.net.protocol.objects.HashedObject;
import com.welrira.net.protocol.objects.ContentHash;
import com.welrira.net.protocol.objects.PlaceDescriptor;
import com.welrira.net.protocol.objects.PlaceInfo;
import com.welrira.net.protocol.objects.PlaceInfoEntry;
import com.welrira.services.mediacache.MediaCacheManager;
import com.welrira.ui.utils.jobdialogs.JobExecutor;
import com.welrira.ui.utils.jobdialogs.SimpleJobListener;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class ImageCacheLoader extends BaseRequester<PlaceInfo, PlaceDescriptor, PlaceDetailsResponse, PlaceDetailsJob> {
	final MediaCacheManager cache;
	/**
	 * Image ids with a download job in flight; an id is added when the executor accepts the job
	 * and removed in the job listener's onDone, so repeated requests for that id queue no second
	 * job meanwhile.
	 */
	final Set<Long> pending;

	public ImageCacheLoader(final Context context, final JobExecutor dispatcher, final MediaCacheManager cache) {
		super(context, dispatcher, 64);
		this.cache = cache;
		this.pending = new HashSet();
	}

	@NonNull
	static ContentHash copyWithoutData(final ContentHash imageRef) {
		// Keeps the id and revision but an empty data array, for queuing a download when the cache
		// index has no hash for the id.
		return new ContentHash(imageRef.id, imageRef.revision, new byte[0]);
	}

	@Override
	protected final RequestState createState() {
		return new RequestState() {
            private PlaceInfoEntry entry;

			@Override
            protected final PlaceDetailsJob createJob(Object request) {
                // The job carries the hash of the entry this state currently holds.
                return new PlaceDetailsJob((PlaceDescriptor) request, HashedObject.hashOf(entry));
			}

			@Override
			protected final PlaceInfo getResult() {
				return this.readInfo();
			}

            @Override
            protected final PlaceInfo processResult(CancelableJob job, Object response) {
				PlaceDetailsResponse request = (PlaceDetailsResponse) response;
				PlaceInfoEntry newEntry = request.getDetails();
				// A response without details keeps the earlier entry, so the known info is not
				// lost.
				if (newEntry != null) {
					this.entry = newEntry;
				}
				final PlaceInfo info = this.readInfo();
				final ContentHash imageRef = info.imageRef;
				if (imageRef != null) {
					final ContentHash image = ImageCacheLoader.this.cache.index.getHash(imageRef.id);
					// A cached ContentHash is preferred over the response's one; without one, a
					// data-less copy is queued instead.
					ImageCacheLoader.this.requestDownload(image == null ? ImageCacheLoader.copyWithoutData(imageRef) : image);
				}
				 return info;
			 }

            private PlaceInfo readInfo() {
                return (PlaceInfo) HashedObject.objectOf(entry);
            }
		 };
	 }

	final void requestDownload(final ContentHash ref) {
		final Long id = ref.id;
		if (!this.pending.contains(id)) {
			final SimpleJobListener<Void, CancelableJob<Void>> cleanup = new SimpleJobListener<Void, CancelableJob<Void>>() {
                @Override
                public final void onDone() {
                    ImageCacheLoader.this.pending.remove(id);
                }
            };
            if (this.jobExecutor.execute(cleanup, new ImageDownloadJob(this.cache, ref,
					this.context.getResources().getDisplayMetrics()))) {
                // The id is recorded only when execute() accepts the job, so a refused job does
                // not block later requests for the same image.
                this.pending.add(id);
            }
		}
	}

	public final Uri getLocalUri(final ContentHash ref) {
		final String fileName = this.cache.index.getFileName(ref.id);
		final File file = fileName != null ? new File(this.cache.cacheDir, fileName) : null;
        // A missing index entry and a file deleted from disk both fall through to queuing a
        // download.
        if (file != null && file.exists()) {
            return Uri.fromFile(file);
        }
		this.requestDownload(copyWithoutData(ref));
        return null;
	}
}
