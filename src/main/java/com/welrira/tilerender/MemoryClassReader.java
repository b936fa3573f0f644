/*
 * Returns a 32nd of the app's memory class in bytes. The class is read from
 * ActivityManager.getMemoryClass by reflection, and 16 is used when that call fails.
 */
package com.welrira.tilerender;

import android.app.ActivityManager;
import android.content.Context;

import com.welrira.j.contracts.IntSupplier;

import javax.inject.Inject;

public final class MemoryClassReader implements IntSupplier
{
	private Context context;
	
	@Inject
	public MemoryClassReader(Context context)
	{
		this.context = context;
	}

	@Override
	public final int getCount()
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
		// With the default 16, the result is 16 * 1048576 / 32 = 524288 bytes.
		int memoryClass = 16;

		try
		{
			memoryClass = (Integer) activityManager.getClass().getMethod("getMemoryClass").invoke(activityManager);
		}
		catch (Exception e)
		{
			// keep the default memory class
		}

		// a 32nd of the memory class, in bytes
		return memoryClass * 1048576 / 32;
	}
}
