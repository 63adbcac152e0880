// Stand-in for the ad mediation SDK's reporter (com.skrr.ness, the maker's SDK, not in the tree): it
// sent load results to the maker's server, which is not known; here it drops them.
package com.skrr.ness.core;

import com.skrr.ness.data.AdRequest;

import unnamed.AdEventReporter;
import unnamed.AdLoadError;
import unnamed.AdUnit;

public class DefaultAdReporter implements AdEventReporter {
    @Override
    public void reportError(AdRequest request, AdLoadError error, AdUnit unit) {
    }

    @Override
    public void reportSuccess(AdRequest request, AdUnit unit) {
    }
}
