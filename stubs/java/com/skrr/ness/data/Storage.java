// Stand-in for the ad mediation SDK's storage paths (com.skrr.ness, the maker's SDK, not in the
// tree). The SDK sets them when it starts, which nothing does here.
package com.skrr.ness.data;

public class Storage {
    public static class Paths {
        public static String unitsDataPath;
    }
}
