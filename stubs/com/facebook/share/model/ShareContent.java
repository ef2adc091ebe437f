// Stand-in for the Facebook SDK, which is not on this machine: content to share.
package com.facebook.share.model;

public abstract class ShareContent {
}
