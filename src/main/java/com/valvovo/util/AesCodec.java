/*
 * Encrypts and decrypts strings with AES, using a 16-byte key that is rebuilt on every call from
 * the app name, the package name and integer resources, and carries ciphertext as uppercase hex
 * text. encrypt turns the string into default-charset bytes, runs the cipher and hex-encodes the
 * result. decrypt parses the hex back to bytes, runs the cipher in decrypt mode and decodes with
 * the default charset. Nothing is stored, so any change to those inputs changes the key, and text
 * encrypted before the change no longer decrypts to the same string.
 */
package com.valvovo.util;

import android.content.Context;

import com.agm.automaticwifiweblogin.R;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCodec {

    // Builds the 16-byte AES key from the app name, package name and resource values.
    private static byte[] deriveKey(Context context)
    {
        String name = context.getString(R.string.app_name);
        String packageName = context.getPackageName();
        // Each slot takes one value cast to byte. The package name needs at least seven characters
        // and the app name at least one, or substring throws StringIndexOutOfBoundsException.
        byte[] key = new byte[16];
        byte[] label = new byte[1];
        label[0] = (byte)name.toLowerCase().substring(0, 1).charAt(0);
        key[0] = (byte) name.toLowerCase().substring(0, 1).charAt(0);
        key[1] = 56+1;
        // The cast keeps only the low 8 bits of the resource value, so versions 1 and 257 give the
        // same key byte.
        key[2] = (byte)context.getResources().getInteger(R.integer.version);
        key[3] = (byte) "https://".charAt(6);
        key[4] = (byte)packageName.substring(3,5).charAt(1);
        key[5] = (byte)packageName.substring(1,6).charAt(3);
        key[6] = (byte)context.getResources().getInteger(R.integer.version);
        key[7] = (byte) "https://".charAt(0);
        key[8] = (byte)packageName.substring(3,4).charAt(0);
        key[9] = (byte)packageName.substring(1,4).charAt(2);
        key[10] = (byte)packageName.substring(3,4).charAt(0);
        key[11] = (byte)context.getResources().getInteger(R.integer.rating);
        key[12] = (byte) "https://".charAt(5);
        key[13] = (byte)context.getResources().getInteger(R.integer.version);
        key[14] = (byte)packageName.substring(0,4).charAt(1);
        key[15] = (byte)packageName.substring(1,7).charAt(3);
        return key;
    }

    /**
     * The default "AES" cipher pads, so the output is whole 16-byte blocks: a 5-byte input gives
     * 16 bytes, which is 32 hex characters. A null input throws NullPointerException.
     */
    public static String encrypt(Context context, String input)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
       byte[] key = getSecretKey(context);
        byte[] crypted = encryptAes(key, input.getBytes());
        return bytesToHex(crypted);
    }

    /**
     * Expects the even-length hex text that encrypt produced; a wrong key or altered text usually
     * ends in BadPaddingException.
     */
    public static String decrypt(Context context, String input)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] output = decryptAes(context, hexToBytes(input));
        return new String(output);
    }

    // Returns the raw AES Key.
    private static byte[] getSecretKey(Context context) {
        // getEncoded gives back the same 16 bytes that deriveKey built, so encrypt and decrypt use
        // matching keys.
        SecretKeySpec key = new SecretKeySpec(deriveKey(context), "AES");
        return key.getEncoded(); // Get raw AES Key in byte format
    }

    private static byte[] encryptAes(byte[] key, byte[] input)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(input);
    }

    private static byte[] decryptAes(Context context, byte[] input)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(deriveKey(context), "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(input);
    }

    /**
     * Reads two characters per byte, in upper or lower case: FF parses to 255, and byteValue turns
     * that into -1. The integer division drops an odd trailing character, and a non-hex pair
     * throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i != result.length; ++i) {
            result[i] = Integer.valueOf(
                    hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * The mask is needed because >> sign-extends: byte 0xA7 is -89, -89 >> 4 is -6, and -6 & 0x0f
     * is 10, so the output is A7.
     */
    private static void appendHexByte(StringBuffer buf, byte b) {
        buf.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append(
                "0123456789ABCDEF".charAt(b & 0x0f));
    }

    /**
     * Null and empty arrays both yield an empty string; otherwise the output has two characters
     * per byte.
     */
    public static String bytesToHex(byte[] values) {
        if (values == null)
            return "";
        StringBuffer buf = new StringBuffer(values.length * 2);
        for (int i = 0; i < values.length; ++i) {
            appendHexByte(buf, values[i]);
        }
        return buf.toString();
    }
}
