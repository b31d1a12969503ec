import javax.microedition.lcdui.Font;

/**
 * The program's shared text and look. Only the indexes that the code reads are set.
 */
public final class Resources {

    public static String[] strings = new String[223];
    public static int[] colors = new int[15];
    public static Font font = Font.getDefaultFont();
    public static int lineHeight = font.getHeight();
    /**
     * Set by the main screen from its width.
     */
    public static int screenWidth;
    public static int arcRadius = 10;

    static {
        strings[60] = "Назад";
        strings[82] = "ОК";
        strings[213] = "Новый метод";
        strings[222] = "Изменить метод";

        // 13 is the bubble's fill, 14 its text.
        colors[13] = 0xFFFFE0;
        colors[14] = 0x202020;
    }
}
