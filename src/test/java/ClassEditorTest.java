/*
 * Drives the whole MIDlet through Emulator. It writes a JAR holding a text file, the compiled
 * LineList class and a fake class, and opens it from the main screen. It then checks the method
 * list, the add and edit forms, Back on a form, and the alert for an entry that is not a class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClassEditorTest {

    /**
     * LineList's two constructors and three methods in declaration order, each as name followed by
     * descriptor.
     */
    private static final String[] METHODS = {"<init>()V", "<init>(Ljava/lang/String;Ljava/lang/String;)V",
        "get(I)Ljava/lang/String;", "add(Ljava/lang/String;)V", "toArray()[Ljava/lang/String;"};

    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        InputStream in = ClassEditorTest.class.getResourceAsStream("/LineList.class");
        byte[] lineList = new byte[in.available()];
        in.read(lineList);
        in.close();
        // Entries are listed in this order, so row 0 is notes.txt, row 1 LineList.class and row 2
        // Fake.class.
        url = Emulator.put("classes.jar", Emulator.jar(new String[] {"notes.txt", "LineList.class", "Fake.class"},
                new byte[][] {"notes".getBytes(), lineList, "not a class".getBytes()}));
    }

    /**
     * Opens the JAR from the main screen and chooses its row index in the entries list.
     */
    private static ClassEditor open(int row) throws Exception {
        Emulator.open(url);
        Emulator.select(row);
        // The method list's listener is the ClassEditor, reached through the emulator's non-public
        // getCommandListener.
        return (ClassEditor) Emulator.listener(Emulator.current());
    }

    private static String[] rows(ClassEditor editor) {
        String[] rows = new String[editor.methodList.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = editor.methodList.getString(i);
        }
        return rows;
    }

    @Test
    public void opensClassAndListsMethods() throws Exception {
        ClassEditor editor = open(1);
        assertSame(editor.methodList, Emulator.current());
        assertArrayEquals(METHODS, rows(editor));
        assertTrue(StatusLog.log.toString().endsWith("Загрузка BE\nОК\n"));
        Emulator.press("Назад");
        // Back returns to the entries list, one row per JAR entry.
        assertEquals(3, ((List) Emulator.current()).size());
    }

    @Test
    public void addAppendsMethodWithTwoAttributes() throws Exception {
        ClassEditor editor = open(1);
        Emulator.press("Добавить");
        Form form = (Form) Emulator.current();
        ((TextField) form.get(1)).setString("myMethod2");
        ((TextField) form.get(2)).setString("(I)V");
        Emulator.press("ОК");

        assertSame(editor.methodList, Emulator.current());
        assertEquals(METHODS.length + 1, editor.methodList.size());
        // The new method is appended, so its row comes after the five read from the class.
        assertEquals("myMethod2(I)V", editor.methodList.getString(METHODS.length));
        MethodInfo method = (MethodInfo) editor.constants.methods.lastElement();
        assertEquals(2, method.attributesCount);
        assertTrue(method.attributes[0] instanceof ExceptionsAttribute);
        assertEquals("Code", editor.constants.getUtf8(method.attributes[1].nameIndex));
    }

    @Test
    public void editAddsMethodWithCheckedFlags() throws Exception {
        ClassEditor editor = open(1);
        // Row 2 is get(I)Ljava/lang/String;.
        editor.methodList.setSelectedIndex(2, true);
        Emulator.press("Изменить");
        Form form = (Form) Emulator.current();
        assertEquals("get", ((TextField) form.get(1)).getString());
        ((ChoiceGroup) form.get(0)).setSelectedIndex(3, true);
        ((TextField) form.get(1)).setString("getLine");
        // Choice 3 is static; with public already checked from the method's flags, the mask is
        // 0x0001 | 0x0008 = 0x0009.
        Emulator.press("ОК");

        assertSame(editor.methodList, Emulator.current());
        // Editing appends a method rather than replacing the selected one, and the descriptor
        // comes through unchanged.
        assertEquals("getLine(I)Ljava/lang/String;", editor.methodList.getString(METHODS.length));
        MethodInfo method = (MethodInfo) editor.constants.methods.lastElement();
        assertEquals(0x0009, method.accessFlags);
        assertEquals("getLine", editor.constants.getUtf8(method.nameIndex));
    }

    @Test
    public void backOnFormChangesNothing() throws Exception {
        ClassEditor editor = open(1);
        Emulator.select(0);
        Emulator.press("Назад");
        assertSame(editor.methodList, Emulator.current());
        assertArrayEquals(METHODS, rows(editor));
        assertEquals(METHODS.length, editor.constants.methods.size());
    }

    @Test
    public void nonClassEntryShowsAlert() throws Exception {
        Emulator.open(url);
        List entries = (List) Emulator.current();
        // Fake.class holds text, so the magic check throws and MT shows an alert.
        Emulator.select(2);
        assertTrue(Emulator.current() instanceof Alert);
        Emulator.press("OK");
        // After the alert the entries list returns, the screen that was passed to showError.
        assertSame(entries, Emulator.current());
    }
}
