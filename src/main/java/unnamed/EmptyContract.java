package unnamed;

/** The type EmptyStub stands for; it has no members. */
interface EmptyContract {
}
