/*
 * Time picker dialog in 12-hour mode with the timePickerTheme style, which forwards each time the
 * user sets to Cocos2dxTimePickerHelper together with its viewTag.
 */
package com.zennovio.uilib;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class Cocos2dxTimePicker extends TimePickerDialog {

    public Cocos2dxTimePicker(Context context) {
        this(context, -1, -1, -1);
    }

    public Cocos2dxTimePicker(Context context, final int viewTag, int hourOfDay, int minute) {
        super(context, R.style.timePickerTheme, new OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Cocos2dxTimePickerHelper._didChange(viewTag, hourOfDay, minute);
            }
        }, hourOfDay, minute, false);
    }
}
