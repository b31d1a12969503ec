/**
 * What readEntries gives for each entry of an archive.
 */
public final class EntryInfo {

    public String name;
    public int size;
    public int compressedSize;

    public EntryInfo(String name, int size, int compressedSize) {
        this.name = name;
        this.size = size;
        this.compressedSize = compressedSize;
    }
}
