/*
 * Entry point of the MIDlet: startApp builds the main screen once and stores the display, the
 * MIDlet and the main screen in static fields that other classes read. One commandAction serves
 * the main screen, the URL box and the entries list. Открыть shows the URL box, ОК reads the JAR's
 * entry table through openJar, and selecting a .class row opens a ClassEditor. Failures show an
 * alert that returns to the screen the user came from.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts. It shows the main screen, asks for a JAR's file URL and lists
 * the JAR's entries; choosing a ".class" entry opens it in ClassEditor.
 */
public final class MT extends MIDlet implements CommandListener {

    public static Display display;
    static MT midlet;
    static MainScreen mainScreen;

    private final Command openCommand = new Command("Открыть", Command.SCREEN, 0);
    private final Command logCommand = new Command("Лог", Command.SCREEN, 1);
    private final Command exitCommand = new Command("Выход", Command.EXIT, 2);
    private final Command okCommand = new Command(Resources.strings[82], Command.OK, 0);
    private final Command backCommand = new Command(Resources.strings[60], Command.BACK, 0);
    private TextBox urlBox;
    private List entriesList;
    private EntryInfo[] entries;
    private String jar;

    protected void startApp() {
        // Guarded so that a restart after pauseApp keeps the existing screens instead of building
        // new ones.
        if (display == null) {
            midlet = this;
            display = Display.getDisplay(this);
            StatusLog.logMessage(0);
            mainScreen = new MainScreen();
            mainScreen.addCommand(openCommand);
            mainScreen.addCommand(logCommand);
            mainScreen.addCommand(exitCommand);
            mainScreen.setCommandListener(this);
            display.setCurrent(mainScreen);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if (c == openCommand) {
            urlBox = new TextBox("URL JAR-файла", "file:///", 256, TextField.ANY);
            urlBox.addCommand(okCommand);
            urlBox.setCommandListener(this);
            display.setCurrent(urlBox);
        } else if (c == logCommand) {
            StatusLog.showLog();
        } else if (c == exitCommand) {
            notifyDestroyed();
        } else if (c == okCommand) {
            openJar(urlBox.getString());
        } else if (c == backCommand) {
            display.setCurrent(mainScreen);
        } else if (c == List.SELECT_COMMAND) {
            // Rows were appended in the order of entries, so the selected index names the entry;
            // other entries do nothing when chosen.
            String name = entries[entriesList.getSelectedIndex()].name;
            if (name.endsWith(".class")) {
                try {
                    new ClassEditor(jar, name, entriesList);
                } catch (Exception e) {
                    showError(e, entriesList);
                }
            }
        }
    }

    private void openJar(String url) {
        StatusLog.logMessage(5);
        try {
            entries = ZipEntryReader.readEntries(url);
        } catch (Exception e) {
            showError(e, mainScreen);
            return;
        }
        // jar changes only after the entries were read, so a failed open keeps the previous
        // archive.
        jar = url;
        entriesList = new List(url, List.IMPLICIT);
        for (int i = 0; i < entries.length; i++) {
            // A row shows name, size and compressed size, e.g. "a.txt 10/8" for 10 bytes stored in
            // 8.
            entriesList.append(entries[i].name + " " + entries[i].size + "/" + entries[i].compressedSize, null);
        }
        entriesList.addCommand(backCommand);
        entriesList.setCommandListener(this);
        StatusLog.logMessage(7);
        display.setCurrent(entriesList);
    }

    static void showError(Exception e, Displayable next) {
        // Uses toString when the exception has no message; after the alert the display goes to
        // next.
        display.setCurrent(new Alert("Ошибка", e.getMessage() != null ? e.getMessage() : e.toString(), null, AlertType.ERROR), next);
    }
}
