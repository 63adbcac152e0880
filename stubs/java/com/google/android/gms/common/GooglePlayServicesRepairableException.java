// Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-basement,
// not served here): a type only; nothing throws it here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
