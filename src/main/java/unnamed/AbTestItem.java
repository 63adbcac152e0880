package unnamed;

/** One A/B test of AbTestInfo, by its server id. */
public class AbTestItem {
    public int serverId;
}
