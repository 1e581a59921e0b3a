package edu.bu.signstream.common.util.vo.ss3.media;

import java.io.File;

/**
 * A media file of the collection.
 */
public class SS3MediaFile
{
	private final File file;

	public SS3MediaFile(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}
}
