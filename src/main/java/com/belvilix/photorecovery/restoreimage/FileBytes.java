package com.belvilix.photorecovery.restoreimage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBytes
{
	public static byte[] readFileBytes(File file)
	{
		// The length is cast to int before the 1 MiB limit check. Files over 1 MiB give null, as
		// does a read error.
		int fSize = (int)file.length();
		if (fSize > (1024 * 1024)) return null;

		byte[] bytes = new byte[fSize];

		RandomAccessFile fStream;
		try {
			fStream = new RandomAccessFile(file, "r");
			try {
				fStream.readFully(bytes);
			}
			finally {
				fStream.close();
			}
		}
		catch (IOException err) {
			err.printStackTrace();
			return null;
		}

		return stripHeader(bytes);
	}

	/**
	 * Skips the first 6 bytes and the last byte. For example, 10 bytes in gives 3 bytes out, taken
	 * from indices 6 to 8.
	 */
	public static byte[] stripHeader(byte[] bytes) {
		byte[] stripped = null;

		// Inputs of 7 bytes or fewer return null.
		if (bytes.length > 7) {
			stripped = new byte[bytes.length - 7];
			for (int i = 0; i < stripped.length; i++) {
				stripped[i] = bytes[i + 6];
			}
		}

		return stripped;
	}
}
