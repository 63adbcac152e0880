// Stand-in for the string-hiding runtime of the maker's ad SDK (com.skrr.ness.StringDecryptor): it
// decrypts nothing and returns its argument.
package com.skrr.ness;

public class StringDecryptor {
    public static String decrypt(String text) {
        return text;
    }
}
