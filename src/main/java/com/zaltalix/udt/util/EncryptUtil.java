/*
 * Encrypts and decrypts strings with AES in CBC mode under the fixed key from getKey. encrypt pads
 * the trimmed UTF-8 text by hand and prepends a fresh 16-character IV, then turns the result into
 * URL-safe Base64 with no '=' signs. decrypt undoes each step in reverse and reads the first 16
 * bytes back as the IV. A third method decrypts raw bytes with a key and IV supplied by the
 * caller.
 */
package com.zaltalix.udt.util;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /**
     * Each IV character is drawn from these 16, so the IV is always 16 ASCII bytes, one AES block.
     */
    private static final String HEX = "0123456789ABCDEF";

    public static String getKey() {
        return "YOUR_AES_KEY_16B";
    }

    /**
     * Returns "" for null or empty input and null if any cipher step throws.
     */
    public static String encrypt(String data) {
        if (data == null || data.length() == 0) {
            return "";
        }

        try {
            String cIv = getIV();
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();

            byte[] dataBytes = data.trim().getBytes("UTF-8");
            int plaintextLength = dataBytes.length;
            // The mode has no padding, so the code pads here, and it always adds between 1 and
            // blockSize bytes. Example: 5 bytes get 11 bytes of value 11, while 16 bytes get a
            // full extra block of 16s.
            int padding = blockSize - plaintextLength % blockSize;
            plaintextLength += padding;
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            char padChar = (char) padding;
            for (int i = 0; i < padding; i++) {
                plaintext[dataBytes.length + i] = (byte) padChar;
            }

            String key=getKey();

            // getBytes() uses the platform charset, and init fails unless the key is 16, 24 or 32
            // bytes long.
            SecretKeySpec keyspec = new SecretKeySpec(key.trim().getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(cIv.trim().getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            byte[] encrypted = cipher.doFinal(plaintext);

            // The IV goes first so that decrypt can find it at a fixed offset and read the
            // ciphertext from byte 16 on.
            byte[] finalEncrypt = new byte[ivspec.getIV().length+ encrypted.length];// IV + 密文

            System.arraycopy(ivspec.getIV(), 0, finalEncrypt, 0, ivspec.getIV().length);
            System.arraycopy(encrypted, 0, finalEncrypt, ivspec.getIV().length, encrypted.length);

            return safeB64Encode(finalEncrypt);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Expects text produced by encrypt; returns "" for empty input and on any failure.
     */
    public static String decrypt(String data) {
        if (data == null || data.length() == 0) {
            return "";
        }
        try {

            data = data.replace("_", "/");
            data = data.replace("-", "+");
            // 还原 URL 安全的 Base64，并补齐被去掉的 = 号
            int remainder = data.length() % 4;
            if (remainder > 0) {
                // Example: a 22-character string leaves remainder 2, so "====".substring(2)
                // appends "==".
                data += "====".substring(remainder);
            }

            byte[] decoded = Base64.decode(data.getBytes("UTF-8"), Base64.NO_WRAP);
            int length = decoded.length;

            byte[] iv = new byte[16];
            System.arraycopy(decoded, 0, iv, 0, iv.length);

            // Fewer than 16 decoded bytes make this length negative; the exception is caught below
            // and "" is returned.
            byte[] cipherText = new byte[length - iv.length];
            System.arraycopy(decoded, 16, cipherText, 0, cipherText.length);

            String key=getKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            SecretKeySpec keyspec = new SecretKeySpec(key.trim().getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            byte[] original = cipher.doFinal(cipherText);
            String originalString = new String(original, "UTF-8");
            // trim() removes the padding because every pad byte is between 1 and 16, below a
            // space. It also strips any whitespace at the ends of the original text, which encrypt
            // had trimmed already.
            return originalString.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * Does no Base64 or IV handling, and data must be a whole number of 16-byte blocks because the
     * mode has no padding. The result is decoded in the platform charset, not UTF-8, and null is
     * returned on failure.
     */
    public static String decrypt(byte [] data, String key, byte [] iv){
        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            SecretKeySpec keyspec = new SecretKeySpec(key.trim().getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            byte[] original = cipher.doFinal(data);
            String originalString = new String(original);
            return originalString.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Makes Base64 URL-safe by turning '/' into '_' and '+' into '-' and dropping '='; decrypt
     * reverses all three changes.
     */
    private static String safeB64Encode(byte []msg){

        if (msg == null){
            return null;
        }
        String result = new String(Base64.encode(msg, Base64.NO_WRAP)).trim();
        result = result.replace("/", "_");

        result = result.replace("+", "-");

        result = result.replace("=", "");//去除=号

        return result;

    }

    /**
     * 生成Initialization Vector
     */
    private static String getIV() {
        StringBuilder sb = new StringBuilder();
        // Every call draws 16 new characters, so each encrypt call uses its own IV.
        Random rand = new SecureRandom();

        for (int i = 0; i < 16; i++) {
            sb.append(HEX.charAt(rand.nextInt(16)));
        }
        return sb.toString();
    }


}
