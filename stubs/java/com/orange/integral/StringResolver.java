// Stand-in for the string-hiding runtime of the maker's integral SDK
// (com.orange.integral.StringResolver): it resolves nothing and returns its argument.
package com.orange.integral;

public class StringResolver {
    public static String resolve(String text) {
        return text;
    }
}
