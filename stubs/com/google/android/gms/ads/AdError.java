// Stand-in for the ads SDK's error type; the stand-ins never fail, so none is made.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdError, this stub has no code, message or domain.
 */
public class AdError {
}
