/*
 * Keeps an int of bit flags for subclasses, with helpers to replace, add, remove and test bits.
 */
package unnamed;

public abstract class BitFlags {

    private int flags = 0;

    public void clearFlags() {
        flags = 0;
    }

    public final boolean isHighBitSet() {
        return hasFlags(1 << 31);
    }

    public final boolean hasFlag4() {
        return hasFlags(1 << 2);
    }

    public final boolean hasFlag1() {
        return hasFlags(1 << 0);
    }

    public final void setFlags(int flagsValue) {
        flags = flagsValue;
    }

    public final void addFlags(int flagsValue) {
        flags |= flagsValue;
    }

    public final void removeFlags(int flagsValue) {
        flags &= ~flagsValue;
    }

    /**
     * True only when every bit of the mask is set, e.g. flags 0b101 with mask 0b100 gives true but
     * mask 0b110 gives false; a mask of 0 always gives true.
     */
    protected final boolean hasFlags(int flagsValue) {
        return (flags & flagsValue) == flagsValue;
    }

}
