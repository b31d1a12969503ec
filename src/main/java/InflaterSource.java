/*
 * Wraps a java.util.zip.Inflater so that callers such as DeflatedStream see only IOException and
 * int counts.
 */
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Raw deflate (nowrap) or zlib data, inflated by java.util.zip.Inflater.
 */
public final class InflaterSource {

    private final Inflater inflater;

    public InflaterSource(boolean nowrap) {
        inflater = new Inflater(nowrap);
    }

    public void setInput(byte[] bytes, int offset, int length) {
        inflater.setInput(bytes, offset, length);
    }

    public int inflate(byte[] bytes, int offset, int length) throws IOException {
        try {
            return inflater.inflate(bytes, offset, length);
        } catch (DataFormatException e) {
            // DataFormatException becomes IOException with the same message, so corrupt data fails
            // like a read error.
            throw new IOException(e.getMessage());
        }
    }

    public boolean needsInput() {
        return inflater.needsInput();
    }

    public boolean finished() {
        return inflater.finished();
    }

    /**
     * Input bytes not yet used, at the end of the last input given.
     */
    public int remaining() {
        return inflater.getRemaining();
    }

    public int bytesRead() {
        // The long counts are cast to int, so they wrap past Integer.MAX_VALUE bytes.
        return (int) inflater.getBytesRead();
    }

    public int bytesWritten() {
        return (int) inflater.getBytesWritten();
    }

    public void reset() {
        inflater.reset();
    }
}
