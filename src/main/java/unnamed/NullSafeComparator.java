/*
 * Orders two comparables with null first, so compare(null, 5) is -1; otherwise it delegates to
 * compareTo.
 */
package unnamed;

class NullSafeComparator
{
  @SuppressWarnings("unchecked")
  public static final <T extends Comparable<?>> int compare(T first, T second)
  {
    if (first == second) {
      return 0;
    }
    if (first == null) {
      return -1;
    }
    if (second == null) {
      return 1;
    }
    return ((Comparable<Object>) first).compareTo(second);
  }
}
