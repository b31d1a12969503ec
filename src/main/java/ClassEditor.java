/*
 * Parses a class file taken from a JAR and lists its methods in an implicit List, one row per
 * method_info. The constructor scans the archive with ZipEntryReader to the named entry and reads
 * its bytes. read() then walks the class file format: the constant pool goes into constants with
 * its slot numbering kept, interfaces, fields and attributes are skipped, and each method becomes
 * a MethodInfo. refresh rebuilds the rows from constants.methods in order, so a row's index is the
 * index of its MethodInfo. The add and edit commands set editing, and for add also addingMethod,
 * then hand this editor to a MethodEditForm.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Reads a class from a JAR entry and lists its methods, each as its name followed by its
 * descriptor. MethodEditForm adds and edits them.
 */
final class ClassEditor implements CommandListener {

    Display display = MT.display;
    List methodList;
    /**
     * Numbered as in the class file, so a nameIndex read from a method_info reaches its entry
     * through getUtf8.
     */
    ConstantPool constants = new ConstantPool();
    int thisClassIndex;
    boolean editing;
    boolean addingMethod;

    private final Displayable back;
    private final Command addCommand = new Command("Добавить", Command.SCREEN, 0);
    private final Command editCommand = new Command("Изменить", Command.SCREEN, 1);
    private final Command backCommand = new Command(Resources.strings[60], Command.BACK, 0);

    /**
     * Shows the methods of the entry called name; back is the screen that «Назад» returns to.
     */
    ClassEditor(String jar, String name, Displayable back) throws IOException {
        this.back = back;
        StatusLog.logMessage(2);
        ZipEntryReader reader = new ZipEntryReader(jar);
        byte[] bytes;
        try {
            // Each call moves to the next entry, so the condition does the scanning and the empty
            // body leaves the reader at the entry called name.
            while (!reader.nextEntry().name.equals(name)) {
            }
            bytes = reader.readAllBytes();
        } finally {
            // Closed even when reading the entry fails.
            reader.close();
        }
        // An IOException here leaves the constructor before any screen is made, and MT then shows
        // an alert over the entries list.
        read(new DataInputStream(new ByteArrayInputStream(bytes)));
        StatusLog.logMessage(3);

        methodList = new List(name, List.IMPLICIT);
        methodList.addCommand(addCommand);
        methodList.addCommand(editCommand);
        methodList.addCommand(backCommand);
        methodList.setCommandListener(this);
        refresh(this);
        display.setCurrent(methodList);
    }

    private void read(DataInputStream in) throws IOException {
        // 0xCAFEBABE is the class file magic, so text or other data stops here.
        if (in.readInt() != 0xCAFEBABE) {
            throw new IOException("Это не class-файл");
        }
        // minor_version, major_version
        in.readInt();

        int count = in.readUnsignedShort();
        // constant_pool_count is one more than the number of slots, and slot 0 is the null that
        // ConstantPool adds, so i runs from 1 and indexes match the file's.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            int length;
            switch (tag) {
                case 1:
                    // readUTF reads a u2 length and then modified UTF-8 bytes, which is how a
                    // class file stores a Utf8 constant.
                    constants.add(new Utf8Constant(in.readUTF()));
                    continue;
                case 7: case 8: case 16: case 19: case 20:
                    length = 2;
                    break;
                case 15:
                    length = 3;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    length = 4;
                    break;
                case 5: case 6:
                    length = 8;
                    break;
                default:
                    throw new IOException("Неизвестная константа: " + tag);
            }
            // Other constants keep their tag in byte 0 and their fixed-size body after it, so a
            // 2-byte body gives a 3-byte array.
            byte[] info = new byte[1 + length];
            info[0] = (byte) tag;
            in.readFully(info, 1, length);
            constants.entries.addElement(info);
            // A long or a double takes two slots, so a null fills the second and i skips it;
            // without it every later index would be off by one.
            if (length == 8) {
                constants.entries.addElement(null);
                i++;
            }
        }

        // access_flags, then this_class and super_class
        in.readUnsignedShort();
        thisClassIndex = in.readUnsignedShort();
        in.readUnsignedShort();
        // Skips the interfaces table, two bytes per interface index.
        in.readFully(new byte[2 * in.readUnsignedShort()]);

        for (int i = in.readUnsignedShort(); i > 0; i--) {
            // Fields are skipped: 6 bytes of access flags and name and descriptor indexes, then
            // their attributes.
            in.readFully(new byte[6]);
            readAttributes(in);
        }
        for (int i = in.readUnsignedShort(); i > 0; i--) {
            int accessFlags = in.readUnsignedShort();
            int nameIndex = in.readUnsignedShort();
            int descriptorIndex = in.readUnsignedShort();
            Attribute[] attributes = readAttributes(in);
            constants.addMethodInfo(new MethodInfo(accessFlags, nameIndex, descriptorIndex, attributes.length, attributes));
        }
        // The class's own attributes, read only to move past them.
        readAttributes(in);
    }

    private static Attribute[] readAttributes(DataInputStream in) throws IOException {
        Attribute[] attributes = new Attribute[in.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = new Attribute(in.readUnsignedShort());
            // Each attribute is a u2 name index and a u4 length; the body is read and dropped, so
            // only the name index is kept.
            in.readFully(new byte[in.readInt()]);
        }
        return attributes;
    }

    static void refresh(ClassEditor editor) {
        editor.methodList.deleteAll();
        // Rows follow constants.methods in order, which commandAction relies on to map a selected
        // row back to its MethodInfo; a row is name then descriptor, e.g.
        // get(I)Ljava/lang/String;.
        for (int i = 0; i < editor.constants.methods.size(); i++) {
            MethodInfo method = (MethodInfo) editor.constants.methods.elementAt(i);
            editor.methodList.append(editor.constants.getUtf8(method.nameIndex) + editor.constants.getUtf8(method.descriptorIndex), null);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == addCommand) {
            addingMethod = true;
            editing = true;
            display.setCurrent(new MethodEditForm(this));
        } else if ((c == editCommand || c == List.SELECT_COMMAND) && methodList.getSelectedIndex() >= 0) {
            MethodInfo method = (MethodInfo) constants.methods.elementAt(methodList.getSelectedIndex());
            // The form's order: public, private, protected, static, final, synchronized, native,
            // abstract.
            int[] bits = {0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0100, 0x0400};
            boolean[] flags = new boolean[bits.length];
            for (int i = 0; i < bits.length; i++) {
                // E.g. accessFlags 0x0009 gives true at 0 and 3, public and static.
                flags[i] = (method.accessFlags & bits[i]) != 0;
            }
            editing = true;
            display.setCurrent(new MethodEditForm(this, flags, constants.getUtf8(method.nameIndex), constants.getUtf8(method.descriptorIndex)));
        } else if (c == backCommand) {
            display.setCurrent(back);
        }
    }
}
