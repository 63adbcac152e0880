// Stand-in for the string-hiding runtime of the maker's ad SDK (com.skrr.ness.StringCipher): it
// decodes nothing and returns its argument.
package com.skrr.ness;

public class StringCipher {
    public static String decode(String text) {
        return text;
    }
}
