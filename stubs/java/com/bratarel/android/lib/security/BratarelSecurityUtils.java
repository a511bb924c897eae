// Stand-in for the maker's Android base library (not available): encryption and signing of
// request data, with a key that the stand-in server (stubs/server) shares.
package com.bratarel.android.lib.security;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BratarelSecurityUtils {
    public static final String KEY = "garlevel-wifi-k1";
    private static BratarelSecurityUtils instance;

    public static BratarelSecurityUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BratarelSecurityUtils();
        }
        return instance;
    }

    /** AES-encrypts data with the shared key; Base64 out. */
    public String securityOperation(String data, int mode, int flags) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** SHA-256 of the key and data, in hex. */
    public String getSign(String data, int mode) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest((KEY + data).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
