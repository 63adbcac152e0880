/*
 * Mutable int holder; the constructor always replaces the -1 default.
 */
package unnamed;

public class IntValue {

    public int value = -1;

    public IntValue(int v) {
        value = v;
    }
}
