/*
 * Static stream helpers that copy through a buffer of the caller's chosen size and never close the
 * streams they are given; tryClose is there for that. streamToByteArray builds on the unbounded
 * copy.
 */
package it.jalritix.bcl.IO;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class IOUtils {

	private IOUtils() {
	}

	/**
	 * Closes the given object, ignoring a null one and any error while closing.
	 */
	public static void tryClose(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			// Only IOException is swallowed; a runtime exception thrown by close still propagates.
			closeable.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	/**
	 * Copies the whole input stream to the output stream.
	 */
	public static void copyStream(InputStream in, OutputStream out, int bufferSize) throws IOException {
		// bufferSize must be above zero: a read into an empty buffer returns 0 rather than -1, so
		// the loop would never see the end of the stream.
		byte[] buffer = new byte[bufferSize];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
	}

	/**
	 * Copies exactly {@code length} bytes, leaving the rest of the input stream unread.
	 *
	 * @throws IOException if the stream ends before {@code length} bytes are read
	 */
	public static void copyStream(InputStream in, OutputStream out, int bufferSize, long length) throws IOException {
		byte[] buffer = new byte[bufferSize];
		long left = length;
		while (left > 0) {
			// The cast cannot overflow, because the smaller value is at most buffer.length.
			// Example: a length of 10000 with a 4096-byte buffer reads at most 4096, 4096, then
			// 1808 bytes. A length of zero or less copies nothing.
			int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
			if (read == -1)
				throw new IOException("Stream ended " + left + " bytes before the expected length " + length);
			out.write(buffer, 0, read);
			left -= read;
		}
	}

	/**
	 * Reads the whole stream.
	 */
	public static byte[] streamToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads in 4096-byte chunks until the end of the stream. The stream is left open for the
		// caller to close.
		copyStream(in, out, 0x1000);
		return out.toByteArray();
	}
}
