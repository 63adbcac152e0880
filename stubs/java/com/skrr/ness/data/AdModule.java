// Stand-in for the ad mediation SDK's ad module (com.skrr.ness, the maker's SDK, not in the tree):
// the module whose ad config is fetched. Nothing builds one here.
package com.skrr.ness.data;

public abstract class AdModule {
    public abstract int getModuleId();
}
