import java.util.Vector;

/**
 * The constant pool of a class, numbered from 1, and the class's methods. Utf8 entries are
 * Utf8Constant; the others are kept as read, their tag first. A long or a double is followed by
 * an empty slot.
 */
public final class ConstantPool {

    public Vector entries = new Vector();
    public Vector methods = new Vector();

    public ConstantPool() {
        entries.addElement(null);
    }

    /**
     * Returns the new entry's index.
     */
    public int add(Utf8Constant constant) {
        entries.addElement(constant);
        return entries.size() - 1;
    }

    public String getUtf8(int index) {
        return ((Utf8Constant) entries.elementAt(index)).value;
    }

    /**
     * A method_info has no class index, so classIndex is not kept.
     */
    public void addMethod(int classIndex, int accessFlags, int nameIndex, int descriptorIndex) {
        addMethodInfo(new MethodInfo(accessFlags, nameIndex, descriptorIndex, 0, new Attribute[0]));
    }

    public void addMethodInfo(MethodInfo method) {
        methods.addElement(method);
    }
}
