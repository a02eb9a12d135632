/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding, using a 16-character key
 * encoded as UTF-8. Encrypt turns UTF-8 plaintext into cipher bytes, maps each byte to one
 * ISO-8859-1 char, and Base64-encodes that string with Base64Realize. Decrypt reverses each step.
 * Both return null on a null key, a wrong key length or any exception.
 */
package com.unity3d.player.base;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    //加密
    public static String Encrypt(String context, String key) {
        if (key==null) {
            System.out.print("Key为空null");
            return null;
        }

        // The check counts characters, not bytes, so only an ASCII key is certain to give the
        // 16-byte key of AES-128.
        if (key.length()!=16) {
            System.out.print("Key长度不是16位");
            return null;
        }
        try {
            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,skeySpec);//使用加密模式初始化 密钥
            byte[] encrypted = cipher.doFinal(context.getBytes(StandardCharsets.UTF_8));//按utf-8编码
            // ISO-8859-1 maps each byte 0–255 to exactly one char, so the encoder receives the
            // cipher bytes without loss.
            return new Base64Realize().encode(new String(encrypted, StandardCharsets.ISO_8859_1));

        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    //解密
    public static String Decrypt(String context, String key) {
        try {
            if (key==null) {
                System.out.print("Key为空null");
                return null;
            }
            if (key.length()!=16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,skeySpec);//使用解密模式初始化 密钥
            String base64Str = new Base64Realize().decode(context);
            try {
                // The same ISO-8859-1 mapping turns the decoded chars back into the original
                // bytes; a wrong key or damaged input fails on padding and returns null.
                byte[] encrypted = cipher.doFinal(base64Str.getBytes(StandardCharsets.ISO_8859_1));
                return new String(encrypted, StandardCharsets.UTF_8);
            } catch (Exception e){
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }
}
