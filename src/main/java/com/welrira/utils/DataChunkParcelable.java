/*
 * Carries a PropertyBag across Android Parcels. writeToParcel writes the compression level and
 * then the bag's bytes, deflated only when the level is not NO_COMPRESSION; the Parcel constructor
 * reads both back in the same order and inflates to match. Instances made by fromBuilder use
 * NO_COMPRESSION, so their bytes come from MapWriter; the deflate path is taken only for a level
 * that arrived in an incoming parcel.
 */
package com.welrira.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.welrira.model.storage.BagHolder;
import com.welrira.model.storage.MapWriter;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;
import com.welrira.model.storage.StorageReader;
import com.welrira.model.storage.StorageWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class DataChunkParcelable implements Parcelable, BagHolder
{
	private static final String TAG = DataChunkParcelable.class.getSimpleName();
	
	/**
	 * Android looks up this public static field by name to rebuild instances from a Parcel and to
	 * allocate typed arrays of them.
	 */
	public static final Parcelable.Creator<DataChunkParcelable> CREATOR = new Parcelable.Creator<DataChunkParcelable>()
	{
		public final DataChunkParcelable createFromParcel(Parcel in)
		{
			return new DataChunkParcelable(in);
		}

		public final DataChunkParcelable[] newArray(int size)
		{
			return new DataChunkParcelable[size];
		}
	};

	/**
	 * Written first and read first; any value other than NO_COMPRESSION means the byte array that
	 * follows is deflated.
	 */
	private final int compressionLevel;
	public final PropertyBag chunk;

	/**
	 * A null builder yields null rather than an exception.
	 */
	public static DataChunkParcelable fromBuilder(PropertyBagProvider builder)
	{
		return builder != null ? new DataChunkParcelable(builder) : null;
	}

	private DataChunkParcelable(PropertyBagProvider builder)
	{
		this.compressionLevel = Deflater.NO_COMPRESSION;
		this.chunk = builder.toBag();
	}

	private DataChunkParcelable(Parcel in)
	{
		// Read order must mirror writeToParcel: the int level first, then one byte array.
		this.compressionLevel = in.readInt();

		InputStream is = new ByteArrayInputStream(in.createByteArray());
		if (this.compressionLevel != Deflater.NO_COMPRESSION)
		{
			is = new InflaterInputStream(is);
		}
		this.chunk = readChunk(new StorageReader(is, StringInterner.getInstance()));
	}

	/**
	 * An IOException while reading gives an empty PropertyBag instead of failing, so unreadable
	 * bytes arrive as an empty chunk.
	 */
	private static PropertyBag readChunk(StorageReader reader)
	{
		PropertyBag result;
		try
		{
			result = reader.read();
		}
		catch (IOException e)
		{
			result = new PropertyBag();
		}
		return result;
	}

	@Override
	public int describeContents()
	{
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.compressionLevel);

		byte[] chunkData;
		if (this.compressionLevel != Deflater.NO_COMPRESSION)
		{
			chunkData = compress(this.chunk, this.compressionLevel);
		}
		else
		{
			chunkData = new MapWriter(this.chunk).data;
		}
		dest.writeByteArray(chunkData);
	}

	/**
	 * IOException is wrapped in RuntimeException because writeToParcel cannot throw checked
	 * exceptions.
	 */
	private static byte[] compress(PropertyBag chunk, int compressionLevel)
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream os = new DeflaterOutputStream(baos, new Deflater(compressionLevel));
		try
		{
			new StorageWriter(os).write(chunk);
			// finish writes the remaining deflated data; without it toByteArray would miss the end
			// of the stream.
			os.finish();
			os.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		return baos.toByteArray();
	}

	@Override
	public final PropertyBag getBag()
	{
		return this.chunk;
	}

	public static DataChunkParcelable readFromIntent(Intent intent, String key)
	{
		DataChunkParcelable result = intent.getParcelableExtra(key);
		return result;
	}

	public static DataChunkParcelable readFromBundle(Bundle bundle, String key)
	{
		DataChunkParcelable result = bundle.getParcelable(key);
		return result;
	}

	public static DataChunkParcelable readFromParcel(Parcel in)
	{
		// Passes this class's loader so unparcelling can resolve DataChunkParcelable and its
		// CREATOR.
		DataChunkParcelable result = in.readParcelable(DataChunkParcelable.class.getClassLoader());
		return result;
	}
}
