/*
 * Single-method function from one P1 argument to an R result.
 */
package unnamed;

public interface Mapper<P1, R> {

    public R invoke(P1 arg);
}
