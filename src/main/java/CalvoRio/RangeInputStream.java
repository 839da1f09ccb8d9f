/*
 * Input stream over a fixed window of a random-access source, from start up to start plus length.
 * Positions are absolute in the source, while getPosition and getLength are relative to start. The
 * constructor seeks the source to start, and IOExceptions are rethrown wrapped in ConfigException.
 */
package CalvoRio;

import java.io.IOException;
import java.io.InputStream;

class RangeInputStream extends InputStream implements SeekableInput
{
	RandomAccessSource source;
	long position;
	long end;
	long start;
	boolean seekOnRead = false;

	public RangeInputStream(RandomAccessSource source, long start, long length)
	{
		this.source = source;
		this.position = this.start = start;
		this.end = start + length;
		this.seekOnRead = false;
		try
		{
			source.seek(this.position);
		}
		catch (IOException ex)
		{
			throw new ConfigException(ex);
		}
	}
	
	public void setSeekOnRead(boolean seekOnRead)
	{
		this.seekOnRead = seekOnRead;
	}

	@Override
	public int available()
	{
		return (int)(end - position);
	}

	@Override
	public int read() throws IOException
	{
		if (position == end)
		{
			return -1;
		}
		
		if (!seekOnRead)
			source.seek(position);
		position++;
		return source.readByte() & 0xFF;
	}

	@Override
	public int read(byte[] buffer, int offset, int len)
	{
		if (len > end - position)
		{
			// Example: with position 95, end 100 and a request for 10 bytes, at most 5 are read;
			// with nothing left, -1 is returned.
			len = (int)(end - position);
			if (len == 0)
			{
				return -1;
			}
		}
		try
		{
			if (!seekOnRead)
				source.seek(position);
			int result = source.read(buffer, offset, len);
			if (result > 0)
			{
				position += result;
			}
			return result;
		}
		catch (IOException ex)
		{
			throw new ConfigException(ex);
		}
	}

	@Override
	public long skip(long n)
	{
		if (n < 0)
		{
			return 0;
		}
		
		if (n > end - position)
		{
			n = end - position;
		}
		
		position += n;
		if (seekOnRead)
		{
			try
			{
				source.seek(position);
			}
			catch (IOException ex)
			{
				throw new ConfigException(ex);
			}
		}
		
		return n;
	}

	@Override
	public long getPosition() 
	{
		return position - start;
	}

	@Override
	public long getLength() 
	{
		return end - start;
	}

	/**
	 * Closing does nothing, so the source stays open.
	 */
	@Override
	public void close() 
	{
	}

	@Override
	public InputStream toStream()
	{
		return this;
	}	
}
