// Stand-in for the AppLovin MAX SDK, which is not on this machine: the configuration initialization hands over.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
