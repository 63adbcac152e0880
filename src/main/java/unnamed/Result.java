package unnamed;

/** What ResultListener reports; it carries nothing here. */
public class Result {
}
