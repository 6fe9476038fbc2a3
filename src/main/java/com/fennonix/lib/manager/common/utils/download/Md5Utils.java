/*
 * Hashes a string with MD5 and returns 16 lowercase hex characters taken from the middle of the
 * 32-character digest; DownloadTask uses the result as its file name.
 */
package com.fennonix.lib.manager.common.utils.download;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * 16位小写md5
     *
     * @param str 待加密的源字符串
     * @return 16位字符串
     */
    public static String md5(String str) {
        String md5Result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte digest[] = md.digest();
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < digest.length; i++) {
                int c = digest[i];
                // Bytes are signed, so -1 becomes 255 and is written as ff, and values below 16
                // get a leading zero, so 10 becomes 0a; every byte gives two characters.
                if (c < 0)
                    c += 256;
                if (c < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(c));
            }
            // Keeps characters 8 to 23, which are digest bytes 4 through 11.
            md5Result = sb.toString().substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Result;
    }
}
