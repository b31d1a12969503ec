/*
 * Handles the log form's commands by their labels, so any command labelled this way works whatever
 * its type. It clears the log, goes to the main menu, deletes every record store, exits, or goes
 * back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The log screen's commands. It is made before the log is shown, so the screen current then is
 * the one that «Назад» returns to.
 */
final class CommandHandler implements CommandListener {

    private final Displayable previous = MT.display.getCurrent();

    public void commandAction(Command c, Displayable d) {
        String label = c.getLabel();
        if (label.equals("Удалить всё")) {
            StatusLog.log.setLength(0);
            ((Form) d).deleteAll();
        } else if (label.equals("Главное меню")) {
            MT.display.setCurrent(MT.mainScreen);
        } else if (label.equals("Сброс RMS")) {
            try {
                String[] names = RecordStore.listRecordStores();
                // listRecordStores gives null when the MIDlet owns no stores, hence the null
                // check.
                for (int i = 0; names != null && i < names.length; i++) {
                    RecordStore.deleteRecordStore(names[i]);
                }
            } catch (RecordStoreException e) {
                // A failure stops at the store that failed, and the alert returns to the log.
                MT.showError(e, d);
            }
        } else if (label.equals("Выход")) {
            MT.midlet.notifyDestroyed();
        } else if (label.equals("Назад")) {
            MT.display.setCurrent(previous);
        }
    }
}
