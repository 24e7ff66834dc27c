/*
 * Manages time picker dialogs for native code by integer tag. createTimePicker returns a tag at
 * once and builds the dialog on the UI thread. open, close, setTime and removeTimePicker post
 * their work to the UI thread, and a time the user sets comes back through _didChange to the
 * native didChange. The constructor creates the static registry, so it must run before any static
 * method. Since creation is posted, posted calls queue behind it and find the dialog. isOpen,
 * which reads the registry directly, can miss a dialog whose creation has not run yet.
 */
package com.zennovio.uilib;

import android.app.TimePickerDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.FrameLayout;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Cocos2dxTimePickerHelper {

    private static final String TAG = Cocos2dxTimePickerHelper.class.getSimpleName();

    private static FrameLayout layout = null;
    private static Handler handler = null;
    /**
     * Next tag to hand out. It counts up from 0 and is not reused after removal.
     */
    private static int viewTag = 0;
    private static SparseArray<Cocos2dxTimePicker> timePickers;

    public Cocos2dxTimePickerHelper(FrameLayout frameLayout) {
        layout = frameLayout;
        handler = new Handler(Looper.myLooper());
        timePickers = new SparseArray<>();
    }

    private static native void didChange(int index, int hour, int minute);

    /**
     * Called from the dialog's listener on the UI thread. A tag already removed finds nothing, so
     * no native call follows.
     */
    public static void _didChange(int index, int hour, int minute) {
        Cocos2dxTimePicker timePicker = timePickers.get(index);
        if (timePicker != null) {
            Cocos2dxTimePickerHelper.didChange(index, hour, minute);
        }
    }

    public static void open(final int index) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                TimePickerDialog dialog = timePickers.get(index);
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    public static void close(final int index) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                TimePickerDialog dialog = timePickers.get(index);
                if (dialog != null) {
                    // hide keeps the dialog registered so open can show it again. removeTimePicker
                    // instead removes the dialog from the registry and dismisses it.
                    dialog.hide();
                }
            }
        });
    }

    public static void setTime(final int index, final int hour, final int minute) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                TimePickerDialog dialog = timePickers.get(index);
                if (dialog != null) {
                    dialog.updateTime(hour, minute);
                }
            }
        });
    }

    public static boolean isOpen(final int index) {
        TimePickerDialog dialog = timePickers.get(index);
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public static int createTimePicker() {

        // The tag is captured before the increment, so the posted runnable and the return value
        // agree. The first call yields 0.
        final int index = viewTag;
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog starts at the device's current hour and minute.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                Cocos2dxTimePicker timePicker = new Cocos2dxTimePicker(Cocos2dxHelper.getActivity(), index, hour, minute);
                timePickers.put(index, timePicker);
            }
        });
        return viewTag++;
    }

    public static void removeTimePicker(final int index) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Cocos2dxTimePicker dialog = timePickers.get(index);
                if (dialog != null) {
                    // The entry is removed before dismiss, so any later _didChange for this tag
                    // finds nothing.
                    timePickers.remove(index);
                    dialog.dismiss();
                }
            }
        });
    }
}
