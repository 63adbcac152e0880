package unnamed;

/** What LoadListener3 reports; it carries nothing here. */
public class TimeRecord {
}
