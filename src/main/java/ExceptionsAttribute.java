/**
 * A method's Exceptions attribute.
 */
public final class ExceptionsAttribute extends Attribute {

    public ExceptionsAttribute(int nameIndex) {
        super(nameIndex);
    }
}
