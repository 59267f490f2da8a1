package com.norlabex.cat.fcd.player.apps;

public class EnigmaUtils {
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    // The hidden strings are not decoded here: this returns the hex of the given bytes as they are.
    public static String enigmatization(byte[] bytes) {
        return bytesToHex(bytes);
    }
}
