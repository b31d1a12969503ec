/*
 * Shows a form for defining one method of the class held by owner: eight access-flag checkboxes, a
 * name field and a descriptor field, with OK and back commands. The four-argument constructor
 * preloads the flags, name and descriptor and marks an existing-method edit. The one-argument
 * constructor starts from "myMethod" and "()V" with no flags and marks a new method. On OK,
 * getAccessFlags turns the checked boxes into a bitmask, and the chosen branch stores the method
 * through owner.constants. Both OK branches then return to owner.methodList and clear
 * owner.editing.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class MethodEditForm extends Form implements CommandListener {

    /**
     * Shared editor state this form reads and updates: constants pool, methodList, display and the
     * editing and addingMethod flags.
     */
    private final ClassEditor owner;
    /**
     * Picks which OK branch commandAction runs; it is fixed by the constructor used.
     */
    private boolean isNewMethod;
    /**
     * Row where the edit branch inserts the method's label; only the four-argument constructor
     * sets it.
     */
    private int insertIndex;
    private ChoiceGroup accessFlags;
    private TextField nameField;
    private TextField descriptionField;

    private Command backCommand;
    private Command okCommand;

    /**
     * flags[i] sets checkbox i in label order, so an array longer than the eight labels makes
     * setSelectedIndex throw IndexOutOfBoundsException.
     */
    MethodEditForm(ClassEditor owner, boolean[] flags, String name, String description) {
        super(Resources.strings[222]);
        this.owner = owner;
        backCommand = new Command(Resources.strings[60], Command.BACK, 0);
        okCommand = new Command(Resources.strings[82], Command.OK, 0);
        isNewMethod = false;
        // Snapshot of the list size at construction, so the new row goes at the end unless the
        // list changes while the form is open.
        insertIndex = owner.methodList.size();

        // getAccessFlags maps checkboxes by position, so this label order must stay in step with
        // its switch cases.
        accessFlags = new ChoiceGroup("Флаги доступа", Choice.MULTIPLE, new String[]{"public", "private", "protected", "static", "final", "synchronized", "native", "abstract"}, null); // 0x0001,0x0002,0x0004, 0x0008,0x0010,0x0020, 0x0100,0x0400
        for (int i = 0; i < flags.length; i++) {
            accessFlags.setSelectedIndex(i, flags[i]);
        }

        nameField = new TextField("Имя", name, 500, TextField.ANY);
        descriptionField = new TextField("Описание", description, 500, TextField.ANY);

        append(accessFlags);
        append(nameField);
        append(descriptionField);

        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    MethodEditForm(ClassEditor owner) {
        super(Resources.strings[213]);
        this.owner = owner;
        backCommand = new Command(Resources.strings[60], Command.BACK, 0);
        okCommand = new Command(Resources.strings[82], Command.OK, 0);
        isNewMethod = true;

        accessFlags = new ChoiceGroup("Флаги доступа", Choice.MULTIPLE, new String[]{"public", "private", "protected", "static", "final", "synchronized", "native", "abstract"}, null);
        for (int i = 0; i < accessFlags.size(); i++) {
            accessFlags.setSelectedIndex(i, false);
        }

        // Defaults for a new method: a no-argument void method named myMethod.
        nameField = new TextField("Имя", "myMethod", 500, TextField.ANY);
        descriptionField = new TextField("Описание", "()V", 500, TextField.ANY);

        append(accessFlags);
        append(nameField);
        append(descriptionField);

        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Builds the mask by ORing one bit per checked box by index; checking public and static gives
     * 0x0001 | 0x0008 = 0x0009, and no boxes gives 0. The local int shadows the accessFlags field,
     * which is only read before the shadowing line.
     */
    private int getAccessFlags() {

        boolean[] flags = new boolean[accessFlags.size()];
        accessFlags.getSelectedFlags(flags);

        int accessFlags = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {

                switch (i) {
                    case 0:
                        accessFlags |= 0x0001;
                        break;
                    case 1:
                        accessFlags |= 0x0002;
                        break;
                    case 2:
                        accessFlags |= 0x0004;
                        break;
                    case 3:
                        accessFlags |= 0x0008;
                        break;
                    case 4:
                        accessFlags |= 0x0010;
                        break;
                    case 5:
                        accessFlags |= 0x0020;
                        break;
                    case 6:
                        accessFlags |= 0x0100;
                        break;
                    case 7:
                        accessFlags |= 0x0400;
                        break;
                }
            }
        }

        return accessFlags;
    }

    public final void commandAction(Command c, Displayable s) {

        if (c == okCommand && !isNewMethod) {

            // The name and descriptor are each stored as new Utf8 constants, and the indices
            // returned by add go to addMethod along with the class's own index.
            owner.constants.addMethod(owner.thisClassIndex, getAccessFlags(),
                    owner.constants.add(new Utf8Constant(nameField.getString())),
                    owner.constants.add(new Utf8Constant(descriptionField.getString())));

            owner.display.setCurrent(owner.methodList);
            owner.editing = false;
            // The visible label is name and descriptor joined, e.g. "myMethod" and "()V" give
            // "myMethod()V".
            owner.methodList.insert(insertIndex, nameField.getString()+descriptionField.getString(), null);

        } else if (c == okCommand && isNewMethod) {

            // A new method gets two attributes, Exceptions then Code, each named through a Utf8
            // constant.
            Attribute[] attributes = new Attribute[2];
            attributes[ 0] = new ExceptionsAttribute(owner.constants.add(new Utf8Constant("Exceptions")));
            attributes[ 1] = new CodeAttribute(owner.constants.add(new Utf8Constant("Code")));
            // The attribute count is passed as attributes.length, here 2, so it matches the array.
            MethodInfo methodInfo = new MethodInfo(getAccessFlags(),owner.constants.add(new Utf8Constant(nameField.getString())),owner.constants.add(new Utf8Constant(descriptionField.getString())),attributes.length,attributes);

            owner.constants.addMethodInfo(methodInfo);

            // This branch inserts no row into methodList itself; it calls ClassEditor.refresh
            // instead, and it also clears addingMethod.
            ClassEditor.refresh(owner);
            owner.display.setCurrent(owner.methodList);
            owner.addingMethod = false;
            owner.editing = false;

        } else if (c == backCommand) {
            // Back only switches the screen; it leaves owner.editing and owner.addingMethod as
            // they were.
            owner.display.setCurrent(owner.methodList);
        }
    }
}
