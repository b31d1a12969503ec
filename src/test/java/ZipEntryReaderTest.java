import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class ZipEntryReaderTest {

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
        assertEquals(21, entries[0].compressedSize);
        assertEquals("b.txt", entries[1].name);
        assertEquals(B.length, entries[1].compressedSize);
    }

    @Test
    public void readAllBytesGivesEachEntry() throws Exception {
        String[] urls = {zipToolUrl, jdkUrl};
        for (int i = 0; i < urls.length; i++) {
            ZipEntryReader reader = new ZipEntryReader(urls[i]);
            assertEquals("a.txt", reader.nextEntry().name);
            assertArrayEquals(A, reader.readAllBytes());
            assertEquals("b.txt", reader.nextEntry().name);
            assertArrayEquals(B, reader.readAllBytes());
            assertEquals(null, reader.nextEntry());
        }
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
    }

    @Test
    public void changedByteFailsCrc() throws Exception {
        byte[] damaged = (byte[]) zipTool.clone();
        // b.txt's data: after a.txt (35 + 21 bytes), its 30-byte header and 5-byte name.
        damaged[56 + 35] ^= 1;
        ZipEntryReader reader = new ZipEntryReader(Emulator.put("damaged.zip", damaged));
        reader.nextEntry();
        reader.nextEntry();
        assertEquals(0, reader.readAllBytes().length);
        reader.close();
    }

    @Test
    public void unopenableUrlIsIOException() {
        try {
            ZipEntryReader.readEntries("file:///c/missing.jar");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void openShowsEntriesOrAlert() throws Exception {
        // Through readEntries, on the archive whose sizes are in data descriptors.
        Emulator.open(jdkUrl);
        List list = (List) Emulator.current();
        assertEquals(2, list.size());
        assertTrue(list.getString(0).startsWith("a.txt "));
        assertTrue(StatusLog.log.toString().endsWith("Загрузка списка файлов\nСписок файлов\n"));
        Emulator.press("Назад");
        assertSame(MT.mainScreen, Emulator.current());

        Emulator.open("file:///");
        assertTrue(((Alert) Emulator.current()).getString().length() > 0);
        Emulator.press("OK");
        assertSame(MT.mainScreen, Emulator.current());
    }
}
