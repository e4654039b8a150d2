/*
 * Base64 encoder over the usual 64-character alphabet. Each three input bytes become four
 * characters, and one or two leftover bytes are padded with == or =. An empty array gives an empty
 * string.
 */
package com.dalrovo.launcher.util;

public class Base64
{
	private static final char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte[] data)
	{
		int start = 0;
		int len = data.length;
		StringBuffer buf = new StringBuffer(data.length * 3 / 2);

		int end = len - 3;
		int i = start;
		int n = 0;
		// Packs three bytes into a 24-bit value and emits four 6-bit indexes. After every 15
		// groups (60 characters) a space is appended, so long output is not continuous Base64.
		while (i <= end)
		{
			int d = ((((int) data[i]) & 0x0ff) << 16)
					| ((((int) data[i + 1]) & 0x0ff) << 8)
					| (((int) data[i + 2]) & 0x0ff);
			buf.append(legalChars[(d >> 18) & 63])
					.append(legalChars[(d >> 12) & 63])
					.append(legalChars[(d >> 6) & 63])
					.append(legalChars[d & 63]);
			i += 3;
			if (n++ >= 14)
			{
				buf.append(" ");
				n = 0;
			}
		}
		// With two bytes left, their 16 bits fill three characters plus one =. Example: M and a
		// give TWE=.
		if (i == start + len - 2)
		{
			int d = ((((int) data[i]) & 0x0ff) << 16)
					| ((((int) data[i + 1]) & 255) << 8);
			buf.append(legalChars[(d >> 18) & 63])
					.append(legalChars[(d >> 12) & 63])
					.append(legalChars[(d >> 6) & 63]).append("=");
		}
		else if (i == start + len - 1)
		{
			int d = (((int) data[i]) & 0x0ff) << 16;
			buf.append(legalChars[(d >> 18) & 63])
					.append(legalChars[(d >> 12) & 63]).append("==");
		}
		return buf.toString();
	}

}
