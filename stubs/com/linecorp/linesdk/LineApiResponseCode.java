// Stand-in for the LINE SDK, which is not on this machine: the outcome of a LINE call.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, INTERNAL_ERROR
}
