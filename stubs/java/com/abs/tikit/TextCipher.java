// Stand-in for the maker's string-hiding runtime (com.abs.tikit.TextCipher): it decodes nothing
// and returns its argument.
package com.abs.tikit;

public class TextCipher {
    public static String decode(String text) {
        return text;
    }
}
