/*
 * Turns bytes into uppercase hex, two characters per byte with the high nibble first; the & 255
 * makes byte -1 become 255, so both nibbles index 15, giving "FF".
 */
package app.util.hex;

public class HexUtil {

    public static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 255;
            int pos = i * 2;
            chars[pos] = HEX_CHARS[value >>> 4];
            chars[pos + 1] = HEX_CHARS[value & 15];
        }
        return new String(chars);
    }
}
