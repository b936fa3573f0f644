/*
 * A LinkedList whose insertions are followed by trimToLimit, which removes from the head until
 * size is at most limit, so appends at the tail drop the oldest elements.
 */
package com.welrira.utils;

import java.util.Collection;
import java.util.LinkedList;

public class LimitedList<E> extends LinkedList<E> {

	private static final long serialVersionUID = -116664547578828947L;
	private final int limit;

	/**
	 * 
	 * @param limit
	 * max number of elements kept in the queue
	 */
	public LimitedList(int limit){
		if(limit < 0){
			throw new IllegalArgumentException("Limit shoutd be non negative.");
		}
		this.limit = limit;
	}

	@Override
	public boolean add(E object) {
		// With limit 2, adding c to [a, b] gives [a, b, c], trimmed to [b, c]; true is returned
		// even when the new element itself was trimmed away.
		boolean result = super.add(object);
		trimToLimit();
		return result;
	}

	@Override
	public void addLast(E object) {
		super.addLast(object);
		trimToLimit();
	}

	@Override
	public void add(int location, E object) {
		// Trimming always takes the head, so inserting at 0 into a full list removes the new
		// element: limit 2, add(0, c) on [a, b] leaves [a, b].
		super.add(location, object);
		trimToLimit();
	}

	@Override
	public void addFirst(E object) {
		// Removing the old head before inserting keeps the new element: limit 2, addFirst(c) on
		// [a, b] gives [c, b].
		if(super.size() == limit){
			super.remove();
		}
		if(super.size() == limit){
			super.remove();
		}
		super.addFirst(object);
		trimToLimit();
	}

	public void push(E object){
		if(super.size() == limit){
			super.remove();
		}
		super.push(object);
		trimToLimit();
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean result = super.addAll(collection);
		trimToLimit();
		return result;
	}

	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		boolean result = super.addAll(location, collection);
		trimToLimit();
		return result;
	}

	private void trimToLimit(){
		while(super.size() > limit){
			super.remove();
		}
	}

}
