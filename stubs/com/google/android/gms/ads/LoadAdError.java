// Stand-in for the ads SDK's load error type.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
