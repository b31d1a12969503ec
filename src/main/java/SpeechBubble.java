/*
 * Prerenders a text bubble with a triangular pointer into an image in the constructor, then paint
 * copies that image and draws the text over it. The constructor splits the text on newlines and
 * measures each line. Its width is capped at two-thirds of the screen width minus 4, and it
 * rewraps character by character when any line is too wide. It then fills a rounded body and the
 * pointer. paint places the image so the pointer tip lands on the given point and draws each line,
 * turning an "[ask]" line into yes and no labels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {

    private Image image;
    private boolean centered;
    private String[] lines;
    private int width;
    private int height;
    private boolean arrowBelow;
    private int arrowHeight;
    private int arrowX;
    private int textHeight;

    /**
     * The image's left edge is x - arrowX, putting the tip at x; vertically the tip is the image's
     * top edge when arrowBelow, else its bottom edge, so it always sits at y.
     */
    public final void paint(Graphics g, int x, int y) {

        int x_pos = (x - arrowX);
        int y_pos = arrowBelow ? y : (y - height);

        g.drawImage(image, x_pos, y_pos, Graphics.TOP | Graphics.LEFT);

        // Text origin is 3 pixels in from the left and 1 pixel below the top of the rounded body,
        // which starts below the pointer when arrowBelow.
        g.translate(x_pos + 3, (arrowBelow ? y_pos + arrowHeight : y_pos) + 1);
        g.setColor(Resources.colors[14]);

        for (int i = 0; i < lines.length; i++) {

            if (!lines[i].equals("[ask]")) {

                if (centered) {
                    g.drawString(lines[i], width / 2 - 2, i * Resources.lineHeight, Graphics.TOP | Graphics.HCENTER);
                } else {

                    g.drawString(lines[i], 0, i * Resources.lineHeight, Graphics.TOP | Graphics.LEFT);

                }

            } else {
                // The two labels are centred at about one quarter and three quarters of the bubble
                // width on the same row.
                g.drawString("[Да]", width / 4 - 3, i * Resources.lineHeight, Graphics.TOP | Graphics.HCENTER);
                g.drawString("[Нет]", (width / 4) * 3 - 3, i * Resources.lineHeight, Graphics.TOP | Graphics.HCENTER);

            }
        }

        // Moves the origin back to (0, 0) after drawing the text.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

    }

    public SpeechBubble(String s, boolean left, boolean bottom, boolean hcenter) {

        centered = hcenter;
        arrowBelow = bottom;

        LineList linesLst = new LineList(s, "\n");

        // Text wraps at two-thirds of the screen width minus 4; a 240-pixel screen gives 480 / 3 -
        // 4 = 156.
        int max_text_width = ((Resources.screenWidth << 1) / 3) - 4;
        arrowX = (Resources.screenWidth / 8);

        // The pointer is two-thirds of a text line tall; a 16-pixel line gives 10.
        arrowHeight = ((Resources.lineHeight << 1) / 3);

        int lineCount = linesLst.lines.size();
        int i, j, widest = 0;
        // j holds the original line count, so growing lineCount inside the loop does not extend it.
        // Each line adds lineWidth / max_text_width extra rows: 400 pixels at 156 adds 2.
        for (i = 0, j = lineCount; i < j; i++) {

            int lineWidth = TextMetrics.measure(linesLst.get(i));
            lineCount += lineWidth / max_text_width;
            widest = Math.max(widest, lineWidth);
        }

        // With a widest line of 100 pixels the body is 101 wide; lines wider than the cap leave it
        // at 157 on a 156 cap.
        int bubble_width = Math.min(widest, max_text_width) + 1;

        // Rewrapping runs only when some line was too wide. rowWidth starts at 3 for the left margin.
        // If a character is wider than the bubble, an empty row is added before it.
        if (lineCount != linesLst.lines.size()) {
            // The 4 extra pixels widen only rewrapped bubbles.
            bubble_width += 4;
            int rowWidth = 3;
            LineList rows = new LineList();
            for (int string_i = 0; string_i < linesLst.lines.size(); string_i++) {

                String line = linesLst.get(string_i);

                String row = "";

                for (int j1 = 0; j1 < line.length(); j1++) {

                    int charWidth = Resources.font.charWidth(line.charAt(j1));

                    if ((rowWidth + charWidth) > bubble_width) {
                        rowWidth = 3;

                        rows.add(row);
                        row = "";

                    }

                    row += line.charAt(j1);
                    rowWidth += charWidth;
                }
                // Each source line starts a new row, so existing line breaks are kept.
                rowWidth = 3;
                rows.add(row);

            }
            lines = rows.toArray();
            lineCount = lines.length;
        } else {
            lines = linesLst.toArray();
        }

        // Keeps the pointer inside a narrow body: with bubble_width 20 and arrowHeight 10, an
        // arrowX of 30 becomes 10.
        if (arrowX > bubble_width) {
            arrowX = bubble_width - arrowHeight;
        }

        // Three lines at 16 pixels give textHeight 50, and with a 10-pixel pointer the image is 60
        // high and bubble_width + 6 wide.
        textHeight = lineCount * Resources.lineHeight + 2;
        width = bubble_width + 6;
        height = textHeight + arrowHeight;

        Image image0 = Image.createImage(width, height);
        Graphics g1 = image0.getGraphics();

        g1.setColor(0xF0F0F0);

        g1.fillRect(0, 0, width, height);

        g1.setColor(Resources.colors[13]);

        if (arrowBelow) {
            g1.fillRoundRect(0, arrowHeight, width, textHeight, Resources.arcRadius, Resources.arcRadius);
        } else {
            g1.fillRoundRect(0, 0, width, textHeight, Resources.arcRadius, Resources.arcRadius);
        }

        if (!left) {
            // For a right-side pointer the offset is mirrored: bubble_width 101 and arrowX 30 give
            // 71, and paint uses this final value.
            arrowX = bubble_width - arrowX;
        }

        if (arrowBelow) {
            // The tip sits at arrowX on the image edge; the base is half the pointer height wide
            // and runs right of the tip when left is set, left of it otherwise.
            g1.fillTriangle(arrowX, 0, left ? arrowX : arrowX - arrowHeight / 2, arrowHeight, left ? arrowX + arrowHeight / 2 : arrowX, arrowHeight);
        } else {
            g1.fillTriangle(arrowX, textHeight + arrowHeight, left ? arrowX : arrowX - arrowHeight / 2, textHeight, left ? arrowX + arrowHeight / 2 : arrowX, textHeight);
        }

        image = TextMetrics.rotate(image0, 0);
    }

    public SpeechBubble(String s, boolean left, boolean bottom) {
        this(s, left, bottom, false);
    }
}
