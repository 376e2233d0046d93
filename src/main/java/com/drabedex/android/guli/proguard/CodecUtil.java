/*
 * Wraps Android Base64: encode emits a single line without breaks, and decode uses the default
 * flags.
 */
package com.drabedex.android.guli.proguard;

import android.util.Base64;

/** Base64 for the bytes of encrypted requests and replies. */
public class CodecUtil {
    public byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
