package unnamed;

/** Something that shows a placement's ads, known by a key. */
public interface AdHolder {
    String getKey();
}
