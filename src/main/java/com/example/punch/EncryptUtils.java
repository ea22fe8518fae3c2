/*
 * Java entry points to native encryption, decryption, key and host routines, whose library loads
 * when the class initialises.
 */
package com.example.punch;

public class EncryptUtils
{
    native public static String encrypt(Object context, String data);
    native public static String decrypt(Object context, String data);
    native public static String getStaticKey();
    native public static String getHost();


    static
    {
        System.loadLibrary("UnicomPunch");
    }
}
