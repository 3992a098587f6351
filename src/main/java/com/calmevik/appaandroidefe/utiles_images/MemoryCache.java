/*
 * Bitmap cache keyed by string id and held to a byte budget through one shared instance. The map
 * is a synchronized LinkedHashMap in access order, so reading an entry moves it to the end and
 * iteration begins with the least recently used entry. put keeps a running byte total, and
 * checkSize evicts from the front until the total fits the limit. getInstance sets the limit to a
 * third of the VM's maximum heap.
 */
package com.calmevik.appaandroidefe.utiles_images;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache
	{
	private static final String TAG = "MemoryCache";
	
	private static MemoryCache sInstance;

	public static MemoryCache getInstance()
		{
		if (sInstance == null)
			{
			sInstance = new MemoryCache();
			// For example, a 192 MB maximum heap gives a 64 MB limit.
			sInstance.setLimit(Runtime.getRuntime().maxMemory()/3);
			}
		return sInstance;
		}

	//last argument true for LRU ordering
	private Map<String, Bitmap> cache= Collections.synchronizedMap (
		new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	/**
	 * Running total of bytes held, kept by put, checkSize and clear.
	 */
	private long size=0;//current allocated size
	/**
	 * Default of one million bytes, which getInstance replaces.
	 */
	private long limit=1000000;//max memory in bytes

//////////////////////////////////////////////////////////////////
	public void setLimit ( long new_limit )
		{
		limit = new_limit;
		}
//////////////////////////////////////////////////////////////////
	public Bitmap get (String id)
		{
		Bitmap bitmap=null;
		try
			{
			// containsKey does not change the access order; only the get below marks the entry as
			// recently used.
			if ( !cache.containsKey (id) )
				{
				bitmap = null;
				Log.w("LOG_WIDGET_TAG_LOGCAT", "get FOTO no EN CACHE "+id);
				}
			else
				{
				Log.w("LOG_WIDGET_TAG_LOGCAT", "FOTO EN CACHE "+id);
				bitmap = cache.get (id);
				}
			return(bitmap);
			}
		catch (NullPointerException ex)
			{
			ex.printStackTrace();
			return(bitmap);
			}
		}
//////////////////////////////////////////////////////////////////
	public void put (String id, Bitmap bitmap)
		{
		try
			{
			if (cache.containsKey (id))
				{
				// When an id is replaced, the old bitmap's bytes are subtracted first so the total
				// is not counted twice.
				size-=getSizeInBytes (cache.get (id));
				}
			cache.put (id, bitmap);
			size+=getSizeInBytes (bitmap);
			checkSize ();
			}
		catch ( Throwable th )
			{
			 Log.e( "LOG_WIDGET_TAG_LOGCAT", "put error "+th.getMessage());
			 th.printStackTrace();
			}
		}
//////////////////////////////////////////////////////////////////
	private void checkSize ()
		{
		 Log.w( "LOG_WIDGET_TAG_LOGCAT", "cache size="+size+" length="+cache.size());
		  // Eviction can remove the bitmap just added: with a 10 MB limit, adding a single 12 MB
		  // bitmap removes every entry, ending at size 0.
		  if (size > limit)
		  {
			  Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet ().iterator ();//least recently accessed item will be the first one iterated
			  while (iter.hasNext ())
			  {
			  Map.Entry<String, Bitmap> entry = iter.next ();
			  size -= getSizeInBytes (entry.getValue ());
			  iter.remove ();
			  if (size <= limit)
				break;
			  }
		  }
		}
/////////////////////////////////////////////////////////////////
	public void clear ()
		{
		try
			{
			cache.clear ();
			// The byte total is reset together with the map so the two stay consistent.
			size = 0;
			}
		catch (NullPointerException ex)
			{
			ex.printStackTrace();
			}
		}
/////////////////////////////////////////////////////////////////
	long getSizeInBytes (Bitmap bitmap) {
	if(bitmap==null)
		return 0;
	// A bitmap with 1000 bytes per row and 500 rows counts as 500,000 bytes.
	return bitmap.getRowBytes()*bitmap.getHeight();
	}
}
