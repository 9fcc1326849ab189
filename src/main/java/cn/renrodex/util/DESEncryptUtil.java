/*
 * Encrypts bytes into an uppercase hex string and decrypts such hex strings back to text, using
 * DES/ECB/PKCS5Padding with one key held by an eager singleton. The key is built when the class
 * loads, from the system property renrodex.des.key, and the constructor also derives DestTail from
 * it. EncryStrHex space-pads the input, encrypts it with doEncrypt and hex-encodes each byte.
 * DecryStrHex reverses this by parsing the hex pairs, calling doDecrypt and trimming the decoded
 * text.
 */
package cn.renrodex.util;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncryptUtil {
    /**
     * Static fields initialise in textual order, so this is set before the singleton's constructor
     * calls InitKey.
     */
    private static String SECRET_KEY = System.getProperty("renrodex.des.key", "");

    private static DESEncryptUtil instance = new DESEncryptUtil();
    private SecretKey key;
    /**
     * Holds the hex of the second 8-byte cipher block of a fixed string, as filled in by
     * GetDestTail.
     */
    private String DestTail;
    /**
     * Holds the last charset name returned by either getEncoding method.
     */
    private String Encoding;

    private DESEncryptUtil() {
        try {
            key = InitKey();

            GetDestTail(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static DESEncryptUtil getInstance() {
        return instance;
    }

    /**
     * 加密
     *
     * @param key
     * @param data
     * @return
     * @throws Exception
     */
    public byte[] doEncrypt(Key key, byte[] data) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // 执行加密操作
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Do encrypt occurs Exception.["
                    + e.getMessage() + "]");
        }
    }

    /**
     * 返回加已加密密文的十六进制字符串
     *
     * @throws Exception
     */
    public String EncryStrHex(byte[] data) throws Exception {
        int lanType = 0;

        String dest = "";
        // Always adds 1 to 8 space bytes: length 5 gives 8 and length 8 gives 16. PKCS5 padding
        // then adds one more block, so 5 input bytes become 16 cipher bytes, or 32 hex characters.
        int len = data.length + (8 - data.length % 8);
        byte[] padded = new byte[len];
        for (int j = 0; j < len; j++) {
            if (j >= data.length) {
                padded[j] = (byte) 0x20;
            } else {
                padded[j] = data[j];
            }
        }
        byte[] encrypted = doEncrypt(key, padded);

        if (lanType == 0) {
            len = encrypted.length;
        } else {
            len = encrypted.length - 8;
        }

        for (int i = 0; i < len; i++) {
            // toHexString sign-extends negative bytes, so -100 gives ffffff9c and only the last
            // two digits are kept. Values 0 to 15 give one digit and get a leading zero, so 10
            // becomes 0A. Every byte therefore becomes exactly two characters.
            String hexByte = Integer.toHexString(encrypted[i]);
            if (hexByte.length() == 8) {
                hexByte = hexByte.substring(6, 8);
            }
            if (hexByte.length() == 1) {
                hexByte = "0" + hexByte;
            }

            dest = dest + hexByte.toUpperCase();
        }
        return dest;
    }

    /**
     * 解密(密文为十六进制字符串)
     *
     * @param data
     *            解密的字符串
     *
     * @return 解密后的字符串
     * @throws Exception
     */
    public String DecryStrHex(String data) throws Exception {
        try {
            int lanType = 0;
            if (lanType != 0) {
                data = data + DestTail;
            }
            int k = 0;

            // Expects an even-length string of hex pairs; with an odd length the last substring
            // throws, and that is rethrown as Exception.
            byte cipherBytes[] = new byte[data.length() / 2];

            for (int i = 0; i < data.length(); i = i + 2) // 每2位十六进制转为一个字节
            {
                String s = data.substring(i, i + 2);
                // The pair parses to a value from 0 to 255, and the byte cast maps 128 to 255 back
                // to negative bytes, undoing the encoder.
                cipherBytes[k] = (byte) Long.parseLong(s, 16);
                k = k + 1;
            }
            byte decrypted[] = doDecrypt(key, cipherBytes);
            // trim removes the space padding added by EncryStrHex, along with any leading or
            // trailing whitespace of the original text. The platform default charset decodes the
            // bytes.
            return (new String(decrypted, this.getEncoding())).trim();
        } catch (Exception e) {
            throw new Exception("Do encrypt occurs Exception.["
                    + e.getMessage() + "]");
        }
    }

    /**
     * 解密(密文为十六进制字符串)
     *
     * @param data
     *            解密的字符串
     * @param encode
     *            字符编码
     *
     * @return 解密后的字符串
     * @throws Exception
     */
    public String DecryStrHex(String data, String encode) throws Exception {
        try {
            int lanType = 0;
            if (lanType != 0) {
                data = data + DestTail;
            }
            int k = 0;

            byte cipherBytes[] = new byte[data.length() / 2];

            for (int i = 0; i < data.length(); i = i + 2) // 每2位十六进制转为一个字节
            {
                String s = data.substring(i, i + 2);
                cipherBytes[k] = (byte) Long.parseLong(s, 16);
                k = k + 1;
            }
            byte decrypted[] = doDecrypt(key, cipherBytes);
            // Same as the one-argument version, except the caller's charset name decodes the text.
            return (new String(decrypted, this.getEncoding(encode))).trim();
        } catch (Exception e) {
            throw new Exception("Do encrypt occurs Exception.["
                    + e.getMessage() + "]");
        }
    }

    /**
     * 解密
     *
     * @param key
     * @param raw
     * @return
     * @throws Exception
     */
    public static byte[] doDecrypt(Key key, byte[] raw) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(raw);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Do decrypt occurs Exception.["
                    + e.getMessage() + "]");
        }
    }

    /**
     * 返回Cipher
     *
     * @param key
     * @param cipherMode
     * @return
     * @throws Exception
     */
    public static Cipher getCipher(Key key, int cipherMode) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(cipherMode, key);
            return cipher;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Generate Cipher occurs Exception.["
                    + e.getMessage() + "]");
        }
    }

    /**
     * Des初始化
     *
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static SecretKey InitKey() throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        String desKey = SECRET_KEY;
        byte rawKeyData[] = desKey.getBytes();
        // DESKeySpec uses the first 8 bytes of the key material and throws InvalidKeyException if
        // there are fewer; getBytes uses the platform default charset.
        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(dks);

    }

    public void GetDestTail(Key key) throws Exception {
        try {
            String Str = "damaimaitian";// 警告：不允许修改！！！
            String hexByte;
            DestTail = "";
            byte[] raw = doEncrypt(key, Str.getBytes());
            // A 12-byte input encrypts to 16 bytes, so indices 8 to 15 cover the whole second
            // block, hex-encoded by the same rules as EncryStrHex.
            for (int i = 8; i < 16; i++) {
                hexByte = Integer.toHexString(raw[i]);
                if (hexByte.length() == 8) {
                    hexByte = hexByte.substring(6, 8);
                }
                if (hexByte.length() == 1) {
                    hexByte = "0" + hexByte;
                }
                DestTail = DestTail + hexByte.toUpperCase();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records the name and returns it unchanged; an unknown name only fails later, when new String
     * uses it.
     */
    public String getEncoding(String encode) {
        this.Encoding = encode;
        return encode;

    }

    public String getEncoding() {
        this.Encoding = Charset.defaultCharset().name();
        return this.Encoding;

    }

}
