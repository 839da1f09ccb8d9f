package CalvoRio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A file opened for reading at any position: seek, then readByte or read a block. RangeInputStream
 * reads its windows from one.
 */
class RandomAccessSource extends RandomAccessFile
{
	public RandomAccessSource(File file) throws FileNotFoundException
	{
		super(file, "r");
	}

	public RandomAccessSource(String path) throws FileNotFoundException
	{
		super(path, "r");
	}
}
