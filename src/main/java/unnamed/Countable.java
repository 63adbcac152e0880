/*
 * Contract for an object with a readable and settable count and a read-only limit.
 */
package unnamed;

public interface Countable {
    int getCount();

    void setCount(int count);

    int getLimit();
}
