/*
 * Formats len bytes of data from offset as uppercase hex pairs after a length and optional
 * description header, wrapping so lines fit about 80 columns.
 */
package app.debug;

public abstract class HexDump {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String hexDump(final String desc, final byte[] data, final int offset, final int len) {
        final StringBuilder sb = new StringBuilder();
        sb.append(len).append("b");
        if (desc != null) sb.append(" (").append(desc).append(")");
        sb.append(':');
        // header width rounded up to the next tab stop
        int padding = (sb.toString().length() + 8) & ~7;
        // For example, the header "4b:" has length 3, so padding is 8 and each line holds (80-8)/3
        // = 24 bytes.
        sb.append('\t');
        // bytes per line within 80 columns, three characters per byte
        final int numberOfColumn = Math.max(1, (80-padding)/3);
        for (int t = 0; t < len; t++) {
            if (t != 0 && t % numberOfColumn == 0) {
                sb.append('\n');
                // Continuation lines repeat the header's tab indent so bytes align under the first
                // line's.
                for (int i = 0; i < padding / 8; i++) sb.append('\t');
            }
            // Masking turns negative bytes into 0..255, so both nibble indexes stay within 0..15.
            final int by = data[t + offset] & 0xff;
            sb.append(HEX_DIGITS[by >> 4]).append(HEX_DIGITS[by & 0xf]).append(' ');
        }
        return sb.append('\n').toString();
    }
}
