/*
 * Checks the status log through the emulated user interface: the step lines written at startup,
 * the log screen reached by pressing a command on the main screen, that screen's commands, and
 * message codes that add no text. StatusLog.log, the record stores and the current screen carry
 * over between test methods, so each test sets up the screen it needs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatusLogTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /**
     * The main screen is made current first, so that the "Лог" command is found whatever screen an
     * earlier test left behind.
     */
    private static Form showLog() throws Exception {
        MT.display.setCurrent(MT.mainScreen);
        Emulator.settle();
        Emulator.press("Лог");
        return (Form) Emulator.current();
    }

    @Test
    public void logShowsStepsUntilDeleted() throws Exception {
        assertTrue(StatusLog.log.toString().startsWith("Старт\nЗагрузка Главной\n"));
        Form form = showLog();
        // The form's first item holds the whole log text, each step ending in a newline.
        assertEquals(StatusLog.log.toString(), ((StringItem) form.get(0)).getText());

        Emulator.press("Удалить всё");
        assertEquals(0, StatusLog.log.length());
        // Deleting empties both the buffer and the form, which is left with no items.
        assertEquals(0, ((Form) Emulator.current()).size());
    }

    @Test
    public void logCommands() throws Exception {
        // One store with a record gives the reset something to remove; listRecordStores returns
        // null once no record store is left.
        RecordStore store = RecordStore.openRecordStore("test", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();
        Form form = showLog();
        Emulator.press("Сброс RMS");
        assertEquals(null, RecordStore.listRecordStores());
        assertSame(form, Emulator.current());

        Emulator.press("Главное меню");
        assertSame(MT.mainScreen, Emulator.current());

        Emulator.press("Открыть");
        Displayable urlBox = Emulator.current();
        // The log is opened from the URL screen rather than the main screen, so "Назад" must go
        // back to that screen.
        StatusLog.showLog();
        Emulator.settle();
        Emulator.press("Назад");
        assertSame(urlBox, Emulator.current());
    }

    @Test
    public void unknownCodeAddsNothing() {
        int length = StatusLog.log.length();
        // A positive and a negative code are both tried, and neither may add text.
        StatusLog.logMessage(17);
        StatusLog.logMessage(-1);
        assertEquals(length, StatusLog.log.length());
    }
}
