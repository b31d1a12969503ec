import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;

/**
 * Inflates a file read through a buffer. The inflater is handed buffer[0, bufferEnd) each time the
 * buffer is refilled.
 */
public class DeflatedStream {

    protected InputStream input;
    protected byte[] buffer;
    protected int bufferEnd;
    protected InflaterSource inflater;

    public DeflatedStream(String fileName, InflaterSource inflater, int bufferSize) throws IOException {
        input = Connector.openInputStream(fileName);
        this.inflater = inflater;
        buffer = new byte[bufferSize];
    }

    /**
     * Returns -1 when the inflater has finished or the input has ended.
     */
    public int read(byte[] bytes, int offset, int length) throws IOException {
        int count;
        while ((count = inflater.inflate(bytes, offset, length)) == 0) {
            if (inflater.finished() || !inflater.needsInput()) {
                return -1;
            }
            bufferEnd = input.read(buffer, 0, buffer.length);
            if (bufferEnd <= 0) {
                return -1;
            }
            inflater.setInput(buffer, 0, bufferEnd);
        }
        return count;
    }

    public void close() throws IOException {
        input.close();
    }
}
