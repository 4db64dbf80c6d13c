/*
 * Wraps DES encryption. A key string is cut or zero-padded to eight bytes and two ciphers are
 * built from it; the string methods turn text into hex ciphertext and back through byteArr2HexStr
 * and hexStr2ByteArr. Every constructor also stores its ciphers in static fields, so the static
 * byte-array encrypt and decrypt use the most recently built instance and need one to exist first.
 * getDeviceSecurity returns bytes built from the Wi-Fi MAC string, the lowercase device name and
 * the manufacturer's hash code.
 */
package com.tencent.upload.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.upload.a.b;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密工具类
 * DES是一种对称加密算法，即加密和解密使用相同密钥的算法。
 *
 * 另外可根据WIFI的MAC地址和设备信息生成设备安全信息
 */
public class DESUtil {

    /**
     * Used by the no-argument constructor; only the first eight bytes of it form the key.
     */
    private static String strDefaultKey = "0123456789ABCDEF";

    /**
     * Shared by every instance and replaced each time a constructor runs.
     */
    private static Cipher encryptCipher;

    private static Cipher decryptCipher;

    private Cipher mEncryptCipher;

    private Cipher mDecryptCipher;

    /**
     * 将byte数组转换为表示16进制值的字符串， 如：byte[]{8,18}转换为：0812， 和public static byte[] hexStr2ByteArr(String strIn)
     * 互为可逆的转换过程
     *
     * @param arrB 需要转换的byte数组
     * @return 转换后的字符串
     */
    public static String byteArr2HexStr(byte[] arrB) {
        int iLen = arrB.length;
        // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            // 把负数转换为正数
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            // 小于0F的数需要在前面补0
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    /**
     * 将表示16进制值的字符串转换为byte数组， 和public static String byteArr2HexStr(byte[] arrB)
     * 互为可逆的转换过程
     *
     * @param strIn 需要转换的字符串
     * @return 转换后的byte数组
     */
    public static byte[] hexStr2ByteArr(String strIn) {
        // Expects an even number of hex digits; with an odd length, the final two-character read
        // runs past the end and throws.
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;
        // 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
        byte[] arrOut = new byte[iLen / 2];
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            // parseInt yields 0..255 and the cast keeps the low eight bits, so "ff" becomes -1.
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }

    /**
     * 默认构造方法，使用默认密钥
     *
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     */

    public DESUtil() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        this(strDefaultKey);
    }

    /**
     * 指定密钥构造方法
     *
     * @param strKey 指定的密钥
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     */
    public DESUtil(String strKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The key bytes come from the platform default charset.
        Key key = getKey(strKey.getBytes());
        // Naming only "DES" leaves the mode and padding to the provider's defaults.
        mEncryptCipher = Cipher.getInstance("DES");
        mEncryptCipher.init(Cipher.ENCRYPT_MODE, key);
        mDecryptCipher = Cipher.getInstance("DES");
        mDecryptCipher.init(Cipher.DECRYPT_MODE, key);
        // Overwrites the static ciphers, so static encrypt and decrypt use the key from this
        // constructor.
        encryptCipher = mEncryptCipher;
        decryptCipher = mDecryptCipher;
    }

    /**
     * 加密字节数组
     *
     * @param arrB 需要加密的字节数组
     * @return 加密后的字节数组
     */
    public static byte[] encrypt(byte[] arrB) throws BadPaddingException, IllegalBlockSizeException {
        return encryptCipher.doFinal(arrB);
    }

    /**
     * 加密字符串
     *
     * @param strIn 需要加密的字符串
     * @return 加密后的字符串
     */
    public String encrypt(String strIn) throws BadPaddingException, IllegalBlockSizeException {
        if (strIn == null) {
            // A null input is encrypted as the empty string.
            strIn = "";
        }
        // The ciphertext is returned as hex, two characters per byte.
        return byteArr2HexStr(mEncryptCipher.doFinal(strIn.getBytes()));
    }

    /**
     * 解密字节数组
     *
     * @param arrB 需要解密的字节数组
     * @return 解密后的字节数组
     */
    public static byte[] decrypt(byte[] arrB) throws BadPaddingException, IllegalBlockSizeException {
        return decryptCipher.doFinal(arrB);
    }

    /**
     * 解密字符串
     *
     * @param strIn 需要解密的字符串
     * @return 解密后的字符串
     */
    public String decrypt(String strIn) throws BadPaddingException, IllegalBlockSizeException {
        // Expects hex produced by encrypt(String) under the same key; doFinal throws the declared
        // exceptions when the bytes do not decrypt.
        return new String(mDecryptCipher.doFinal(hexStr2ByteArr(strIn)));
    }

    /**
     * 从指定字符串生成密钥，密钥所需的字节数组长度为8位 不足8位时后面补0，超出8位只取前8位
     *
     * @param arrBTmp 构成该字符串的字节数组
     * @return 生成的密钥
     */
    private Key getKey(byte[] arrBTmp) {
        // 创建一个空的8位字节数组（默认值为0）
        byte[] arrB = new byte[8];

        // 将原始字节数组转换为8位
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }

        // 生成密钥
        Key key = new javax.crypto.spec.SecretKeySpec(arrB, "DES");

        return key;
    }

    /**
     *  设备安全信息：WIFI的MAC地址 + 设备名 + 厂商名的哈希值
     */
    public static byte[] getDeviceSecurity() {
        byte[] ret = new byte[]{0, 1, 2, 3, 4, 5};
        // Joins the MAC string, the lowercase device name and the manufacturer hash code into one
        // string.
        String macAddress = getMacAddress() + getDeviceMixInfo();
        if(macAddress!=null) {
            // Bytes come from the platform default charset.
            ret = macAddress.getBytes();
        }
        return ret;
    }

    private static String getMacAddress() {
        String macAddress = "";
        // When the Context from b.a(), the WifiManager or the connection info is null, the empty
        // string is returned.
        Context ctx = b.a();
        if (ctx != null) {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            }
        }
        return macAddress;
    }

    private static String getDeviceMixInfo(){
        String vendor = android.os.Build.MANUFACTURER;
        // String.hashCode can be negative, so a minus sign may follow the device name.
        return android.os.Build.DEVICE.toLowerCase()+vendor.hashCode();
    }

}
