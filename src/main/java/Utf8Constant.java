/**
 * A CONSTANT_Utf8 entry of the constant pool.
 */
public final class Utf8Constant {

    public String value;

    public Utf8Constant(String value) {
        this.value = value;
    }
}
