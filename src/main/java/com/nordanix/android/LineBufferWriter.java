/*
 * Gathers written characters into a buffer that is emptied at each newline and on flush or close,
 * so nothing written is kept or passed on.
 */
package com.nordanix.android;

class LineBufferWriter extends java.io.Writer
{
	private StringBuilder buffer = new StringBuilder();
	
	
	private void clearBuffer()
	{
		if (buffer.length() > 0)
		{
			buffer.delete(0, buffer.length());
		} // if
	} // clearBuffer

	
	public void close()
	{
		clearBuffer();
	} // close
	
	
	public void flush()
	{
		clearBuffer();
	} // flush
	
	
	public void write(final char[] charBuffer, final int start, final int length)
	{
		for (int i = 0; i < length; i++)
		{
			char c = charBuffer[start + i];
			
			if (c == '\n')
			{
				clearBuffer();
			} // if
			else
			{
				buffer.append(c);
			} // else
		} // for
	} // write
} // class LineBufferWriter
