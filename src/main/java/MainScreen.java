import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu: a hint on how to open a JAR. Its commands are handled by MT.
 */
final class MainScreen extends Canvas {

    private final SpeechBubble hint;

    MainScreen() {
        StatusLog.logMessage(1);
        Resources.screenWidth = getWidth();
        hint = new SpeechBubble("«Открыть» и\nадрес JAR:\nfile:///c/app.jar", false, false);
    }

    protected void paint(Graphics g) {
        g.setColor(0xF0F0F0);
        g.fillRect(0, 0, getWidth(), getHeight());
        hint.paint(g, getWidth() * 3 / 4, getHeight() - 2);
    }
}
