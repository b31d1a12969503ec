/**
 * One method_info of a class file.
 */
public final class MethodInfo {

    public int accessFlags;
    public int nameIndex;
    public int descriptorIndex;
    /**
     * Kept apart from attributes; both callers shown pass attributes.length, or 0 with an empty
     * array from ConstantPool.addMethod.
     */
    public int attributesCount;
    public Attribute[] attributes;

    public MethodInfo(int accessFlags, int nameIndex, int descriptorIndex, int attributesCount, Attribute[] attributes) {
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
        this.attributesCount = attributesCount;
        this.attributes = attributes;
    }
}
