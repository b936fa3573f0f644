/*
 * Append-only list of ints kept in fixed-size chunks of 16. Growing adds one new chunk and copies
 * only the outer array of chunk references, never the stored values; toArray flattens the chunks
 * into one array.
 */
package com.welrira.util;

public final class IntChunkList {

    private final int chunkBits;
    private final int chunkSize;
    private final int chunkMask;
    private int size = 0;
    private int[][] chunks;

    public IntChunkList() {
        // Math.max(4, 0) is 4, so chunks hold 16 values and the mask is 15.
        this.chunkBits = Math.max(4, 0);
        this.chunkSize = 1 << chunkBits;
        this.chunkMask = chunkSize - 1;
        this.chunks = EMPTY;
    }

    private static final int[][] EMPTY = new int[0][];

    /**
     * Index 16, the 17th value, masks to 0, so a new chunk is added and the value goes to chunk 1,
     * slot 0. The outer array grows by one reference per chunk.
     */
    public final void add(int v) {
        int index = size++;
        int maskedIndex = index & chunkMask;
        if (maskedIndex == 0) {
            final int[][] t = new int[chunks.length + 1][];
            System.arraycopy(chunks, 0, t, 0, chunks.length);
            t[chunks.length] = new int[chunkSize];
            chunks = t;
        }
        int chunkIndex = index >> chunkBits;
        chunks[chunkIndex][maskedIndex] = v;
    }

    public final int[] toArray() {
        int[] r = new int[size];
        // For size 35 there are 2 full chunks (32 values) and 3 more in chunk 2.
        int complete = size >> chunkBits;
        int rest = size & chunkMask;
        int ai = 0;
        for (int ci = 0; ci < complete; ++ci) {
            System.arraycopy(chunks[ci], 0, r, ai, chunkSize);
            ai += chunkSize;
        }
        if (rest > 0) {
            System.arraycopy(chunks[complete], 0, r, ai, rest);
        }
        return r;
    }

}
