package unnamed;

/**
 * Base of the static range helpers in RangeUtils; it holds nothing of its own.
 */
class UtilityBase {
}
