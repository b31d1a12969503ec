import java.util.zip.CRC32;

/**
 * CRC-32 of the bytes given since the last reset.
 */
public final class CrcChecker {

    private final CRC32 crc = new CRC32();

    public void update(byte[] bytes, int offset, int length) {
        crc.update(bytes, offset, length);
    }

    public long value() {
        return crc.getValue();
    }

    public void reset() {
        crc.reset();
    }
}
