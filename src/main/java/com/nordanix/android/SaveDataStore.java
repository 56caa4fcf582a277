package com.nordanix.android;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A string table written after the SaveData header: an int count, then each key and value as
 * zero-terminated single-byte strings.
 */
public class SaveDataStore
{
	private Hashtable entries = new Hashtable();
	
	public void clear()
	{
		entries.clear();
	} // clear
	
	public void save(FileOutputStream stream) throws IOException
	{
		// Hashtable order is not fixed, so the pair order in the file can change between saves.
		FileUtils.writeInt(stream, entries.size());
		
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			FileUtils.writeByteString(stream, key);
			FileUtils.writeByteString(stream, (String)entries.get(key));
		}
	} // save
	
	public void load(FileInputStream stream) throws IOException
	{
		// The table ends up holding only what this file gives; a read that fails midway leaves the
		// pairs read so far.
		entries.clear();
		
		int count = FileUtils.readInt(stream);
		for (int i = 0; i < count; i++)
		{
			String key = FileUtils.readString(stream);
			// A key that appears twice keeps its later value.
			entries.put(key, FileUtils.readString(stream));
		}
	} // load
} // class SaveDataStore
