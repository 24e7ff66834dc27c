/*
 * Keeps date dialogs in a static registry keyed by tags, in the same pattern as the ad helper.
 * Native code creates a picker to get a tag, then opens, closes, sets or removes it, with each
 * step posted to the UI thread and ignored for an unknown tag. Dates go out and come back with
 * one-based months. The constructor must run first, as it creates the registry.
 */
package com.zennovio.uilib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Cocos2dxDatePickerHelper {

    private static final String TAG = Cocos2dxDatePickerHelper.class.getSimpleName();
    private static FrameLayout layout;
    private static Handler handler;
    private static int viewTag;
    /**
     * Pickers by tag; an entry exists only between the posted creation and removeDatePicker.
     */
    private static SparseArray<Cocos2dxDatePicker> datePickers;
	
    public Cocos2dxDatePickerHelper(FrameLayout framelayout) {

        layout = framelayout;
        handler = new Handler(Looper.myLooper());
        datePickers = new SparseArray<Cocos2dxDatePicker>();
    }

    /**
     * Only hides the dialog, so it keeps its date and can be opened again; removeDatePicker is
     * what dismisses and forgets it.
     */
    public static void close(final int tag) {

        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxDatePicker datePicker = datePickers.get(tag);
                if ( datePicker != null ) {
                    datePicker.hide();
                }
            }

        });
    }

    /**
     * Called from the dialog's listener; a date chosen for a tag that is no longer registered is
     * not sent to native code.
     */
    public static void _didChange(int viewTag, int year, int month, int day) {
		
        Cocos2dxDatePicker datePicker = datePickers.get(viewTag);
        if ( datePicker != null ) {
            didChange(viewTag, year, month, day);
        }
    }
	
    private static native void didChange(int viewTag, int year, int month, int day);

    /**
     * Returns the tag right away, while the dialog itself is built on the UI thread with today's
     * date, whose Calendar month is already zero-based as the dialog expects.
     */
    public static int createDatePicker() {
		
        final int tag = viewTag;
        Activity activity = Cocos2dxHelper.getActivity();

        activity.runOnUiThread(new Runnable() {
			
            @Override
            public void run() {
				
                Calendar today = Calendar.getInstance();
                int y = today.get(Calendar.YEAR);
                int m = today.get(Calendar.MONTH);
                int d = today.get(Calendar.DAY_OF_MONTH);
                Cocos2dxDatePicker nowDatePicker = new Cocos2dxDatePicker(Cocos2dxHelper.getActivity(), tag, y, m, d);
                datePickers.put(tag, nowDatePicker);
            }
			
        });
		
        return viewTag++;
    }

    /**
     * Reads the registry on the calling thread without posting, so it returns false for an unknown
     * tag or before the posted creation has run.
     */
    public static boolean isOpen(final int tag) {
		
        boolean isOpen = false;
		
        Cocos2dxDatePicker datePicker = datePickers.get(tag);
        if ( datePicker != null ) {
            isOpen = datePicker.isShowing();
        }
		
        return isOpen;
    }

    public static void open(final int tag) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
				
                Cocos2dxDatePicker datePicker = datePickers.get(tag);
                if ( datePicker != null ) {
                    datePicker.show();
                }
            }

        });
    }
	
    public static void removeDatePicker(final int tag) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
			
            @Override
            public void run() {
				
                Cocos2dxDatePicker datePicker = datePickers.get(tag);
                if ( datePicker != null ) {
                    datePickers.remove(tag);
                    datePicker.dismiss();
                }
            }
			
        });
    }
	
    public static void setDate(final int tag, final int year, final int month, final int day) {
		
        Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
			
            @Override
            public void run() {
				
                Cocos2dxDatePicker datePicker = datePickers.get(tag);
                if ( datePicker != null ) {
                    // Callers pass one-based months, so 12 becomes 11 for the dialog, the inverse
                    // of the +1 in the date listener.
                    datePicker.updateDate(year, month - 1, day);
                }
            }

        });
    }

}
