/*
 * Robolectric tests for the date, time and image picker helpers, each used through the integer tag
 * that its create call returns. Dialogs are taken from ShadowDialog and confirmed by clicking
 * their positive button, and chooser results are fed back through ShadowActivity. Each picked
 * value must reach NativeCalls exactly once, and nothing may reach it after the helper's tag has
 * been removed.
 */
package com.zennovio.uilib;

import static com.zennovio.testing.NativeCalls.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zennovio.testing.NativeCalls;
import com.zennovio.testing.NativeShadows;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeShadows.DatePicker.class, NativeShadows.TimePicker.class, NativeShadows.ImagePicker.class})
public class PickersTest {
    private AppActivity activity;

    @Before
    public void start() {
        NativeCalls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // Clicking only queues work on the main looper, and idle runs that work so the callback is
    // recorded before the assertion.
    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void datePickerReportsPickedDateWithMonthFromOne() {
        int tag = Cocos2dxDatePickerHelper.createDatePicker();
        Cocos2dxDatePickerHelper.setDate(tag, 2026, 3, 14);
        Cocos2dxDatePickerHelper.open(tag);
        assertTrue(Cocos2dxDatePickerHelper.isOpen(tag));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // setDate takes months counted from 1 while DatePicker counts from 0, so month 3 shows as
        // 2.
        assertEquals(2, dialog.getDatePicker().getMonth());

        dialog.updateDate(2026, 0, 5);
        pressOk(dialog);
        // Picking month index 0 reports month 1 because the helper adds one back before calling
        // native.
        assertEquals(list("didChange(" + tag + ", 2026, 1, 5)"), NativeCalls.all());

        Cocos2dxDatePickerHelper.close(tag);
        assertFalse(Cocos2dxDatePickerHelper.isOpen(tag));
        // A closed picker can be opened again under the same tag.
        Cocos2dxDatePickerHelper.open(tag);
        assertTrue(Cocos2dxDatePickerHelper.isOpen(tag));

        Cocos2dxDatePickerHelper.removeDatePicker(tag);
        NativeCalls.clear();
        // The old dialog is shown and confirmed directly, which proves that a confirmation after
        // removal reaches no callback.
        dialog.show();
        pressOk(dialog);
        assertEquals(list(), NativeCalls.all());
    }

    @Test
    public void timePickerReportsPickedTime() {
        int tag = Cocos2dxTimePickerHelper.createTimePicker();
        Cocos2dxTimePickerHelper.setTime(tag, 7, 45);
        Cocos2dxTimePickerHelper.open(tag);
        assertTrue(Cocos2dxTimePickerHelper.isOpen(tag));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();

        // Confirming without changes reports the preset hour and minute exactly as given.
        pressOk(dialog);
        assertEquals(list("didChange(" + tag + ", 7, 45)"), NativeCalls.all());

        Cocos2dxTimePickerHelper.close(tag);
        assertFalse(Cocos2dxTimePickerHelper.isOpen(tag));

        Cocos2dxTimePickerHelper.removeTimePicker(tag);
        NativeCalls.clear();
        dialog.show();
        pressOk(dialog);
        assertEquals(list(), NativeCalls.all());
    }

    @Test
    public void imagePickerRoutesChosenImageOnlyWhileRegistered() {
        int tag = Cocos2dxImagePickerHelper.createImagePicker();
        Cocos2dxImagePickerHelper.show(tag);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // show starts a chooser for any image type and waits for its result under
        // REQUEST_IMAGE_CHOOSER.
        assertEquals(Cocos2dxImagePickerHelper.REQUEST_IMAGE_CHOOSER, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // A cancelled result is dropped, so only the OK result that carries a URI reaches choose.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(list("choose(" + tag + ", " + image + ")"), NativeCalls.all());

        Cocos2dxImagePickerHelper.removeImagePicker(tag);
        // The same result after removal reaches nothing, so the count stays at 1.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(1, NativeCalls.all().size());
    }
}
