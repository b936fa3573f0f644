/*
 * Holds two lane-arrow direction bit sets, one for allowed moves and one for suggested moves,
 * built from the power-of-two flags in Order. Both are fixed at construction, a null argument
 * becomes NONE, and toString prints each set in binary so the set bits show which flags are
 * present.
 */
package com.pellevio.datamodel.j2me.assistant;

public class Arrow {
    
    /**
     * Each flag has its own bit, so several can be ORed into one short; NONE sets no bit at all.
     */
    public interface Order {
        public static final short NONE = 0;
        
        public static final short STRAIGHT = 1;
        public static final short MERGE_RIGHT = 2;
        public static final short RIGHT = 4;
        public static final short SHARP_RIGHT = 8;
        public static final short BACK_LEFT = 16;
        public static final short SHARP_LEFT = 32;
        public static final short LEFT = 64;
        public static final short MERGE_LEFT = 128;
        public static final short BACK_RIGHT = 0x100;
        public static final short SLIGHT_RIGHT = 0x200;
        public static final short SLIGHT_LEFT = 0x400;
    }
    
    private final short allowed;
    private final short suggested;
    
    public Arrow(Short allowed, Short suggested) {
        this.allowed = allowed == null ? Order.NONE : allowed.shortValue();
        this.suggested = suggested == null ? Order.NONE : suggested.shortValue();
    }
    
    public short getAllowed() {
        return allowed;
    }
    
    public short getSuggested() {
        return suggested;
    }
    
    @Override
    public String toString() {
        return "Arrow [allowed=" + Integer.toBinaryString(getAllowed()) + "; suggested=" + Integer.toBinaryString(getSuggested()) + "]";
    }
    
    

}
