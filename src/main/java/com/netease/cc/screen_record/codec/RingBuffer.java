package com.netease.cc.screen_record.codec;

/**
 * Byte ring buffer of fixed capacity. Not thread-safe: GameVoiceBuffer locks around it.
 */
public class RingBuffer {
    private final byte[] mBuffer;
    private int mReadPos = 0;
    private int mSize = 0;

    public RingBuffer(int capacity) {
        mBuffer = new byte[capacity];
    }

    public int CanReadSize() {
        return mSize;
    }

    /**
     * Writes all size bytes, or nothing and returns false when they don't fit.
     */
    public boolean WriteBuffer(byte[] data, int size) {
        if (size < 0 || size > data.length || size > mBuffer.length - mSize) {
            return false;
        }
        // Writing goes right after the last buffered byte and wraps. For example, capacity 8, read
        // position 6 and size 1 give write position 7.
        int writePos = (mReadPos + mSize) % mBuffer.length;
        // The bytes that don't fit before the end go to the start. size - first is 0 when nothing
        // wraps, so the second copy then moves nothing.
        int first = Math.min(size, mBuffer.length - writePos);
        System.arraycopy(data, 0, mBuffer, writePos, first);
        System.arraycopy(data, first, mBuffer, 0, size - first);
        mSize += size;
        return true;
    }

    /**
     * Copies up to out.length buffered bytes into out and returns how many; with consume they
     * leave the buffer, otherwise they stay to be read again.
     */
    public int ReadBuffer(byte[] out, boolean consume) {
        int size = Math.min(out.length, mSize);
        int first = Math.min(size, mBuffer.length - mReadPos);
        System.arraycopy(mBuffer, mReadPos, out, 0, first);
        System.arraycopy(mBuffer, 0, out, first, size - first);
        if (consume) {
            // The read position wraps like the write position. Reading everything leaves it where
            // it stopped, not at 0.
            mReadPos = (mReadPos + size) % mBuffer.length;
            mSize -= size;
        }
        return size;
    }

    public void clear() {
        mReadPos = 0;
        mSize = 0;
    }
}
