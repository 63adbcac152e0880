// Stand-in for the push message type AppInstance.handleRemoteMessage takes (Firebase messaging's,
// under a scrambled name; not served here): a type only, as no push service runs.
package com.google.firebase;

public class nTbBmpqX {
}
