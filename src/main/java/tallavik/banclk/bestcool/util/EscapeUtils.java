/*
 * HTML-escapes strings by passing them to Commons Lang's StringEscapeUtils. It can write into a
 * caller's Writer, or build a new String through that same path.
 */
package tallavik.banclk.bestcool.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public class EscapeUtils {
    public static String escape(String html) {
        String encodeResult = null;
        if (html == null) {
            return null;
        } else {
            try {
                // The buffer starts at 1.5 times the input length because escaped output is
                // usually longer; e.g. 10 chars start with room for 15.
                Writer writer = new StringWriter((int) (html.length() * 1.5));
                escapeTo(writer, html);
                encodeResult = writer.toString();
            } catch (IOException e) {
                // On a write failure the trace is printed and null is returned, the same result as
                // a null input.
                e.printStackTrace();
            }
        }

        return encodeResult;
    }

    public static void escapeTo(final Writer writer, final String str) throws IOException {
        if (writer == null) {
            throw new IllegalArgumentException("The Writer must not be null.");
        }
        if (str == null) {
            return;
        }
        org.apache.commons.lang.StringEscapeUtils.escapeHtml(writer, str);
    }
}
