// Stand-in for the native (feed) ad SDK's error codes.
package com.drabedex.android.guli.proguard;

public enum AdErrorCode {
    NO_AD
}
