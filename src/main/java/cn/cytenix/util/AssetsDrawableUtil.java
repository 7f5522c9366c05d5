/*
 * Loads jpg and png images from the app's assets, picking the density folder that suits the
 * screen, and keeps them in a two-level cache. initAssetsDrawable must be called before
 * getInstance returns anything but null; its constructor scans the assets tree into files and sets
 * up both caches. getBitmapFromCache looks in a byte-limited LruCache, then in a soft-reference
 * map that receives each entry the LruCache drops, and finally decodes the asset into the
 * LruCache. Both caches are static and keyed by the bare file name, not by folder path.
 */
package cn.cytenix.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AssetsDrawableUtil
{
	private static AssetsDrawableUtil instance = null;
	private static final int SOFT_CACHE_SIZE = 30;
	/**
	 * Maps each found asset path, such as hdpi/icon.png, to its bare file name icon.png; several
	 * paths can share one name.
	 */
	private HashMap<String, String> files = new HashMap<String, String>();
	private static LruCache<String, Bitmap> mLruCache;
	/**
	 * Access-ordered map of at most 30 soft references to bitmaps that left the LruCache; the
	 * garbage collector may clear them.
	 */
	private static LinkedHashMap<String, SoftReference<Bitmap>> mSoftCache;
	private Context context;

	public static AssetsDrawableUtil getInstance()
	{
		return instance;
	}

	public static void initAssetsDrawable(Context context)
	{
		// The constructor stores itself in instance, so the new object need not be kept; another
		// call rescans and replaces both static caches.
		new AssetsDrawableUtil(context);
	}

	private AssetsDrawableUtil(Context context)
	{
		instance = this;
		{
			files.clear();
			files = new HashMap<String, String>();

			AssetManager assetManager = context.getAssets();
			list(assetManager, "", new String[]
			{ "jpg", "png" });
			this.context = context;
		}

		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// A quarter of the per-app memory class, in bytes: a 64 MB class gives 1024*1024*64/4
			// = 16,777,216, the same unit sizeOf returns as row bytes times height.
			int memoryCacheSize = 1024 * 1024 * am.getMemoryClass() / 4;
			mLruCache = new LruCache<String, Bitmap>(memoryCacheSize)
			{
				protected int sizeOf(String key, Bitmap value)
				{
					if (value != null)
					{
						return value.getRowBytes() * value.getHeight();
					}
					else
					{
						return 0;
					}
				}

				// LruCache calls this for evictions and also for remove and replacing puts, so
				// each bitmap leaving the LruCache lands in mSoftCache.
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
				{
					if (oldValue != null)
					{
						mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			};
			mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f, true)
			{
				private static final long serialVersionUID = 6040103833179403725L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest)
				{
					// Drops the least recently accessed entry once a put brings the size to 31.
					if (size() > SOFT_CACHE_SIZE)
					{
						return true;
					}
					return false;
				}
			};

		}

	}

	public Bitmap getBitmapFromCache(String url)
	{
		Bitmap bitmap = null;
		synchronized (mLruCache)
		{
			bitmap = mLruCache.get(url);
			if (bitmap != null)
			{
				// Remove-then-put refreshes the entry; the remove also goes through entryRemoved,
				// which puts a soft reference for this key into mSoftCache.
				mLruCache.remove(url);
				mLruCache.put(url, bitmap);
				return bitmap;
			}
		}

		synchronized (mSoftCache)
		{
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
			if (bitmapReference != null)
			{
				bitmap = bitmapReference.get();
				if (bitmap != null)
				{
					// A live soft hit moves back into the LruCache and leaves the soft map; a
					// cleared reference is just removed.
					mLruCache.put(url, bitmap);
					mSoftCache.remove(url);
					return bitmap;
				}
				else
				{
					mSoftCache.remove(url);
				}
			}
		}

		// A cache miss loads the bitmap into the cache and returns it from there (null if it can't
		// be loaded).
		if (null == bitmap)
		{
			getBitmapFromAssets(url);
		}
		return mLruCache.get(url);
	}

	private void getBitmapFromAssets(String url)
	{
		// Null when the name is not a scanned asset or no density path fits; then nothing is
		// cached.
		String realUrl = getDrawableUrl(url);
		if (realUrl != null)
		{
			try
			{
				AssetManager assetManager = context.getAssets();
				InputStream is = assetManager.open(realUrl);
				Bitmap bm = BitmapFactory.decodeStream(is);
				// An undecodable file, IOException or OutOfMemoryError leaves the cache unchanged,
				// so getBitmapFromCache returns null.
				if (bm == null)
				{
					return;
				}
				addBitmapToCache(url, bm);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}

		}

	}

	private String getDrawableUrl(String url)
	{
		// Only bare file names are accepted: the argument must equal one of the values in files.
		url = files.containsValue(url) ? url : null;
		if (url != null)
		{
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int densityDpi = metrics.densityDpi;
			String realUrl = null;
			// For the six standard densities the folder comes from densityDpi alone, without
			// checking that files holds that path: 240 dpi with icon.png gives hdpi/icon.png.
			realUrl = densityDpi == 120 ? "ldpi/" + url : densityDpi == 160 ? "mdpi/" + url : densityDpi == 240 ? "hdpi/" + url
					: densityDpi == 320 ? "xhdpi/" + url : densityDpi == 480 ? "xxhdpi/" + url : densityDpi == 640 ? "xxxhdpi/" + url
							: null;
			if (realUrl == null)
			{
				// no folder for this exact density: take the highest density available
				int density = 0;
				// At 420 dpi with hdpi/icon.png and xxhdpi/icon.png, 240 and 480 are compared and
				// xxhdpi/icon.png wins; a file only at the asset root has no slash, so it is never
				// chosen and null results.
				for (String key : files.keySet())
				{
					if (files.get(key).equals(url))
					{
						if (key.indexOf("/") != -1)
						{
							int tmpdensity = getDensity(key.split("/")[0]);
							if (tmpdensity >= density)
							{
								density = tmpdensity;
								realUrl = key;
							}
						}

					}
				}
			}
			url = realUrl;
		}
		else
		{
			url = null;
		}

		return url;
	}

	private int getDensity(String key)
	{
		int result = 0;
		// Names other than the six density folders give 0.
		result = key.equals("ldpi") ? 120 : key.equals("mdpi") ? 160 : key.equals("hdpi") ? 240
				: key.equals("xhdpi") ? 320 : key.equals("xxhdpi") ? 480 : key.equals("xxxhdpi") ? 640 : result;
		return result;
	}

	private void list(AssetManager assetManager, String dir, String[] ext)
	{
		try
		{
			String[] stringAry = assetManager.list(dir);
			for (int i = 0; i < stringAry.length; i++)
			{
				// Keeps image files and the six density folder names; other folders are never
				// entered.
				if (!(inType(stringAry[i], ext) || stringAry[i].equals("ldpi") || stringAry[i].equals("mdpi")
						|| stringAry[i].equals("hdpi") || stringAry[i].equals("xhdpi") || stringAry[i]
						.equals("xxhdpi") || stringAry[i].equals("xxxhdpi")))
				{
					continue;
				}
				if (inType(stringAry[i], ext))
				{
					MyLog.e("awen", dir + ">>>>" + stringAry[i]);
					// The key is the path from the asset root, with no leading slash at root
					// level; the value is the bare name.
					files.put(dir + (dir.length() > 0 ? "/" : "") + stringAry[i], stringAry[i]);
				}
				else
				{
					this.list(assetManager, dir + (dir.length() > 0 ? "/" : "") + stringAry[i], ext);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	private boolean inType(String url, String[] ext)
	{
		boolean intype = false;
		for (int i = 0; i < ext.length; i++)
		{
			// Case-sensitive suffix match, so icon.PNG is not listed.
			intype = url.endsWith("." + ext[i]);
			if (intype)
			{
				break;
			}
		}
		return intype;
	}

	private void addBitmapToCache(String url, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			synchronized (mLruCache)
			{
				mLruCache.put(url, bitmap);
			}
		}
	}

	public void clearCache()
	{
		// Clears only the soft-reference level; bitmaps in the LruCache stay.
		mSoftCache.clear();
	}

}
