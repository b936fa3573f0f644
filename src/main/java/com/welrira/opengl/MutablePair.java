/*
 * Holds two values of one type in package-visible fields that code reads and overwrites directly.
 */
package com.welrira.opengl;

/**
 * Two values bag.
 * 
 * @param <T> value type
 */
public final class MutablePair<T> {
    /**
     * Fields stay mutable and may be null.
     */
    T first;
    T second;
    
    public MutablePair() {
        
    }
    
    public MutablePair(T first, T second) {
        this.first = first;
        this.second = second;
    }
}
