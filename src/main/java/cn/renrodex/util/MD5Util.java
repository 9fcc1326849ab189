/*
 * Computes a file's MD5 by mapping the whole file read-only into memory and digesting it. Returns
 * lowercase hex, or null on any failure.
 */
package cn.renrodex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class MD5Util {

	public static String getMd5ByFile(File file) {
		String value = null;
		FileInputStream in = null;
		
		try {
			in = new FileInputStream(file);
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			BigInteger bi = new BigInteger(1, md5.digest());
			
			// BigInteger drops leading zeros, so a digest whose first byte is 0x0f gives 31 hex
			// characters, not 32.
			value = bi.toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return value;
	}
}
