package com.unity3d.player.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cipher that app.json is read with, under a key of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class AESUtilsTest {

    private static final String KEY = "test-key-16-byte";

    @Test
    public void encryptDecryptRoundTrip() {
        String text = "{\"baseID\":7,\"name\":\"Köln 价格 €\"}";
        String sealed = AESUtils.Encrypt(text, KEY);
        assertEquals(text, AESUtils.Decrypt(sealed, KEY));
        // ECB under one key: the same text always gives the same cipher text.
        assertEquals(sealed, AESUtils.Encrypt(text, KEY));
    }

    @Test
    public void base64KeepsEveryByte() {
        StringBuilder all = new StringBuilder();
        for (char c = 0; c < 256; c++) {
            all.append(c);
        }
        Base64Realize base64 = new Base64Realize();
        assertEquals(all.toString(), base64.decode(base64.encode(all.toString())));
        // One byte a char: "\u00ff" is the byte 0xff, not its two UTF-8 bytes.
        assertEquals("/w==", base64.encode("\u00ff"));
    }

    @Test
    public void badKeyOrTextGivesNull() {
        String sealed = AESUtils.Encrypt("secret", KEY);
        assertNull(AESUtils.Encrypt("secret", null));
        assertNull(AESUtils.Encrypt("secret", "short-key"));
        assertNull(AESUtils.Decrypt(sealed, "test-key-16-byte-long"));
        assertNull(AESUtils.Decrypt(sealed, "other-key-16byte"));
        assertNull(AESUtils.Decrypt("not base64 !", KEY));
    }
}
