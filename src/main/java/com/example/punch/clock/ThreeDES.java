/*
 * Triple-DES helpers in ECB mode with PKCS5 padding that exchange Base64 text. Both methods derive
 * the key the same way from the UTF-8 bytes of the key string, so a value round-trips only with
 * the same key string. WoAnalytics uses them to encrypt the app ID and each log record and to
 * decrypt the server-issued dynamic key.
 */
package com.example.punch.clock;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class ThreeDES{
    /**
     * 3DES(算法/模式/补码方式)
     * ECB是电子密码本（Electronic codebook）；CBC是加密分组链接（Cipher-block chaining）
     */
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";
    /**
     * Applies only to the key bytes; plaintext and decrypted text use the platform default
     * charset.
     */
    private static final String ENCODING = "UTF-8";

     /**
     * DESede  BLOCK 解密
     */
    public static String decryptThreeDESECB(String src, String key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        //--通过base64,将字符串转成byte数组
        byte[] bytesrc = Base64.decode(src, Base64.DEFAULT);
        //--解密的key
        DESedeKeySpec dks = new DESedeKeySpec(key.getBytes(ENCODING));
        // DESedeKeySpec uses the first 24 key bytes; a key string shorter than 24 UTF-8 bytes
        // fails with InvalidKeyException.
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey securekey = keyFactory.generateSecret(dks);
        //--Chipher对象解密
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, securekey);
        // doFinal strips the PKCS5 padding and usually throws BadPaddingException when the key is
        // wrong or the input is damaged.
        byte[] retByte = cipher.doFinal(bytesrc);
        return new String(retByte);
    }

    /**
     * DESede BLOCK 加密
     */
    public static String encryptThreeDESECB(String src, String key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        //--生成key
        DESedeKeySpec dks = new DESedeKeySpec(key.getBytes(ENCODING));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, securekey);
        // Padding fills whole 8-byte blocks, so a 20-byte text becomes 24 bytes and 32 Base64
        // characters; the line breaks Base64.DEFAULT inserts are stripped below to give one line.
        byte[] retByte = cipher.doFinal(src.getBytes());

        //用base64将byte数组转字符串
        return new String(Base64.encode(retByte,Base64.DEFAULT),"utf-8").replaceAll("\r",
                "").replaceAll("\n","");
    }

}
