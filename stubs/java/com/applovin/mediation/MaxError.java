// Stand-in for AppLovin MAX (an ad service, not rebuilt here): why an ad failed.
package com.applovin.mediation;

public interface MaxError {
}
