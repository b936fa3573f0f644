package com.welrira.opengl;

/**
 * Two values bag.
 * 
 * @param <T> value type
 */
public final class Pair2<T> {
    /**
     * Fields stay mutable and may be null.
     */
    T first;
    T second;
    
    public Pair2() {
        
    }
    
    public Pair2(T first, T second) {
        this.first = first;
        this.second = second;
    }
}
