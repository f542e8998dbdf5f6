/*
 * Loads, scales, rotates and saves Bitmaps. loadBitmap decodes a file, scales it so its longer
 * side fits a limit, and applies the EXIF rotation through rotateBmp. getBitmapSdcard reads an
 * image chosen through an Intent by trying three sources in turn. saveBitmapSystem writes a JPEG
 * under the app's files directory. freeBitmap recycles intermediate bitmaps that are no longer
 * needed.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ArbImage
{

	public static Bitmap loadBitmap( String strPath)
	{
		return loadBitmap(strPath, 0);
	}

	/**
	 * Null and already recycled bitmaps are ignored, so it can be called more than once on the
	 * same bitmap.
	 */
	public static void freeBitmap( Bitmap mBitmap)
	{
		try
		{
			if (null != mBitmap)
			{
				if (!mBitmap.isRecycled())
				{
					mBitmap.recycle();
				}
			}
		} catch (Exception e)
		{
		}
	}

	// تدوير وضع الصورة
	public static Bitmap loadBitmap(String strPath, float mWid)
	{
		try
		{
			Bitmap myBitmap = null;
			ExifInterface exif = new ExifInterface(strPath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

			int rotate = 0;
			// Only the four plain rotation tags map to an angle; any other tag, including mirrored
			// ones, counts as 0.
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_NORMAL:
					rotate = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				default:
					rotate = 0;
			}

			myBitmap = BitmapFactory.decodeFile(strPath);
			// mWid 0 keeps the decoded size.
			if (mWid != 0)
			{
				myBitmap = getResizedBitmap(myBitmap, mWid);
			}

			if (0 == rotate)
			{
				return myBitmap;
			} else
			{
				Bitmap resultBitmap = rotateBmp(myBitmap, rotate, false);
				// The unrotated bitmap is recycled, because rotateBmp returned a new one.
				freeBitmap(myBitmap);
				return resultBitmap;
			}
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard079", e);
			return null;
		}
	}

	public static Bitmap getResizedBitmap(Bitmap bm,
			float mWid)
	{
		try
		{
			// Keeps the aspect ratio and fits the longer side to mWid. For 4000x3000 and mWid 1000
			// the factor is 4, giving 1000x750. Images with both sides under mWid come back
			// unchanged.
			if (bm.getWidth() < mWid && bm.getHeight() < mWid)
			{
				return bm;
			}

			if (bm.getWidth() >= bm.getHeight() && bm.getWidth() > mWid)
			{
				return getResizedBitmap(bm, bm.getWidth() / (bm.getWidth() / mWid), bm.getHeight() / (bm.getWidth() / mWid));
			}

			if (bm.getWidth() < bm.getHeight() && bm.getHeight() > mWid)
			{
				return getResizedBitmap(bm, bm.getWidth() / (bm.getHeight() / mWid), bm.getHeight() / (bm.getHeight() / mWid));
			}

			// Reached only when the longer side equals mWid; the bitmap is then scaled to mWid by
			// mWid. Failures in this overload return null without logging.
			return getResizedBitmap(bm, mWid, mWid);
		} catch (Exception e)
		{
		}
		return null;

	}

	public static Bitmap getResizedBitmap(Bitmap bm,
			float newWidth, float newHeight)
	{
		try
		{
			int width = bm.getWidth();
			int height = bm.getHeight();
			// Same target size returns the same instance, so the caller must not recycle both.
			if (width == newWidth && height == newHeight)
			{
				return bm;
			}
			float scaleWidth = newWidth / width;
			float scaleHeight = newHeight / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
			return resizedBitmap;
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard023", e);
		}
		return null;

	}

	private static Bitmap getResizedBitmap(Bitmap bm,
			int newWidth, int newHeight)
	{
		try
		{
			int width = bm.getWidth();
			int height = bm.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
			return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard023", e);
		}
		return null;
	}

	// لتحميل الصور الكبيرة في Bitmap
	public static Bitmap getBitmapSdcard( Context context, Intent intentImage)
	{
		// Three sources are tried in order: the content stream, the Uri path as a file through
		// loadBitmap, and the MediaStore DATA column. Each failure is swallowed, and null means
		// all three failed.
		try
		{
			try
			{

				InputStream imageStream = null;

				Uri selectedImage = intentImage.getData();
				imageStream = context.getContentResolver().openInputStream(selectedImage);

				Bitmap selectedImageBmm = BitmapFactory.decodeStream(imageStream);
				if (null != selectedImageBmm)
				{
					ArbGlobal.addMes("getBitmapSdcard: " + "InputStream = OK");
					return selectedImageBmm;
				}

			} catch (Exception ee)
			{
			}

			try
			{
				Uri trial_uri = intentImage.getData();
				String path = trial_uri.getPath();

				ArbGlobal.addMes("getBitmapSdcard path: " + path);
				File trial_file = new File(path);
				if (trial_file.exists())
				{
					Bitmap selectedImageBmp = loadBitmap(path);
					if (null != selectedImageBmp)
					{
						ArbGlobal.addMes("getBitmapSdcard: " + "Path = OK");
						return selectedImageBmp;
					}
				}
			} catch (Exception ee)
			{
			}

			try
			{
				Bitmap selectedImageBmp = executeLoadImage(intentImage.getData(), context);
				if (null != selectedImageBmp)
				{
					ArbGlobal.addMes("getBitmapSdcard: " + "Data = OK");
					return selectedImageBmp;
				}
			} catch (Exception ee)
			{

			}
		} catch (Exception ff)
		{

		}
		return null;
	}

	// لتحميل الصور الكبيرة في Bitmap
	private static Bitmap executeLoadImage(Uri imageUri, Context mContext)
	{

		try
		{
			String imgPath = "";
			String[] filePathColumn = {MediaStore.MediaColumns.DATA};
			Cursor cursor = mContext.getContentResolver().query(imageUri, filePathColumn, null, null, null);

			// An empty cursor leaves imgPath "", so the method returns null.
			if (cursor.moveToFirst())
			{
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				imgPath = cursor.getString(columnIndex);
			}
			cursor.close();
			if (!imgPath.equals(""))
			{
				Bitmap mBitImg = BitmapFactory.decodeFile(imgPath);
				// Images wider than 600 are divided by w/500 with integer division. A width of
				// 1300 gives step 2, or 650 wide, and 4000 gives step 8, or 500. Widths from 601
				// to 999 give step 1 and keep their size.
				if (mBitImg != null && mBitImg.getWidth() > 600)
				{
					int w = mBitImg.getWidth();
					int step = w / 500;

					w = w / step;
					int h = mBitImg.getHeight();
					h = h / step;

					mBitImg = getResizedBitmap(mBitImg, w, h);
				}
				return mBitImg;
			} else
			{
				return null;
			}
		} catch (Exception e)
		{
			return null;
		}
	}

	public static Bitmap getDrawable( Context context, int mIntID)
	{
		try
		{
			Resources res = context.getResources(); // from context
			// Returns null when decoding fails.
			Bitmap resultBitmap = BitmapFactory.decodeResource(res, mIntID);
			return resultBitmap;
		} catch (Exception e)
		{

		}
		return null;

	}

	// تدوير وضع الصورة
	public static Bitmap rotateBmp(Bitmap src, int degrees, boolean cropped)
	{

		if (null == src)
		{
			return null;
		}
		try
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Rotating by an angle that is not a right angle enlarges the canvas. Cropped mode
			// cuts the centre back to the source size: 100x100 at 45 degrees gives about 142x142,
			// so nx=ny=21. If the result is not larger in both sides, as with 90 degrees on a
			// non-square image, it is returned uncropped.
			if (cropped)
			{
				Bitmap tmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
				if (tmp.getWidth() > src.getWidth() && tmp.getHeight() > src.getHeight())
				{
					int nx = (tmp.getWidth() - src.getWidth()) / 2;
					int ny = (tmp.getHeight() - src.getHeight()) / 2;
					Bitmap dst = Bitmap.createBitmap(tmp, nx, ny, src.getWidth(), src.getHeight());
					freeBitmap(tmp);
					return dst;
				} else
				{
					return tmp;
				}
			} else
			{
				return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			}
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard035", e);
		}
		// On failure the source bitmap itself is returned, not a copy.
		return src;
	}

	// حفظ الصور في ذاكرة الهاتف
	public static String saveBitmapSystem(Context mContext,
			Bitmap b, String strPath, String strFileName)
	{
		if (null == b)
		{
			return "";
		}

		try
		{

			if (b.isRecycled())
			{
				return "";
			}

			// strPath is joined directly to the name, so it needs a trailing separator to act as a
			// folder, e.g. "img/" + "a.jpg".
			String pathName = strPath + strFileName;
			File f = new File(mContext.getFilesDir(), pathName);

			if (null != f)
			{
				if (!f.exists())
				{
					if (null != f.getParentFile())
					{
						if (!f.getParentFile().exists())
						{
							ArbGlobal.addMes("saveBitmap: " + f.getParentFile().getPath());
							f.getParentFile().mkdirs();
						}
					}
				}
				if (f.exists())
				{
					// An existing file is deleted so the new JPEG replaces it.
					f.delete();
				}
			}

			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			b.compress(Bitmap.CompressFormat.JPEG, 85, bos);
			bos.flush();
			bos.close();
			// Returns the full path under getFilesDir(), or "" for a null or recycled bitmap or a
			// write failure.
			String newPath = f.getPath();
			return newPath;
		} catch (Exception e)
		{
			ArbGlobal.addError("ArbStandard075", e);
		}
		return "";
	}
}
