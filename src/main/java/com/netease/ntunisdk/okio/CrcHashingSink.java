/*
 * Passes every byte written through a CRC32 checksum and then forwards the buffer downstream.
 * hash() returns the running value over all bytes written so far, and hexHash() formats that value
 * in hex without leading zeros.
 */
package com.netease.ntunisdk.okio;

import java.io.IOException;
import java.util.zip.CRC32;

public class CrcHashingSink extends ForwardingSink {
    private final CRC32 impl;

    public CrcHashingSink(Sink sink) {
        super(sink);
        impl = new CRC32();
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        Util.checkOffsetAndCount(source.size, 0, byteCount);

        Segment head = source.head;

        // Walks the segments from the buffer head and hashes exactly byteCount bytes, even when
        // that ends partway through a segment.
        for (long bytesHashed = 0; bytesHashed < byteCount; ) {
            int segmentBytesToHash = (int) Math.min(byteCount - bytesHashed, head.limit - head.pos);
            if (impl != null) {
                impl.update(head.data, head.pos, segmentBytesToHash);
            }
            bytesHashed += segmentBytesToHash;
            head = head.next;
        }
        // Hashing has to come first, because the delegate's write removes these bytes from source.
        super.write(source, byteCount);
    }

    public long hash() {
        if (impl == null) {
            return 0;
        }
        return impl.getValue();
    }

    public String hexHash() {
        return Long.toHexString(hash());
    }
}
