// Stand-in for the ad mediation SDK's ad config (com.skrr.ness, the maker's SDK, not in the tree): a
// module with its cache id. Nothing builds one here.
package com.skrr.ness.data;

public abstract class AdConfig extends AdModule {
    public abstract int getId();
}
