import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Text widths in Resources.font, and turned copies of images.
 */
public final class TextMetrics {

    public static int measure(String s) {
        return Resources.font.stringWidth(s);
    }

    /**
     * degrees is 0, 90, 180 or 270; any other value gives an unturned copy.
     */
    public static Image rotate(Image image, int degrees) {
        int transform = Sprite.TRANS_NONE;
        if (degrees == 90) {
            transform = Sprite.TRANS_ROT90;
        } else if (degrees == 180) {
            transform = Sprite.TRANS_ROT180;
        } else if (degrees == 270) {
            transform = Sprite.TRANS_ROT270;
        }
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
    }
}
