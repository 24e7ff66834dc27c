/*
 * Keeps a registry of photo writers keyed by integer tags for native Cocos2d-x code and relays
 * their results back through native methods. Each static entry point moves to the UI thread with
 * runOnUiThread before reading or changing the map. Each underscore callback forwards to native
 * code only while its tag is still registered, so results for removed writers are dropped. An
 * instance must be constructed before any static call, because the constructor creates the shared
 * map; constructing again replaces it and forgets every earlier writer.
 */
package com.zennovio.uilib;

import android.util.SparseArray;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Cocos2dxPhotoWriterHelper {
	private static final String TAG = Cocos2dxPhotoWriterHelper.class.getSimpleName();

	/**
	 * Next tag to hand out; tags start at 0 and rise by one with each createPhotoWriter call.
	 */
	private static int _writerTag;
	/**
	 * Tag from the most recent auth call; authGrantedResult reports to this tag, so only the
	 * latest pending request can be matched to its writer.
	 */
	private static int _authWriterTag;
	private static SparseArray<Cocos2dxPhotoWriter> photoWriters;

	/**
	 * Request code that Cocos2dxPhotoWriter.auth passes to requestPermissions.
	 */
	public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 8999;

	public Cocos2dxPhotoWriterHelper() {
		Cocos2dxPhotoWriterHelper.photoWriters = new SparseArray<Cocos2dxPhotoWriter>();
	}

	private static native void authErrorCallback(final int tag);
	private static native void authGrantedCallback(final int tag);
	public static void _authErrorCallback(final int writerTag) {
		Cocos2dxPhotoWriter photoWriter = photoWriters.get(writerTag);
		if (photoWriter != null) {
			Cocos2dxPhotoWriterHelper.authErrorCallback(writerTag);
		}
	}
	public static void _authGrantedCallback(final int writerTag) {
		Cocos2dxPhotoWriter photoWriter = photoWriters.get(writerTag);
		if (photoWriter != null) {
			Cocos2dxPhotoWriterHelper.authGrantedCallback(writerTag);
		}
	}

	private static native void callback(final int tag, final String path, final String uri, final float width, final float height);
	public static void _callback(final int writerTag, final String path, final String uri, final float width, final float height) {
		Cocos2dxPhotoWriter photoWriter = photoWriters.get(writerTag);
		if (photoWriter != null) {
			Cocos2dxPhotoWriterHelper.callback(writerTag, path, uri, width, height);
		}
	}

	private static native void errorCallback(final int tag);
	public static void _errorCallback(final int writerTag) {
		Cocos2dxPhotoWriter photoWriter = photoWriters.get(writerTag);
		if ( photoWriter != null) {
			Cocos2dxPhotoWriterHelper.errorCallback(writerTag);
		}
	}

	public static void auth(final int writerTag) {
		_authWriterTag = writerTag;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxPhotoWriter photoWriter = Cocos2dxPhotoWriterHelper.photoWriters.get(writerTag);
				if (photoWriter != null)
					photoWriter.auth(writerTag);
			}
		});
	}

	public static void authGrantedResult(final boolean granted) {
		if (granted) {
			_authGrantedCallback(_authWriterTag);
		} else {
			_authErrorCallback(_authWriterTag);
		}
	}

	public static int createPhotoWriter() {
		// The tag is returned before the UI thread has stored the writer, yet later calls with
		// that tag still find it because runOnUiThread runs their work after the queued
		// registration.
		final int writerTag = _writerTag;

		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxPhotoWriter photoWriter = new Cocos2dxPhotoWriter();
				Cocos2dxPhotoWriterHelper.photoWriters.put(writerTag, photoWriter);
			}
		});

		_writerTag += 1;

		return writerTag;
	}

	public static void del(final int writerTag, final String url) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxPhotoWriter photoWriter = Cocos2dxPhotoWriterHelper.photoWriters.get(writerTag);
				if (photoWriter != null)
					photoWriter.del(writerTag, url);
			}
		});
	}

	/**
	 * Once the writer is removed, results still pending from save reach _callback or
	 * _errorCallback and are dropped because the lookup finds no writer.
	 */
	public static void removePhotoWriter(final int writerTag) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxPhotoWriter photoWriter = Cocos2dxPhotoWriterHelper.photoWriters.get(writerTag);
				if (photoWriter != null) {
					Cocos2dxPhotoWriterHelper.photoWriters.remove(writerTag);
				}
			}
		});
	}

	public static void save(final int writerTag, final String imagePath, final float width, final float height) {
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxPhotoWriter photoWriter = Cocos2dxPhotoWriterHelper.photoWriters.get(writerTag);
				if (photoWriter != null)
					photoWriter.save(writerTag, imagePath, width, height);
			}
		});
	}
}
