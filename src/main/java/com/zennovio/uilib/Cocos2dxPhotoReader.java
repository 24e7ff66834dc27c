/*
 * Reads photos from the device media store and hands the results to the game side as JPEG bytes
 * through the static callbacks of Cocos2dxPhotoReaderHelper. groups sends one cover thumbnail per
 * image bucket, thumbnails sends a square thumbnail per photo of one bucket, load sends one whole
 * photo shrunk toward screen size, and preTrimming and trimming send a cropped region of one
 * photo. The list scans run on a new HandlerThread per call and call back from that thread; the
 * single-photo jobs run in an AsyncTask and call back from onPostExecute. A false result from a
 * list callback stops that scan. groups and getCoverByBucket share the static _coverCount, and
 * load, preTrimming and trimming all copy into, then delete, the same file under the external
 * cache directory.
 */
package com.zennovio.uilib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({ "InlinedApi", "UseValueOf" })
public class Cocos2dxPhotoReader {
	private static final String TAG = "Cocos2dxPhotoReader";
	// Side in pixels of the square thumbnails made by thumbnails and getCoverByBucket;
	// extractThumbnail center-crops to this size.
	private static int thumbWidth = 157;
	private static float _quality = 80;
	// Row count of the bucket last passed to getCoverByBucket, which adds one per row; groups
	// resets it to zero before each call and sends it as the bucket's photo count.
	private static int _coverCount = 0;
	// Output pattern of getPhotoDate: four-digit year, month and day joined by dashes.
	private static String DATE_FORMAT = "yyyy-MM-dd";
	// Compared with getHeapSize, which is in megabytes; below it, trimming shrinks the decoded
	// photo to 70% before cropping.
	private static final int HEAP_LIMIT = 128;
	
