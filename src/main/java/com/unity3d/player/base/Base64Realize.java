/*
 * Converts between strings and Base64 text, treating each char as one ISO-8859-1 byte; encode
 * emits no line breaks, and decode uses the default flags.
 */
package com.unity3d.player.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 字符串与Base64互转，字符串按ISO-8859-1逐字节对应
 */
public class Base64Realize {

    public String encode(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
    }

    public String decode(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
    }
}
