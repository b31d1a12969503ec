import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MT once in MicroEmulator's headless host, and presses the commands of its screens as a
 * user would.
 */
final class Emulator {

    static synchronized void start() throws Exception {
        if (MT.display == null) {
            // Memory RMS keeps record stores off disk, and the system class loader lets tests read
            // the same MT statics that the MIDlet sets.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MT"});
            // Polls at most 500 times 20 ms, about 10 seconds, for the display and its first
            // screen.
            for (int i = 0; (MT.display == null || MT.display.getCurrent() == null) && i < 500; i++) {
                Thread.sleep(20);
            }
        }
        settle();
    }

    /**
     * Waits until the events queued so far, screen changes among them, have run.
     */
    static void settle() throws InterruptedException {
        // Each round queues a runnable behind the pending events; the second round also waits for
        // events queued while the first ran.
        for (int round = 0; round < 2; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            MT.display.callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            // The result is ignored, so after 5 seconds the test goes on rather than hanging.
            done.await(5, TimeUnit.SECONDS);
        }
    }

    static Displayable current() {
        return MT.display.getCurrent();
    }

    static Object listener(Displayable d) throws Exception {
        // MicroEmulator's Displayable exposes the listener and the commands only through
        // non-public methods, hence the reflection.
        Method method = Displayable.class.getDeclaredMethod("getCommandListener");
        method.setAccessible(true);
        return method.invoke(d);
    }

    static void press(String label) throws Exception {
        Displayable d = current();
        Method method = Displayable.class.getDeclaredMethod("getCommands");
        method.setAccessible(true);
        Vector commands = (Vector) method.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            // The first command with this exact label wins; ОК in Cyrillic letters and OK in Latin
            // are different labels.
            if (c.getLabel().equals(label)) {
                act(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    static void select(int index) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        act(List.SELECT_COMMAND, list);
    }

    private static void act(Command c, Displayable d) throws Exception {
        // Goes through the emulator's display so that the command reaches the screen's listener as
        // a key press would.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
        settle();
    }

    /**
     * Enters url in the main screen's «Открыть» box and presses OK.
     */
    static void open(String url) throws Exception {
        // Starting from the main screen makes Открыть available whatever screen is current.
        MT.display.setCurrent(MT.mainScreen);
        settle();
        press("Открыть");
        ((TextBox) current()).setString(url);
        press("ОК");
    }

    /**
     * Writes a file that the URL file:///c/name reaches, and gives that URL.
     */
    static String put(String name, byte[] bytes) throws Exception {
        File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return "file:///c/" + name;
    }

    /**
     * An archive as the JDK writes it: deflated entries, each followed by a data descriptor.
     */
    static byte[] jar(String[] names, byte[][] contents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            // Fully qualified because the program has its own ZipEntry class.
            zip.putNextEntry(new java.util.zip.ZipEntry(names[i]));
            zip.write(contents[i]);
        }
        zip.close();
        return bytes.toByteArray();
    }
}
