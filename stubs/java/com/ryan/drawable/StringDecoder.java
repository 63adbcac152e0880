// Stand-in for the maker's string-hiding runtime (com.ryan.drawable.StringDecoder): it decodes
// nothing and returns its argument.
package com.ryan.drawable;

public class StringDecoder {
    public static String decode(String text) {
        return text;
    }
}
