// Stand-in for com.google.ads.mediation.NetworkExtras (Google Mobile Ads SDK's legacy mediation marker
// interface, an ad service that can't be had here). Implemented by ads/extras/NetworkExtrasBundle.java.
package com.google.ads.mediation;

public interface NetworkExtras {
}
