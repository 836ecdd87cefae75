package com.dradalor.lutronhome.common;

public class GeneralHelper {
    private GeneralHelper() {
    }

    // Bit 1 is the rightmost character; a bit past the string's length is off
    public static boolean isBitOn(String binaryString, int bit) {
        return bit <= binaryString.length() && binaryString.charAt(binaryString.length() - bit) == '1';
    }
}
