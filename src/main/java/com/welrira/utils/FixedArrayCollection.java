/*
 * Presents a fixed array of PropertyBagProvider items as a read-only Collection. Size, iteration,
 * equality, hashing and toString all work directly on the array, every mutating method throws
 * UnsupportedOperationException, and subclasses write the items into a PropertyBag through
 * writeItems.
 */
package com.welrira.utils;

import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.PropertyBag.PropertyBagProvider;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

@SuppressWarnings("OverlyStrongTypeCast")
public abstract class FixedArrayCollection<T extends PropertyBagProvider> extends AbstractCollection<T> implements PropertyBagProvider
{
	public final T[] items;

	/**
	 * Any null element throws NullPointerException, as does a null array; the array is kept as
	 * passed, not copied, so later writes to it or to the public items field skip this check.
	 */
	public FixedArrayCollection(T[] items)
	{
        for (T item : items)
        {
			if (item == null)
			{
				throw new NullPointerException();
			}
		}
        this.items = items;
	}

	@Override
	public final int size()
	{
		return this.items.length;
	}

	/**
	 * Stores all items under key in the given bag and returns that same bag for chaining.
	 */
	protected final PropertyBag writeItems(PropertyBag bag, String key)
	{
		bag.putBags(key, this.items);
		return bag;
	}

	@Override
	public final Iterator<T> iterator()
	{
		return new Iterator<T>()
		{
			// Position of the next element; next advances it, and remove is unsupported.
			private int index = 0;
			@Override
			public final T next()
			{
				if (!hasNext()) throw new NoSuchElementException();
				return items[index++];
			}

			@Override
			public final boolean hasNext()
			{
				return index < items.length;
			}

			@Override
			public final void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(this.items);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// Requires the exact same runtime class, so two different subclasses holding equal arrays
		// are not equal.
		if (obj == null || getClass() != obj.getClass())
			return false;
		FixedArrayCollection<?> other = (FixedArrayCollection<?>) obj;
		return Arrays.equals(items, other.items);
	}

	@Override
	public String toString()
	{
		return Arrays.toString(this.items);
	}

	/**
	 * Tests items in array order and returns the first match, or null when none matches, including
	 * for an empty array.
	 */
	public final T find(Matcher<T> matcher)
	{
        for (T item : this.items)
            if (matcher.test(item))
                return item;
		return null;
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public interface Matcher<T>
	{
		boolean test(T item);
	}

	@Override
	@Deprecated
	public final boolean remove(Object o)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Unlike the other mutators this one is not final, so a subclass may override it.
	 */
	@Override
	@Deprecated
	public boolean add(T object)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public final boolean addAll(Collection<? extends T> collection)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public final boolean removeAll(Collection<?> collection)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public final boolean retainAll(Collection<?> objects)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public final void clear()
	{
		throw new UnsupportedOperationException();
	}
}
