// Stand-in for the AppLovin MAX SDK, which is not on this machine: what the rewarded ad's listener is handed.
package com.applovin.mediation;

/**
 * Empty here; the MAX SDK's MaxError has getCode and getMessage.
 */
public interface MaxError {
}
