/*
 * Parses a binary asset header that starts with the separator byte 'B', followed by the file name
 * and the MIME type as two-byte-length-prefixed UTF-8 strings, then a four-byte file size.
 * readFromStream drives the steps in that fixed order. readString and readInt get their raw bytes
 * through readValue, which reverses the bytes into a native-ordered buffer. readBytes loops until
 * the exact count is read. Every read or format failure surfaces as an AssetDetailsReadException.
 */
package com.fenlenix.de.motifconnector.download;

import com.fenlenix.de.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds the three values parsed from one header; they are set only by readFromStream through the
 * private constructor.
 */
public class DEAssetDetails
{
	private final static char SEPARATOR = 'B';
	private String fileName;
	private int fileSize;
	private String mimeType;

	private DEAssetDetails(String fileName, String mimeType, int fileSize)
	{
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.fileSize = fileSize;
	}

	//Reads len bytes from stream, and returns it as byte[].
	//Throws AssetDetailsReadException at failure to read from the stream.
	private static byte[] readBytes(InputStream inputStream, int len) throws AssetDetailsReadException
	{
		try
		{
			// A len of 0 skips the loop and returns an empty array without touching the stream.
			byte[] buffer = new byte[len];
			int readBytes = 0;
			while(readBytes < len)
			{
				//Attempts read until len bytes is read
				int newReadBytes = inputStream.read(buffer, readBytes, len - readBytes);
				
				//At EOF before len bytes read
				if(newReadBytes <= 0)
				{
					throw new AssetDetailsReadException("Expected to read " + len + " bytes, read only: " + readBytes);
				}
				readBytes += newReadBytes;
			}
			return buffer;
		} catch (IOException e)
		{
			throw new AssetDetailsReadException("Failed to read the bytes.", e);
		}
	}
	
	//Reads in a file stream, and parses the header of local file. Returns a DEAssetDetails object
	//Throws AssetDetailsReadException at failure to read from the stream.
	public static DEAssetDetails readFromStream(InputStream inputStream)	throws AssetDetailsReadException
	{
		Utility.logD("Starting reading file from stream.");
		try 
		{
			int firstChar = inputStream.read();
			if((char)firstChar != SEPARATOR)
			{
				throw new AssetDetailsReadException("Separator not found. Found intead: " + (char)firstChar);
			}
			// The order must match the stream layout: name, then MIME type, then size, each read
			// starting where the previous one stopped.
			String fileName = readString(inputStream);
			Utility.logD("file name is: " + fileName);
			String mimeType = readString(inputStream);
			Utility.logD("mimetype: " + mimeType);
			int fileSize = readInt(inputStream);
			Utility.logD("fileSize: " + fileSize);
			return new DEAssetDetails(fileName, mimeType, fileSize);
		} catch (IOException e)
		{
			throw new AssetDetailsReadException("IOException occurred", e);
		}
	}
	
	private static int readInt(InputStream inputStream) throws AssetDetailsReadException
	{
		int valueSize = 4;
		ByteBuffer value = readValue(inputStream, valueSize);
		return value.getInt(0);
	}
	
	private static String readString(InputStream inputStream)	throws AssetDetailsReadException
	{
		ByteBuffer fileNameLengthBuffer = readValue(inputStream, 2);
		// The two-byte length is read as a signed short, so the largest length it can express is
		// 32767.
		int readFileNameSize = fileNameLengthBuffer.getShort(0);
		return readString(inputStream, readFileNameSize);
	}
	
	private static String readString(InputStream inputStream, int fileNameSize)	throws AssetDetailsReadException
	{
		// Serves both the file name and the MIME type, despite the parameter name.
		byte[] fileNameBuffer = readBytes(inputStream,	fileNameSize);
		try 
		{
			return new String(fileNameBuffer, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			//UTF-8 is always supported. Formal wrapping
			throw new AssetDetailsReadException("Invalid encoding exception", e);
		}
	}
	
	//Reads valueSize bytes in reversed order into a native-ordered buffer
	private static ByteBuffer readValue(InputStream inputStream, int valueSize) throws AssetDetailsReadException
	{
		byte[] bytes = readBytes(inputStream, valueSize);
		ByteBuffer valueBuffer = ByteBuffer.allocate(valueSize);
		// On a little-endian device the reversal makes stream bytes read as big-endian: stream 00
		// 00 01 00 is stored as 00 01 00 00, and getInt(0) yields 256.
		valueBuffer.order(ByteOrder.nativeOrder());
		for (int cp = 1; cp <= bytes.length; ++cp)
		{
			valueBuffer.put(bytes[bytes.length - cp]);
		}
		// readInt and readString read at absolute index 0, so the position reset does not affect
		// their result.
		valueBuffer.rewind();
		return valueBuffer;
	}

	/**
	 * Returns the file name parsed from the header.
	 */
	public String getFilePath()
	{
		return this.fileName;
	}

	public int getFileSize()
	{
		return this.fileSize;
	}

	public String getMimeType()
	{
		return this.mimeType;
	}
	
	public static class AssetDetailsReadException extends Exception
	{
		public AssetDetailsReadException(String message)
		{
			super(message);
		}
		
		public AssetDetailsReadException(String message, Throwable cause)
		{
			super(message, cause);
		}
		
	}
}
