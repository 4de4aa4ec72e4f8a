package app.stream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.mail.internet.SharedInputStream;

public class SliceableByteStream extends ByteArrayInputStream
        implements SharedInputStream {
    /**
     * Index in buf where this stream's first byte sits; positions and slice bounds are relative to
     * it.
     */
    protected int offset;
    /**
     * Creates a <code>ByteArrayInputStream</code>
     * so that it  uses <code>buf</code> as its
     * buffer array.
     * The initial value of <code>pos</code>
     * is <code>0</code> and the initial value
     * of  <code>count</code> is the length of
     * <code>buf</code>.
     *
     * @param buf the input buffer.
     */
    public SliceableByteStream(byte[] buf) {
        super(buf);
        // A whole-buffer stream starts at index 0, so its positions equal buffer indices.
        offset = 0;
    }

    /**
     * Bounds are relative to this stream's start: with offset 10 and count 50, newStream(5, -1) gives
     * length 40 - 5 = 35, starting at buf index 15 and ending at 50.
     */
    @Override
    public InputStream newStream(final long start, final long end) {
        // Check start
        if (start < 0) {
            throw new IllegalArgumentException("start < 0");
        }

        // Compute length; end == -1 means up to the end of the buffer
        final long len =
                (end == -1 ? this.count - this.offset : end) - start;

        return new SliceableByteStream(this.buf, this.offset + (int) start, (int) len);
    }

    @Override
    public long getPosition() {
        // Reported relative to this stream's start, not to the shared buffer.
        return this.pos - this.offset;
    }
    /**
     * Creates <code>ByteArrayInputStream</code>
     * that uses <code>buf</code> as its
     * buffer array. The initial value of <code>pos</code>
     * is <code>offset</code> and the initial value
     * of <code>count</code> is the minimum of <code>offset+length</code>
     * and <code>buf.length</code>.
     * The buffer array is not copied. The buffer's mark is
     * set to the specified offset.
     *
     * @param buf    the input buffer.
     * @param offset the offset in the buffer of the first byte to read.
     * @param length the maximum number of bytes to read from the buffer.
     */
    public SliceableByteStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
        // Kept so getPosition and slice can translate between stream-relative and buffer indices.
        this.offset = offset;
    }
}
