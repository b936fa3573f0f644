package com.pellevio.fpmath;

/**
 * An utility class used during drawing object representing lines. 
 */
public class LineDrawingUtil {
    //table
    private static final int TABLE_SIZE_SHIFT = 6; //we have 2^6 natches
    /**
     * Angles use 2^13 per circle and the table has 2^6 entries, so 7 bits are dropped per index.
     */
    private static final int OFFSETS_SHIFT = 13 - TABLE_SIZE_SHIFT;
    private static final int VALUES_SHIFT = 14; // for table
    private static final int ATAN_SHIFT = 13;
    private static final int ATAN_PARTIAL_SHIFT = 10;
    private static final int TABLE_SIZE = 1<<TABLE_SIZE_SHIFT;
    /**
     * Equals TABLE_SIZE - 1; masking wraps an index into the table, so a full circle maps back to
     * 0.
     */
    private static final int MOD_VALUE = 0x3f;
    
    //calculation
    private static final int OFFSETS_HALF = 1 << (OFFSETS_SHIFT - 1);
    private static final int VALUES_HALF = 1 << (VALUES_SHIFT - 1);
    /**
     * sin and cos are stored scaled by 16384, which still fits a short except exactly at 1.0 and
     * -1.0.
     */
    private static final long VALUES_SCALE = 1 << VALUES_SHIFT;
    
    private static final short[] X_DELTA = new short[TABLE_SIZE];
    private static final short[] Y_DELTA = new short[TABLE_SIZE];
            
    static {
        // Entry k holds the direction k*360/64 degrees, e.g. entry 16 is 90 degrees, where the sin
        // value is 16384.
        for (int offset = 0; offset < TABLE_SIZE; offset++) {
            final double angle = offset * 2 * Math.PI / (TABLE_SIZE);
            X_DELTA[offset] = (short) (Math.sin(angle)*VALUES_SCALE);
            Y_DELTA[offset] = (short) (Math.cos(angle)*VALUES_SCALE);
        }
    }
    
    
    /**
     * Calculates an approximate value for atan2. 
     * 
     * @param  dLatM difference in latitude
     * @param  dLonM difference in longitude
     * @return       an approximate angle, scaled so that a full circle is 8192
     */
    public static int fastAtan2Approx(int dLatM, int dLonM) {
        // Both zero gives no direction, and would also divide by zero below.
        if (dLatM == 0 && dLonM == 0) {
            throw new ArithmeticException();
        }
        
        // Each branch picks the octant so the divisor is the larger magnitude, which keeps the
        // quotient within 0 to 1024. Example: dLatM 1, dLonM 1 gives 1024, which is 45 degrees.
        if (dLonM >= 0) {
            if (dLatM >= 0) {
                int atanPartialShift = 10;

                if (dLonM >= dLatM) {
                    return (dLatM << atanPartialShift) / dLonM;
                } else {
                    return (1 << (ATAN_SHIFT - 2)) - ((dLonM << atanPartialShift) / dLatM);
                }
            } else {
                if (-dLatM < dLonM) {
                    return ((dLatM << ATAN_PARTIAL_SHIFT) / dLonM) + (1 << ATAN_SHIFT);
                } else {
                    return (3 << (ATAN_SHIFT - 2)) - ((dLonM << ATAN_PARTIAL_SHIFT) / dLatM);
                }
            }
        } else {
            if (dLatM > 0) {
                if (-dLonM < dLatM) {
                    return (1 << (ATAN_SHIFT - 2)) - ((dLonM << ATAN_PARTIAL_SHIFT) / dLatM);
                } else {
                    return (1 << (ATAN_SHIFT - 1)) + ((dLatM << ATAN_PARTIAL_SHIFT) / dLonM);
                }
            } else {
                if (dLonM < dLatM) {
                    return (1 << (ATAN_SHIFT - 1)) + ((dLatM << ATAN_PARTIAL_SHIFT) / dLonM);
                } else {
                    return (3 << (ATAN_SHIFT - 2)) - ((dLonM << ATAN_PARTIAL_SHIFT) / dLatM);
                }
            }
        }
    }
    
    /**
     * Calculates an offset in our queue based on supplied dLatM and dLonM.
     * 
     * @param  dLatM a value of latitude
     * @param  dLonM a value of longitude
     * @return       an index into the delta tables
     */
    public static int calculateOffset(int dLatM, int dLonM) {
        // Arguments are passed swapped to fastAtan2Approx. Adding half a step (64) rounds to the
        // nearest of 64 sectors, e.g. 1024 gives (1024+64)>>7 = 8.
        return ( ( fastAtan2Approx(dLonM, dLatM) + (OFFSETS_HALF) ) >> (OFFSETS_SHIFT) ) & MOD_VALUE;
    }
    
    /**
     * Calculates an offset in our queue based on a supplied fastAtan2Approx value.
     * 
     * @param  val   an output of fastAtan2Approx
     * @return       an index into the delta tables
     */
    public static int calculateOffset(int val) {
        // Shift binds before &, so this matches the two-argument form.
        return (val + (OFFSETS_HALF) ) >> (OFFSETS_SHIFT) & MOD_VALUE;
    }
    
    /**
     * Gets a delta for x.
     * 
     * @param  offset offset at our dxdy matrices
     * @return        the delta value for x
     */
    public static int getDeltaX(int offset, int smallerSide) {
        // The product stays in int range for smallerSide below about 131000. Adding half before
        // the shift rounds to nearest.
        return (smallerSide * X_DELTA[offset] + VALUES_HALF) >> VALUES_SHIFT;
    }
    
    /**
     * Gets a delta for y.
     * 
     * @param  offset offset at our dxdy matrices
     * @return        the delta value for y
     */
    public static int getDeltaY(int offset, int smallerSide) {
        return (smallerSide * Y_DELTA[offset] + VALUES_HALF) >> VALUES_SHIFT;
    }

    /**
     * Calculates an angle in degree for screen orientatino.
     * @param  fastAtan2 output from fastAtan2Approx
     * @return       angle in degree
     */
    public static int fastAtan2ToDegree(int fastAtan2) {

    	// Accepts 0 to 8192 inclusive, so 8192 maps to 360. Integer division truncates: 1024 gives
    	// 45.
    	if (( fastAtan2 < 0 )||( fastAtan2 > (1 << ATAN_SHIFT) )) {
    		throw new IllegalArgumentException( "Atan2 is out of range" );
    	}
    		return (fastAtan2 * 360 ) / (1 << ATAN_SHIFT);	
    }

}
