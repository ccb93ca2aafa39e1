// Stands in for the Google Mobile Ads SDK's MediaContent (play-services-ads).
package com.google.android.gms.ads;

public interface MediaContent {
}
