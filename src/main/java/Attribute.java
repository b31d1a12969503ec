/**
 * An attribute of a class file, known by the constant pool index of its name. Its content is not
 * kept.
 */
public class Attribute {

    public int nameIndex;

    public Attribute(int nameIndex) {
        this.nameIndex = nameIndex;
    }
}
