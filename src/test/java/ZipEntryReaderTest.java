/*
 * Tests ZipEntryReader on two archives that hold the same a.txt and b.txt. One comes from the zip
 * tool, with sizes in its local headers. The other is built by Emulator.jar, with sizes in data
 * descriptors. Emulator.put serves bytes at a URL the reader opens. The tests cover listing
 * entries, reading uncompressed bytes entry by entry, copying raw compressed bytes, a CRC
 * mismatch, missing or cut archives, and opening an archive from the user interface.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipOutputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class ZipEntryReaderTest {

    /**
     * Thirty copies of the same line deflate well (to 21 bytes in the zip-tool archive), while B
     * stays a single short line.
     */
    private static final byte[] A = repeat("deflated line\n", 30);
    private static final byte[] B = repeat("stored line\n", 1);

    /** Made by the zip tool: sizes in the local headers, a.txt deflated and b.txt stored. */
    private static byte[] zipTool;
    private static String zipToolUrl;
    /** Made by ZipOutputStream, as the jar tool makes it: sizes in data descriptors. */
    private static String jdkUrl;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        InputStream in = ZipEntryReaderTest.class.getResourceAsStream("/zip-tool.zip");
        // The raw archive is kept so that later tests can copy bytes out of it, or damage it, at
        // known offsets.
        zipTool = new byte[in.available()];
        in.read(zipTool);
        in.close();
        zipToolUrl = Emulator.put("zip-tool.zip", zipTool);
        jdkUrl = Emulator.put("jdk.jar", Emulator.jar(new String[] {"a.txt", "b.txt"}, new byte[][] {A, B}));
    }

    private static byte[] repeat(String line, int times) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < times; i++) {
            text.append(line);
        }
        return text.toString().getBytes();
    }

    @Test
    public void readEntriesListsEveryEntry() throws Exception {
        EntryInfo[] entries = ZipEntryReader.readEntries(zipToolUrl);
        assertEquals(2, entries.length);
        assertEquals("a.txt", entries[0].name);
        assertEquals(A.length, entries[0].size);
        // The 21 bytes here match the 21 copied in readEntryBytesGivesCompressedBytes; for the
        // stored b.txt the compressed size equals its length.
        assertEquals(21, entries[0].compressedSize);
        assertEquals("b.txt", entries[1].name);
        assertEquals(B.length, entries[1].compressedSize);
    }

    @Test
    public void readAllBytesGivesEachEntry() throws Exception {
        String[] urls = {zipToolUrl, jdkUrl};
        for (int i = 0; i < urls.length; i++) {
            // Both archives must give the same entries and bytes, and nextEntry returns null after
            // the last entry.
            ZipEntryReader reader = new ZipEntryReader(urls[i]);
            assertEquals("a.txt", reader.nextEntry().name);
            assertArrayEquals(A, reader.readAllBytes());
            assertEquals("b.txt", reader.nextEntry().name);
            assertArrayEquals(B, reader.readAllBytes());
            assertEquals(null, reader.nextEntry());
        }

        // A stored a.txt sized so that b.txt's header ends where the first 50 KB read ends.
        byte[] a = new byte[50 * 1024 - 2 * (30 + 5)];
        // Worked out: 50 * 1024 - 70 = 51130 bytes of data, plus 35 bytes of a.txt's header and
        // name, plus 35 for b.txt's, makes 51200.
        CRC32 crc = new CRC32();
        crc.update(a);
        java.util.zip.ZipEntry stored = new java.util.zip.ZipEntry("a.txt");
        stored.setMethod(ZipOutputStream.STORED);
        stored.setSize(a.length);
        stored.setCrc(crc.getValue());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(stored);
        zip.write(a);
        // b.txt keeps the default method, so its sizes follow its data in a descriptor.
        zip.putNextEntry(new java.util.zip.ZipEntry("b.txt"));
        zip.write(B);
        zip.close();
        ZipEntryReader reader = new ZipEntryReader(Emulator.put("boundary.jar", bytes.toByteArray()));
        // a.txt is skipped without being read, so the reader must step over its 51130 bytes
        // itself.
        reader.nextEntry();
        assertEquals("b.txt", reader.nextEntry().name);
        assertArrayEquals(B, reader.readAllBytes());
        assertEquals(null, reader.nextEntry());
    }

    @Test
    public void readEntryBytesGivesCompressedBytes() throws Exception {
        ZipEntryReader reader = new ZipEntryReader(zipToolUrl);
        reader.nextEntry();
        byte[] stored = new byte[21];
        // The data follow the 30-byte header and the 5-byte name.
        System.arraycopy(zipTool, 35, stored, 0, stored.length);
        assertArrayEquals(stored, reader.readEntryBytes());
        assertEquals("b.txt", reader.nextEntry().name);
        reader.close();

        // With a data descriptor the compressed size is not known, and nothing is copied.
        reader = new ZipEntryReader(jdkUrl);
        reader.nextEntry();
        // The result is an empty array, not an exception.
        assertEquals(0, reader.readEntryBytes().length);
        reader.close();
    }

    @Test
    public void changedByteFailsCrc() throws Exception {
        byte[] damaged = (byte[]) zipTool.clone();
        // b.txt's data: after a.txt (35 + 21 bytes), its 30-byte header and 5-byte name.
        damaged[56 + 35] ^= 1;
        ZipEntryReader reader = new ZipEntryReader(Emulator.put("damaged.zip", damaged));
        reader.nextEntry();
        reader.nextEntry();
        // A CRC mismatch gives an empty array instead of throwing.
        assertEquals(0, reader.readAllBytes().length);
        reader.close();
    }

    /**
     * The timeout makes a reader that keeps waiting on the cut archive fail rather than hang.
     */
    @Test(timeout = 10000)
    public void unreadableArchiveIsIOException() throws Exception {
        // 32 bytes are the 30-byte header plus 2 of the 5 name bytes.
        byte[] cut = new byte[32];
        // The archive ends inside a.txt's name, after the 30-byte header.
        System.arraycopy(zipTool, 0, cut, 0, cut.length);
        // One URL names no file and the other serves the cut bytes, and both must end in
        // IOException.
        String[] urls = {"file:///c/missing.jar", Emulator.put("cut.zip", cut)};
        for (int i = 0; i < urls.length; i++) {
            try {
                ZipEntryReader.readEntries(urls[i]);
                fail();
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void openShowsEntriesOrAlert() throws Exception {
        // Through readEntries, on the archive whose sizes are in data descriptors.
        Emulator.open(jdkUrl);
        // The list has one row per entry, each beginning with the entry name and a space.
        List list = (List) Emulator.current();
        assertEquals(2, list.size());
        assertTrue(list.getString(0).startsWith("a.txt "));
        // Loading and showing the list each add a log line, in that order.
        assertTrue(StatusLog.log.toString().endsWith("Загрузка списка файлов\nСписок файлов\n"));
        Emulator.press("Назад");
        assertSame(MT.mainScreen, Emulator.current());

        Emulator.open("file:///");
        // The root URL is not an archive, so an Alert with text is shown, and "OK" leads back to
        // the main screen.
        assertTrue(((Alert) Emulator.current()).getString().length() > 0);
        Emulator.press("OK");
        assertSame(MT.mainScreen, Emulator.current());
    }
}
