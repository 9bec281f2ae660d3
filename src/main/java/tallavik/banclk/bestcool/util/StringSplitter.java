/*
 * Splits a string on a one-character delimiter, keeping the empty fields between adjacent
 * delimiters.
 */
package tallavik.banclk.bestcool.util;

public class StringSplitter
{
    public static String[] split(final String in, final String delim)
    {
        String[] ret = new String[in.length() + 1];
        int pos = 0;
        int last = 0;
        int start = 0;

        while (pos < in.length()) {
            // Only one character is compared at a time, so a longer delimiter never matches here.
            if (in.substring(pos, pos+1).equals(delim)) {
                ret[last] = in.substring(start, pos);
                ++last;
                start = pos + 1;
            }
            ++pos;
        }

        // For a non-empty delimiter this test always passes, so the tail is always added; e.g.
        // "a,b," gives a, b and an empty string.
        if (in.lastIndexOf(delim) != in.length()) {
            ret[last] = in.substring(start, in.length());
            ++last;
        }

        String[] trimmed = new String[last];
        System.arraycopy(ret, 0, trimmed, 0, last);
        return trimmed;
    }

}
