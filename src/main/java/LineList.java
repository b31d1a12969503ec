/*
 * Holds lines in a Vector, filled by splitting a text at every occurrence of a separator or by
 * adding them one at a time.
 */
import java.util.Vector;

/**
 * A list of text lines, made empty or by splitting a text at a separator.
 */
public final class LineList {

    public Vector lines = new Vector();

    public LineList() {
    }

    public LineList(String text, String separator) {
        int start = 0;
        int end;
        // E.g. "a\nb\n" split at "\n" gives "a", "b" and a final empty line; text without the
        // separator gives one line.
        while ((end = text.indexOf(separator, start)) >= 0) {
            lines.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        lines.addElement(text.substring(start));
    }

    public String get(int i) {
        return (String) lines.elementAt(i);
    }

    public void add(String line) {
        lines.addElement(line);
    }

    public String[] toArray() {
        String[] array = new String[lines.size()];
        lines.copyInto(array);
        return array;
    }
}
