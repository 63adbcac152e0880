package unnamed;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

class RangeUtils extends UtilityBase {
    public static final IntProgression openRange(int $this$openRange, int to) {
        return IntProgression.Companion.fromClosedRange($this$openRange, to, -1);
    }

    public static final IntRange rangeUntil(int $this$rangeUntil, int to) {
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange($this$rangeUntil, to - 1);
    }

    public static final int maxOf(int $this$maxOf, int b) {
        return $this$maxOf >= b ? $this$maxOf : b;
    }

    public static final int minOf(int $this$minOf, int b) {
        return $this$minOf <= b ? $this$minOf : b;
    }
}
