/*
 * Package-private EmptyContract implementation with no fields and no methods.
 */
package unnamed;

final class EmptyStub implements EmptyContract {
    EmptyStub() {
    }
}
