import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpeechBubbleTest {

    private static final int W = 240;
    private static final int H = 200;
    private static final int X = 100;
    private static final int Y = 100;

    private int[] pixels = new int[W * H];

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    private int at(int x, int y) {
        return pixels[y * W + x] & 0xFFFFFF;
    }

    /**
     * Paints the bubble pointing at (X, Y) on white, checks that the arrow's tip is there and that
     * every text pixel lies inside the bubble's body, and gives the body's rows.
     */
    private int drawAndCheck(String text, boolean left, boolean below) {
        Image image = Image.createImage(W, H);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, W, H);
        new SpeechBubble(text, left, below).paint(g, X, Y);
        image.getRGB(pixels, 0, W, 0, 0, W, H);
        int fill = Resources.colors[13];
        int arrow = (Resources.lineHeight << 1) / 3;

        // Two rows from the tip the arrow is narrow: the bubble's fill is there, not beside it.
        int row = below ? Y + 2 : Y - 2;
        assertTrue(at(X - 1, row) == fill || at(X, row) == fill);
        assertFalse(at(X - arrow, row) == fill || at(X + arrow, row) == fill);

        int bodyRows = 0;
        for (int y = 0; y < H; y++) {
            int first = W;
            int last = -1;
            for (int x = 0; x < W; x++) {
                if (at(x, y) == fill) {
                    first = Math.min(first, x);
                    last = x;
                }
            }
            boolean body = last - first > 2 * arrow;
            if (body) {
                bodyRows++;
            }
            for (int x = 0; x < W; x++) {
                int c = at(x, y);
                if (c != fill && c != 0xFFFFFF && c != 0xF0F0F0) {
                    assertTrue("text outside the bubble at " + x + "," + y, body && x > first && x < last);
                }
            }
        }
        return bodyRows;
    }

    @Test
    public void arrowPointsAtPointAndTextStaysInside() {
        drawAndCheck("Подсказка\nвторая строка", true, true);
        drawAndCheck("Подсказка\nвторая строка", false, false);
    }

    @Test
    public void wideLineWrapsIntoMoreRows() {
        int rows = drawAndCheck("Эта строка подсказки шире двух третей экрана", true, true);
        assertTrue(rows > 2 * Resources.lineHeight);
    }

    @Test
    public void askLineShowsBothAnswers() {
        // Under a line that fits, [Нет] is centred at three quarters of the bubble; a literal
        // "[ask]" would stay at its left.
        drawAndCheck("Сохранить файл?\n[ask]", true, true);
        int top = Y + (Resources.lineHeight << 1) / 3 + 1 + Resources.lineHeight;
        boolean right = false;
        for (int y = top; y < top + Resources.lineHeight; y++) {
            for (int x = X + 30; x < W; x++) {
                int c = at(x, y);
                right |= c != Resources.colors[13] && c != 0xFFFFFF && c != 0xF0F0F0;
            }
        }
        assertTrue(right);
    }
}
