/*
 * Supplies an ad's ID and the ID of its ad unit.
 */
package unnamed;

public interface AdIdProvider {
    /**
     * 广告id
     */
    String getAdId();

    /**
     * 广告单元id
     */
    String getUnitId();
}
