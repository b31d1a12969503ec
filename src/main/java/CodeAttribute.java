/**
 * A method's Code attribute.
 */
public final class CodeAttribute extends Attribute {

    public CodeAttribute(int nameIndex) {
        super(nameIndex);
    }
}
