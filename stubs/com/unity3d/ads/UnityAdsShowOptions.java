// Stand-in for the Unity Ads SDK, which is not on this machine: the options of a show.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
