/**
 * One entry of a ZIP local header. Sizes and CRC that the header leaves to the data descriptor
 * stay -1 until it is read.
 */
public final class ZipEntry {

    public String name;
    public int size = -1;
    public int compressedSize = -1;
    public int crc = -1;
    public int time;
    public short method;
    public int flags;
    public byte[] extra;

    public ZipEntry(String name) {
        this.name = name;
    }

    /**
     * Names are UTF-8 when flag bit 11 is set, and in practice ASCII otherwise.
     */
    public void setNameBytes(byte[] bytes) {
        try {
            name = new String(bytes, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            name = new String(bytes);
        }
    }

    public void setExtraBytes(byte[] bytes) {
        extra = bytes;
    }
}