	// Sends one thumbnail per photo of the bucket, newest DATE_TAKEN first, skipping ids the
	// helper reports as already read, until the rows run out or the callback returns false.
	public void thumbnails(final int tag, final String bucketId) {
		// Each call starts its own thread, so two calls scan in parallel and both call the helper
		// from background threads.
		HandlerThread handlerThread = new HandlerThread("thumbnailThread");
		handlerThread.start();

		Handler handler = new Handler(handlerThread.getLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options tempOptions;
				ExifInterface exif;
				
				Bitmap rotatedBitmap = null;
				Bitmap decodeBitmap = null;
				Bitmap bitmap = null;
				Cursor cursor = null;
				
				String _id = null;
				String data = null;
				String title = "";
				String dateAdded = null;
				String dateTaken = null;
				ByteArrayOutputStream stream = null;
				boolean dispatch = false;
				
				try {
					// The bucket id is bound as a selection argument; rows with a negative
					// DATE_TAKEN are left out.
					String where =
						MediaStore.Images.Media.BUCKET_ID + " = ? and " +
			    		MediaStore.Images.Media.DATE_TAKEN + " >= 0";
					
					CursorLoader cursorLoader = new CursorLoader(
						Cocos2dxHelper.getActivity(),
			    		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			    		null,
			    		where,
			    		new String[]{ String.valueOf(bucketId) },
			    		MediaStore.Images.Media.DATE_TAKEN + " DESC"
		    		);
					
			    	// loadInBackground is called directly, so the query runs synchronously on this
			    	// worker thread rather than through a loader manager.
			    	cursor = cursorLoader.loadInBackground();
			    	// A bucket without such rows has nothing to send.
			    	if(!cursor.moveToFirst())
			    		return;
					
		    		do {
		    			int rotate = 0;
		    			// Fresh options for every row; inJustDecodeBounds false makes getThumbnail
		    			// return pixels, not just sizes.
		    			tempOptions = new BitmapFactory.Options();
		    			tempOptions.inJustDecodeBounds = false;
		    			
			    		_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)) + "";
			    		title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
			    		data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			    		dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
			    		
				    	// When the helper answers true for this id, the row is skipped without
				    	// decoding anything, so repeated scans only send photos not yet seen.
				    	boolean isRead = Cocos2dxPhotoReaderHelper._isReadCallback(tag, _id);
						if(!isRead){
				    		try { exif = new ExifInterface(data); } catch(IOException ex){ exif = null; }
				    		
				    		// Without an EXIF date this falls back to DATE_ADDED, which is in
				    		// seconds. An unreadable file has neither date nor orientation.
				    		dateTaken = getPhotoDate(exif != null ? exif.getAttribute(ExifInterface.TAG_DATETIME) : null, dateAdded);
				    		// getRotate maps the EXIF orientation to 0, 90, 180 or 270 degrees.
				    		rotate = getRotate(exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null);
							
							// The media store's MINI_KIND thumbnail, looked up by row id, is used
							// instead of decoding the full file.
							bitmap = MediaStore.Images.Thumbnails.getThumbnail(
								Cocos2dxHelper.getActivity().getContentResolver(),
								cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)),
								MediaStore.Images.Thumbnails.MINI_KIND,
								tempOptions
							);
			
							rotatedBitmap = null;
							// A rotated copy is made only when needed; with filter true the
							// rotated pixels are smoothed.
							if(rotate != 0){
								Matrix matrix = new Matrix();
								matrix.setRotate(rotate);
								rotatedBitmap = Bitmap.createBitmap(
									bitmap ,
									0,
									0,
									bitmap.getWidth(),
									bitmap.getHeight(),
									matrix,
									true
	   				   			);
							}
				    		
			    			// Center-crops to a thumbWidth square; OPTIONS_RECYCLE_INPUT lets the
			    			// library recycle the source once a new bitmap is made.
			    			decodeBitmap = ThumbnailUtils.extractThumbnail(
		    					rotatedBitmap != null ? rotatedBitmap : bitmap,
		    					thumbWidth,
		    					thumbWidth,
		    					ThumbnailUtils.OPTIONS_RECYCLE_INPUT
			    			);
			    			
			    			// Both sources are released here, so only the square decodeBitmap is
			    			// kept while encoding.
			    			if(bitmap != null){
			    				bitmap.recycle();
			    				bitmap = null;
			    			}
			    			if(rotatedBitmap != null){
			    				rotatedBitmap.recycle();
			    				rotatedBitmap = null;
			    			}
			    			
			    			if(decodeBitmap != null){
								try {
									stream = new ByteArrayOutputStream();
									// JPEG at quality 60; when compress reports failure nothing is
									// sent for this photo and the scan moves on.
									dispatch = decodeBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
									stream.flush();
									
									if(dispatch == true){
					    				// The helper's return decides whether scanning goes on;
					    				// the byte array copy is independent of decodeBitmap, so
					    				// recycling it afterwards is allowed.
					    				dispatch = Cocos2dxPhotoReaderHelper._callback(
						    				tag,
						    				stream.toByteArray(),
						    				stream.toByteArray().length,
						    				title,
						    				decodeBitmap.getWidth(),
						    				decodeBitmap.getHeight(),
						    				_id,
						    				dateTaken
					    				);
										
										// Stopping here still runs the finally below, so the
										// thumbnail and stream are released before the cursor is
										// closed.
										if(dispatch == false)
											break;
									}
								} catch(Exception e){ 
	    						} finally {
	    							// Runs whether encoding or the callback succeeded or threw;
	    							// the empty catch means one failing photo does not end the
	    							// scan.
	    							decodeBitmap.recycle();
	    							decodeBitmap = null;
	    							if(stream != null)
	        		    				try { stream.close(); } catch (IOException e) {}
	    						}
		    				}
			    		
			    		}
					}while(cursor.moveToNext());
		    	} finally {
		    		// Also reached through the early return for an empty bucket, so the cursor is
		    		// closed on every exit path.
		    		if(cursor != null)
		    			cursor.close();
		    	}
			}
		});
		// The thread ends once the posted scan has run.
		handlerThread.quitSafely();
	}
	
	// Decodes the photo at roughly screen resolution, applies its EXIF rotation, and crops the
	// rectangle given in display coordinates: rect_width and rect_height times rect_scale is the
	// displayed image size, and rect_off_x, rect_off_y, rect_w, rect_h locate the crop inside it.
	public void preTrimming(
		final int tag,
		final String uri,
		final float rect_width,
		final float rect_height,
		final float rect_scale,
		final float rect_off_x,
		final float rect_off_y,
		final float rect_w,
		final float rect_h
	){
		 // doInBackground runs on a worker thread; onPostExecute receives its result on the UI
		 // thread.
		 new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Uri lcUri = null;
				Bitmap bitmap = null;
				Bitmap orign_bitmap = null;
				Bitmap decode_bitmap = null;
				ExifInterface exif = null;
				BitmapFactory.Options tempOptions = null;
				FileInputStream fsIn = null;
				ByteArrayInputStream buffer = null;
				ByteArrayOutputStream outputStream = null;
				
				String path = null;
				File dir = null;
				InputStream in = null;
				int rotate = 0;
				
				try {
					lcUri = Uri.parse(uri);
					// The content is copied to a real file so ExifInterface can read it by path
					// and the two decode passes can each open a fresh stream.
					dir = new File(Cocos2dxHelper.getActivity().getExternalCacheDir(), "image_cache");
					
					in = Cocos2dxHelper.getActivity().getContentResolver().openInputStream(lcUri);
					FileUtils.copyInputStreamToFile(in, dir);
					path = dir.getPath();
					in.close();
					
					try { exif = new ExifInterface(path); } catch(IOException ex){ exif = null; }
					rotate = getRotate(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
					fsIn = new FileInputStream(dir);
					
					tempOptions = new BitmapFactory.Options();
					// Bounds-only pass: fills outWidth and outHeight without allocating pixels,
					// feeding calculateInSampleSize.
					tempOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fsIn, null, tempOptions);
					fsIn.close();
					
					DisplayMetrics dm = getDisplayMetrics();
					// The added one makes the sample at least 2. A 4000x3000 photo on a 1080x1920
					// screen gives round(3000/1920)=2, plus one is 3; the decoder uses powers of
					// two, rounding down, so the photo decodes at 2000x1500.
					int inSampleSize = calculateInSampleSize(tempOptions, dm.widthPixels, dm.heightPixels) + 1;
					// The bounds pass consumed the first stream, so a new one is opened for the
					// real decode.
					fsIn = new FileInputStream(dir);

					tempOptions.inJustDecodeBounds = false;
					tempOptions.inSampleSize = inSampleSize;
					orign_bitmap = BitmapFactory.decodeStream(fsIn, null, tempOptions);
					
					// Rotation is applied after sampling so the matrix works on the smaller
					// bitmap.
					if(rotate != 0){
						Matrix matrix = new Matrix();
						matrix.setRotate(rotate);
						decode_bitmap = Bitmap.createBitmap(
							orign_bitmap ,
							0,
							0,
							orign_bitmap.getWidth(),
							orign_bitmap.getHeight(),
							matrix,
							true
		   			   );
						
						if(orign_bitmap != null){
				    		orign_bitmap.recycle();
				    		orign_bitmap = null;
						}
						// From here orign_bitmap is the upright image, and the crop coordinates
						// refer to it.
						orign_bitmap = decode_bitmap;
					}
					
					outputStream = new ByteArrayOutputStream();
					// BitmapRegionDecoder needs encoded data, so the upright bitmap is encoded
					// losslessly enough at quality 100 and the decoder reads it from memory.
					orign_bitmap.compress(CompressFormat.JPEG, 100, outputStream);
					
					buffer = new ByteArrayInputStream(outputStream.toByteArray());
					BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(buffer, true);
					 
					// Maps displayed units to decoded pixels. A 2000-pixel-wide bitmap shown at
					// 500 times scale 2 gives scaleX 2, so an offset of 100 and width 300 become
					// pixels 200 to 800.
					float scaleX = orign_bitmap.getWidth() / (float) ((rect_width * rect_scale));
					float scaleY = orign_bitmap.getHeight() / (float) ((rect_height * rect_scale));
					
					// The full bitmap is freed before the region is decoded; the decoder works
					// from the byte copy, and its sizes were already read.
					if(orign_bitmap != null){
		    			orign_bitmap.recycle();
		    			orign_bitmap = null;
		    		}
					
					Rect rect = new Rect(
						(int)(rect_off_x * scaleX),
						(int)(rect_off_y * scaleY),
						(int)(rect_off_x * scaleX + rect_w * scaleX),
						(int)(rect_off_y * scaleY + rect_h * scaleY)
					);
					
					// Sample 1 crops at the full resolution of the re-encoded image.
					tempOptions.inSampleSize = 1;
					bitmap = decoder.decodeRegion(rect, tempOptions);
					outputStream.close();
				} catch (Exception e) {
					// Any failure in the steps above makes onPostExecute take the error branch.
					bitmap = null;
				} finally {
					if(fsIn != null)
						try {fsIn.close(); } catch(Exception e){}
					if(buffer != null)
						try {buffer.close(); } catch(Exception e){}
					if(in != null)
						try {in.close(); } catch(Exception e){}
					// The shared cache copy is removed after every run, successful or not.
					if(dir.exists())
						dir.delete();
					if(outputStream != null)
						try {outputStream.close(); } catch(IOException e){}
	 			}
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap){
				// A photo that could not be read gives no image: the error goes to native code.
				if(bitmap == null){
					Cocos2dxPhotoReaderHelper._trimErrorCallback(tag);
					return;
				}
				ByteArrayOutputStream stream = null;
				try{
		    		stream = new ByteArrayOutputStream();
		    		// The crop is sent as JPEG at quality 70 with its pixel size.
		    		bitmap.compress(CompressFormat.JPEG, 70, stream);
		    		Cocos2dxPhotoReaderHelper._trimCallback(tag,
		    			stream.toByteArray(),
		    			stream.toByteArray().length,
		    			bitmap.getWidth(),
		    			bitmap.getHeight()
	    			);
			    } finally {
			    	if(bitmap != null){
			    		bitmap.recycle();
			    		bitmap = null;	
			    	}
			    	if(stream != null)
						try { stream.close(); } catch (IOException e) {}
			    }
			}
		}.execute();
	}
	
	// Same crop as preTrimming, but the photo is decoded at full resolution and only shrunk, to
	// 70%, when the large memory class is below HEAP_LIMIT; the crop is sent at JPEG quality 96.
	public void trimming(
		final int tag,
		final String uri,
		final float rect_width,
		final float rect_height,
		final float rect_scale,
		final float rect_off_x,
		final float rect_off_y,
		final float rect_w,
		final float rect_h,
		final float quality
	){
		_quality = quality;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Uri lcUri = null;
				Bitmap bitmap = null;
				Bitmap decodeBitmap = null;
				ExifInterface exif = null;
				BitmapFactory.Options tempOptions = null;
				FileInputStream fsIn = null;
				ByteArrayInputStream buffer = null;
				ByteArrayOutputStream outputStream = null;
				String path = null;
				File dir = null;
				InputStream in = null;
				int rotate = 0;
				
				try {
					lcUri = Uri.parse(uri);
					dir = new File(Cocos2dxHelper.getActivity().getExternalCacheDir(), "image_cache");
					
					in = Cocos2dxHelper.getActivity().getContentResolver().openInputStream(lcUri);
					FileUtils.copyInputStreamToFile(in, dir);
					path = dir.getPath();
					in.close();
					
					try { exif = new ExifInterface(path); } catch(IOException ex){ exif = null; }
					rotate = getRotate(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
					fsIn = new FileInputStream(dir);
					
					tempOptions = new BitmapFactory.Options();
					tempOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fsIn, null, tempOptions);
					fsIn.close();
					fsIn = new FileInputStream(dir);
					
					tempOptions.inJustDecodeBounds = false;
					// Sample 1 decodes every pixel of the photo.
					tempOptions.inSampleSize = 1;
					decodeBitmap = BitmapFactory.decodeStream(fsIn, null, tempOptions);
					// getLargeMemoryClass in megabytes, compared with HEAP_LIMIT.
					int heapSize = getHeapSize();
					
					// One createBitmap both rotates and scales: a 4000x3000 photo with 90 degrees
					// becomes 3000x4000, then 2100x2800.
					if(heapSize  < HEAP_LIMIT){
						Matrix matrix = new Matrix();
						if(rotate != 0)
							matrix.setRotate(rotate);
						matrix.postScale(0.7f, 0.7f);
						
						Bitmap _bitmap = Bitmap.createBitmap(
							decodeBitmap ,
							0,
							0,
							decodeBitmap.getWidth(),
							decodeBitmap.getHeight(),
							matrix,
							true
		   		        );
						
						if(decodeBitmap != null){
							decodeBitmap.recycle();
							decodeBitmap = null;
						}
						decodeBitmap = _bitmap;
					} else if(rotate != 0){
						Matrix matrix = new Matrix();
						matrix.setRotate(rotate);
						Bitmap _bitmap = Bitmap.createBitmap(
							decodeBitmap ,
							0,
							0,
							decodeBitmap.getWidth(),
							decodeBitmap.getHeight(),
							matrix,
							true
		   	   	   	   );
						
						if(decodeBitmap != null){
							decodeBitmap.recycle();
							decodeBitmap = null;
						}
						decodeBitmap = _bitmap;
					}
					
					outputStream = new ByteArrayOutputStream();
					decodeBitmap.compress(CompressFormat.JPEG, 100, outputStream);
					
					buffer = new ByteArrayInputStream(outputStream.toByteArray());
					BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(buffer, true);
					 
					// Scales use the final bitmap, so the 70% shrink is already in scaleX and
					// scaleY and the crop box stays on the same picture area.
					float scaleX = decodeBitmap.getWidth() / (float) ((rect_width * rect_scale));
					float scaleY = decodeBitmap.getHeight() / (float) ((rect_height * rect_scale));
				
					if(decodeBitmap != null){
		    			decodeBitmap.recycle();
		    			decodeBitmap = null;
					}
					
					// tempOptions still has inSampleSize 1, so the region comes out at full
					// decoded resolution.
					bitmap = decoder.decodeRegion(
						new Rect(
							(int)(rect_off_x * scaleX),
							(int)(rect_off_y * scaleY),
							(int)(rect_off_x * scaleX + rect_w * scaleX),
							(int)(rect_off_y * scaleY + rect_h * scaleY)
						),
						tempOptions
					);
				
					outputStream.close();
				} catch (Exception e) {
					// Returning null here still runs the finally, so streams close and the cache
					// copy is deleted before the error callback.
					e.printStackTrace();
					return null;	
				} finally {
					if(fsIn != null)
						try {fsIn.close(); } catch(Exception e){}
					if(buffer != null)
						try {buffer.close(); } catch(Exception e){}
					if(in != null)
						try {in.close(); } catch(Exception e){}
					if(dir.exists())
						dir.delete();
					if(outputStream != null)
						try {outputStream.close(); } catch(IOException e){}
	 			}
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap){
				// A photo that could not be read gives no image: the error goes to native code.
				if(bitmap == null){
					Cocos2dxPhotoReaderHelper._trimErrorCallback(tag);
					return;
				}
				ByteArrayOutputStream stream = null;
				try{
		    		stream = new ByteArrayOutputStream();
		    		bitmap.compress(CompressFormat.JPEG, 96, stream);
		    		Cocos2dxPhotoReaderHelper._trimCallback(tag,
		    			stream.toByteArray(),
		    			stream.toByteArray().length,
		    			bitmap.getWidth(),
		    			bitmap.getHeight()
	    			);
			    } finally {
			    	if(bitmap != null){
			    		bitmap.recycle();
			    		bitmap = null;	
			    	}
			    	if(stream != null)
						try { stream.close(); } catch (IOException e) {}
			    }
			}
		}.execute();
	}
	
	// Lists image buckets, most recent photo first, sending per bucket a cover thumbnail, the
	// bucket name, the bucket id and the photo count, until the callback returns false.
	public void groups (final int tag) {
		HandlerThread handlerThread = new HandlerThread("groupThread");
		handlerThread.start();
		
		Handler handler = new Handler(handlerThread.getLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				
				String bucketId = null;
				String displayName = null;
				Bitmap thumbnail = null;
				ByteArrayOutputStream stream = null;
				boolean dispatch = false;
				
				try{
					ContentResolver contentResolver = Cocos2dxHelper.getActivity().getContentResolver();
					// The Files table holds all media types, so rows are filtered to images below.
					Uri parsedUri = MediaStore.Files.getContentUri("external");
					String[] projection = new String[]{
						MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Files.FileColumns.MEDIA_TYPE,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME
					};
					
					// closes the WHERE clause early so the rows are grouped by bucket and media type
					String whereClause = "1) GROUP BY 1,(2";
	
					// MAX(DATE_TAKEN) is computed per group, so buckets whose newest item is
					// latest come first.
					cursor = contentResolver.query(
						parsedUri,
						projection, whereClause, null,
						"MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC"
					);
					
					while (cursor.moveToNext()) {
						int type = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
						
						// For media types 0 to 31 the mask test passes only when the type equals
						// MEDIA_TYPE_IMAGE, so video and other rows are skipped.
						if(((1 << type) & (1 << MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)) != 0) {
							bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
							displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
		    				// Must be reset before each call, since getCoverByBucket only
		    				// increments it.
		    				_coverCount = 0;
	    					// Exceptions from this call are outside the inner try, so they end the
	    					// whole listing; the cursor is still closed by the outer finally.
	    					thumbnail = getCoverByBucket(Cocos2dxHelper.getActivity(), bucketId);
							
		    				// A bucket with no counted rows or no thumbnail sends nothing.
		    				if(_coverCount > 0 && thumbnail != null){
		    					try {
		    						stream = new ByteArrayOutputStream();
		    						dispatch = thumbnail.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		    						stream.flush();
		    						
		    						if(dispatch != false){
										byte[] byteArray = stream.toByteArray();
										
		    							// The photo count goes in the last string slot, which
		    							// thumbnails fills with the date.
		    							dispatch = Cocos2dxPhotoReaderHelper._callback(
		    								tag, byteArray,
		    								byteArray.length,
		    								displayName,
		    								thumbnail.getWidth(),
		    								thumbnail.getHeight(),
		    								String.valueOf(bucketId),
		    								String.valueOf(_coverCount)
		    							);
		    							
		    							// The break skips the recycle below, so the thumbnail is
		    							// released here first.
		    							if(dispatch == false){
		    								thumbnail.recycle();
		    								thumbnail = null;
		    		    					break;
		    							}
		    						}
		    					} catch(Exception e) { 
		    					} finally {
		    						if(stream != null)
		        		    			try { stream.close(); } catch (IOException e) {}
		    					}
		    				}
		    	
		    				if(thumbnail != null){
		    					thumbnail.recycle();
		    					thumbnail = null;
		    				}
						}
			        }
		    	} finally {
		    		if(cursor != null)
		    			cursor.close();
		    	}
			}
		});
		// Work already posted still runs; the thread ends after it.
		handlerThread.quitSafely();
	}
	
	// Sends one whole photo, rotated upright and shrunk toward screen size, as JPEG quality 70,
	// passing the uri back in the id slot so the caller can match the answer to its request.
	public void load(final int tag, final String uri){
		new AsyncTask<Void, Void, Bitmap>(){
			@Override
			protected Bitmap doInBackground(Void... params) {
				Uri lcUri = null;
				Bitmap bitmap = null;
				int rotate = 0;
				ExifInterface exif = null;
				BitmapFactory.Options tempOptions = null;
				int inSampleSize = 0;
				
				FileInputStream fsIn = null;
				
				String dirPath = null;
				File dir = null;
				InputStream in = null;
				
				try {
					lcUri = Uri.parse(uri);
					dir = new File(Cocos2dxHelper.getActivity().getExternalCacheDir(), "image_cache");
					
					in = Cocos2dxHelper.getActivity().getContentResolver().openInputStream(lcUri);
					FileUtils.copyInputStreamToFile(in, dir);
					dirPath = dir.getPath();
					in.close();
					
					exif = null;
					try { exif = new ExifInterface(dirPath); } catch(IOException ex){}
					rotate = getRotate(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
					
					fsIn = new FileInputStream(dir);
				    tempOptions = new BitmapFactory.Options();
					tempOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fsIn, null, tempOptions);
					fsIn.close();
					
					//画面サイズを超える場合、画像縮小
					DisplayMetrics dm = getDisplayMetrics();
			        // Same sampling rule as preTrimming: the added one makes the sample at least
			        // 2.
			        inSampleSize = calculateInSampleSize(tempOptions, dm.widthPixels, dm.heightPixels) + 1;
					fsIn = new FileInputStream(dir);

					tempOptions.inJustDecodeBounds = false;
					tempOptions.inSampleSize = inSampleSize;
				    bitmap = BitmapFactory.decodeStream(fsIn, null, tempOptions);
					
				    if(rotate != 0){
				        Matrix matrix = new Matrix();
				        matrix.setRotate(rotate);
				        Bitmap _bitmap = Bitmap.createBitmap(
				        	bitmap ,
				        	0,
				        	0,
				        	bitmap.getWidth(),
				        	bitmap.getHeight(),
				        	matrix,
				        	true
	                    );
				        if(bitmap != null){
				        	bitmap.recycle();
				        	bitmap = null;
				        }
				        bitmap = _bitmap;
		   			}
				} catch (Exception e) {
					// Null makes onPostExecute report _errorCallback instead of sending data.
					return null;
				} finally {
					if(fsIn != null)
						try {fsIn.close(); } catch(Exception e){}
					if(in != null)
						try {in.close(); } catch(Exception e){}
					if(dir.exists())
						dir.delete();
	 			}
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap){
				// A photo that could not be read gives no image: the error goes to native code.
				if(bitmap == null){
					Cocos2dxPhotoReaderHelper._errorCallback(tag);
					return;
				}
				ByteArrayOutputStream stream = null;
				try {
					stream = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.JPEG, 70, stream);
					byte[] byteArray = stream.toByteArray();
					// Title and date slots are empty for a single photo; the helper's return value
					// is not used here.
					Cocos2dxPhotoReaderHelper._callback(
							tag, byteArray,
							byteArray.length,
							"",
							bitmap.getWidth(),
							bitmap.getHeight(),
							uri,
							""
					);
				} finally {
					if(bitmap != null){
						bitmap.recycle();
						bitmap = null;
					}
					if(stream != null)
    		    		try { stream.close(); } catch (IOException e) {}
				}
			}
		}.execute();
	}
	
	// Counts the bucket's rows into _coverCount and builds a thumbWidth square thumbnail, rotated
	// upright, from the last row the query returns; no sort order is given, so which photo is the
	// cover depends on the provider's row order.
	public static Bitmap getCoverByBucket(Context context, String bucketId) {
		Cursor dropCur = null;
		Bitmap thumbnail = null;
		Bitmap decodeBitmap = null;
		Bitmap coverBitmap = null;
		BitmapFactory.Options tempOptions;
		String[] projection = new String[]{
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media._ID
		};
		
		try {
			Long id = 0L;
			String data = "";
			Uri parsedUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String where =
					MediaStore.Images.Media.BUCKET_ID + " = ? and " +
						MediaStore.Images.Media.DATE_TAKEN + " >= 0";
			
			if(parsedUri != null)
	            dropCur = context.getContentResolver().query(parsedUri, projection, where,
	            		new String[]{ String.valueOf(bucketId) }, null);
			
	        // Every row is visited to count it; only the last row's id and path remain afterwards.
	        if(dropCur != null && dropCur.moveToFirst()) {
	        	do{
	        		_coverCount++;
	        		id = dropCur.getLong(dropCur.getColumnIndex(MediaStore.Images.Media._ID));
		        	data = dropCur.getString(dropCur.getColumnIndex(MediaStore.Images.Media.DATA));
	        	} while (dropCur.moveToNext());
	        }

	        ExifInterface exif = null;
	        try { exif = new ExifInterface(data); } catch(IOException ex){}
	        int rotate = getRotate(exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null);

	        tempOptions = new BitmapFactory.Options();
			tempOptions.inJustDecodeBounds = false;
			
	        // The cover comes from the media store's MINI_KIND thumbnail of that row.
	        thumbnail  = MediaStore.Images.Thumbnails.getThumbnail(
				Cocos2dxHelper.getActivity().getContentResolver(),
				id,
				MediaStore.Images.Thumbnails.MINI_KIND,
				tempOptions
	        );
	        
	        if(rotate != 0){
		        Matrix matrix = new Matrix();
		        matrix.setRotate(rotate);
				decodeBitmap = Bitmap.createBitmap(
   				   thumbnail ,
   				   0,
   				   0,
   				   thumbnail.getWidth(),
   				   thumbnail.getHeight(),
   				   matrix,
   				   true
	   			);
	        }

	        // OPTIONS_RECYCLE_INPUT may recycle the source here; the finally below recycles both
	        // sources in any case.
	        coverBitmap = ThumbnailUtils.extractThumbnail(
	        	(decodeBitmap != null ? decodeBitmap : thumbnail),
	        	thumbWidth,
	        	thumbWidth,
	        	ThumbnailUtils.OPTIONS_RECYCLE_INPUT
	        );
		} finally {
			if(thumbnail != null){
				thumbnail.recycle();
				thumbnail = null;
			}
			
			if(decodeBitmap != null){
				decodeBitmap.recycle();
				decodeBitmap = null;
			}
			
			if(dropCur != null){
				dropCur.close();
				dropCur = null;
			}
		}
		return coverBitmap;
	}
	
	/**
    * 問いあわせ用にカラム名を指定して、ローカル画像パスを取得する
    *
    * @param context
    * @param uri
    * @param selection
    * @param selectionArgs
    */
	public static String getDataColumn(
		Context context,
		Uri uri,
		String selection,
		String[] selectionArgs
    ) {
	    // Returns the DATA path of the first row matching the selection, or null when the query
	    // gives no cursor or no rows; getColumnIndexOrThrow throws if the column is absent.
	    Cursor cursor = null;
	    String column = MediaStore.Images.Media.DATA;
	    String[] projection = { column };
	    
	    try {
	        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
	        if (cursor != null && cursor.moveToFirst()) {
	            int index = cursor.getColumnIndexOrThrow(column);
	            return cursor.getString(index);
	        }
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    
	    return null;
    }
    
	/**
	 * @param uri uri
	 * @return uriから画像パス変換 
	 */
    public String getPathFromUri(final Context context, final Uri uri) {
 	    // Maps a uri to a file path: document uris by provider, other content uris through the
 	    // DATA column, file uris by their path; anything else gives null.
 	    boolean isAfterKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
 	    String type = null;
 	    Uri contentUri = null;
 	    
	    // DocumentProvider
	    if (isAfterKitKat && DocumentsContract.isDocumentUri(context, uri)) {
	        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) { // ExternalStorageProvider
	            final String docId = DocumentsContract.getDocumentId(uri);
	            // Document ids here have the form volume:relative path, split at the colon.
	            final String[] split = docId.split(":");
	            type = split[0];
	            
	            // The primary volume maps to the external storage directory; other volumes to a
	            // folder of the same name under /storage.
	            if ("primary".equalsIgnoreCase(type))
	                return Environment.getExternalStorageDirectory() + "/" + split[1];
	            else
	                return "/storage/" + type + "/" + split[1];
	        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
	            // The id must be numeric; Long.valueOf throws otherwise.
	            final String id = DocumentsContract.getDocumentId(uri);
	            
	            return getDataColumn(context,
	                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)),
	                null, null);
	        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
	            final String docId = DocumentsContract.getDocumentId(uri);
	            // Media document ids have the form kind:row id; the row id is looked up by _id in
	            // the Files table, which covers every media kind.
	            final String[] split = docId.split(":");
	            type = split[0];
	            
	            contentUri = MediaStore.Files.getContentUri("external");
	            
	            final String selection = "_id=?";
	            final String[] selectionArgs = new String[]{
	                split[1]
	            };
	            
	            return getDataColumn(context, contentUri, selection, selectionArgs);
	        }
	   } else {
	       // Non-document uris are handled by scheme, compared without case.
	       if ("content".equalsIgnoreCase(uri.getScheme()))
	           return getDataColumn(context, uri, null, null);
	       else if ("file".equalsIgnoreCase(uri.getScheme()))
	           return uri.getPath();
       }
	    return null;
    }

	// Returns the large memory class in megabytes, whether or not the app asked for a large heap.
	public static int getHeapSize(){
		ActivityManager am = (ActivityManager)Cocos2dxHelper.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		return am.getLargeMemoryClass();
	}
	
	// Returns a date in DATE_FORMAT. With an EXIF date in the yyyy:MM:dd HH:mm:ss form it is
	// parsed, and an unparsable one gives an empty string. Without one, dateAdded is read as
	// seconds: "86400" becomes 86400000 ms. If that fails too, dateAdded is returned unchanged.
	public static String getPhotoDate(String dateTaken, String dateAdded){
		Calendar photoDate = Calendar.getInstance();
		String _dateTaken = dateAdded;
		
		if(dateTaken == null) {
			try {
				photoDate.setTimeInMillis(Long.parseLong(dateAdded) * 1000L);
				// Formatting uses the default time zone and locale, so the same instant can give
				// different days on different devices.
				_dateTaken = new SimpleDateFormat(DATE_FORMAT).format(photoDate.getTime());
			} catch (Exception e){}
		} else {
			try {
				photoDate.setTimeInMillis(
					new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
						.parse(dateTaken)
						.getTime()
				);
				_dateTaken = new SimpleDateFormat(DATE_FORMAT).format(photoDate.getTime());
			} catch (Exception e){
				_dateTaken = "";
			}
		}
		return _dateTaken;
	}
	
	// Accepts a bare EXIF orientation value or one prefixed with "Orientation: ",
	// case-insensitive: 6 gives 90, 3 gives 180, 8 gives 270, and any other value, mirrored ones
	// included, gives 0.
	public static int getRotate(String exifOr) {
		int rotate = 0;
		if (exifOr == null) {
			return rotate;
		}
		if (exifOr.equalsIgnoreCase("Orientation: 6")
			|| exifOr.equalsIgnoreCase("6")) {
			rotate = 90;
		} else if (exifOr.equalsIgnoreCase("Orientation: 1")
			|| exifOr.equalsIgnoreCase("1")) {
			rotate = 0;
		} else if (exifOr.equalsIgnoreCase("Orientation: 8")
			|| exifOr.equalsIgnoreCase("8")) {
			rotate = 270;
		} else if (exifOr.equalsIgnoreCase("Orientation: 3")
			|| exifOr.equalsIgnoreCase("3")) {
			rotate = 180;
		}
		return rotate;
	}
	
	//リサイズ
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Reads the sizes left by a bounds-only decode and returns 1 when both fit. Otherwise it
		// divides the shorter side by the matching requested side: a 3000x4000 portrait photo for
		// 1080x1920 gives round(3000/1080)=3.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
		}
		return inSampleSize;
	}
	
	// Metrics of the default display of the Cocos2dx context; load and preTrimming use its
	// widthPixels and heightPixels as the target size.
	public static DisplayMetrics getDisplayMetrics() {
		Context context = Cocos2dxActivity.getContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm;
	}
}
