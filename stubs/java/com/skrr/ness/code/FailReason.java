// Stand-in for the ad mediation SDK's failure reasons (com.skrr.ness, the maker's SDK, not in the
// tree): the ones the tree names.
package com.skrr.ness.code;

public enum FailReason {
    SOURCE_CHECK_FAILED, SCHEME_CHECK_FAILED, PACKAGE_CHECK_FAILED
}
