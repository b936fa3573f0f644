/*
 * Base class for a Parcelable set of pages, with one slot for each identifier in pageList. Slots
 * are filled through setItem and read through getItem under the object lock. Only non-null slots
 * go into a parcel, each written as its index followed by the item, so reading rebuilds the
 * full-size list with the gaps left null.
 */
package com.welrira.ui.activity.menus.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.net.protocol.objects.IdentifierList;
import com.welrira.utils.DataChunkParcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractPageData<T extends Parcelable> implements Parcelable {
	final IdentifierList pageList;
	private final List<T> items;

	AbstractPageData(IdentifierList pageList) {
		this.pageList = pageList;
		// Starts with pageList.size() null slots, so set(index) works for any valid index without
		// growing the list.
		this.items = new ArrayList<>(Collections.<T>nCopies(pageList.size(), null));
	}

	AbstractPageData(Parcel source, Class<T> clazz) {
		// Reads in the order writeToParcel writes: page list, count of filled slots, then pairs of
		// index and item.
		this(IdentifierList.fromStorage((DataChunkParcelable.readFromParcel(source))));
		final int size = source.readInt();
		for (int i = 0; i < size; i++) {
			int index = source.readInt();
			T item = source.readParcelable(clazz.getClassLoader());
			this.items.set(index, item);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(DataChunkParcelable.fromBuilder(this.pageList), flags);
		// The list is copied under the lock, so the count and the written pairs see the same
		// contents.
		final List<T> items = this.snapshot();
		int size = 0;
		for (T item : items) {
			if (item != null) {
				++size;
			}
		}
		dest.writeInt(size);
		int i = 0;
		for (T item : items) {
			if (item != null) {
				dest.writeInt(i);
				dest.writeParcelable(item, flags);
			}
			++i;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private synchronized List<T> snapshot() {
		return new ArrayList<T>(this.items);
	}

	public final synchronized T getItem(int index) {
		return this.items.get(index);
	}

	public final synchronized void setItem(int index, T item) {
		this.items.set(index, item);
	}
}
