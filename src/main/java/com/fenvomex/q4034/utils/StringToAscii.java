/*
 * Turns a string into uppercase hexadecimal text, one byte at a time, using a recursive
 * decimal-to-hex converter.
 */
package com.fenvomex.q4034.utils;

public class StringToAscii {
	
	/**
	 * Maps a single digit from 0 to 15 to its hex character, and values below 10 come out as their
	 * decimal digits.
	 */
	private static String toHexUtil(int n) {
        String rt = "";
        switch (n) {
        case 10:
            rt += "A";
            break;
        case 11:
            rt += "B";
            break;
        case 12:
            rt += "C";
            break;
        case 13:
            rt += "D";
            break;
        case 14:
            rt += "E";
            break;
        case 15:
            rt += "F";
            break;
        default:
            rt += n;
        }
        return rt;
    }

	// 十进制转化为十六进制
	public static String toHex(int n) {
	StringBuilder sb = new StringBuilder();
	String s;
	// When n is below 16, the result is a single digit. Otherwise the higher digits come from
	// recursing on n / 16, and the digit for n % 16 is appended; for example, 255 gives toHex(15)
	// + "F" = "FF".
	if (n / 16 == 0) { 
	s = toHexUtil(n); 
	} else { 
	String t = toHex(n / 16); 
	int nn = n % 16; 
	sb.append(t).append(toHexUtil(nn)); 
	s = sb.toString(); 
	} 
	return s; 
	}


	// 字符串转化为ascii
	public static String parseAscii(String str) {
		StringBuilder sb = new StringBuilder();
		// Uses the platform default charset, and each byte is masked with 0xff to give 0 to 255.
		// No padding is added, so byte 10 becomes "A" rather than "0A", while "A" (byte 65)
		// becomes "41".
		byte[] bs = str.getBytes();
		for (int i = 0; i < bs.length; i++) {
			sb.append(StringToAscii.toHex(bs[i] & 0xff));// 将每个字节转化为十六进制
		}
		return sb.toString();
	}
}
