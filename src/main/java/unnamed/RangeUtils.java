/*
 * Kotlin range helpers: a descending step-one progression, a half-open range, and int maximum and
 * minimum.
 */
package unnamed;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

class RangeUtils extends UtilityBase {
    public static final IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static final IntRange rangeUntil(int from, int to) {
        // to - 1 would overflow at Integer.MIN_VALUE, so that bound gives the empty range;
        // rangeUntil(0, 3) gives 0..2.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }

    public static final int maxOf(int a, int b) {
        return a >= b ? a : b;
    }

    public static final int minOf(int a, int b) {
        return a <= b ? a : b;
    }
}
