/*
 * A themed date dialog that reports each chosen date to the helper under its tag, after turning
 * the dialog's zero-based month into a one-based one.
 */
package com.zennovio.uilib;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class Cocos2dxDatePicker extends DatePickerDialog {
	
    public Cocos2dxDatePicker(Context context) {

        this(context, -1, -1, -1, -1);
    }

    public Cocos2dxDatePicker(Context context, final int viewTag, final int year, final int month, final int day) {

        super(context, R.style.datePickerTheme, new OnDateSetListener() {
			
            @Override
            public void onDateSet(DatePicker view, int nowYear, int nowMonth, int nowDay) {
				
                // March arrives as 2 and is passed on as 3.
                Cocos2dxDatePickerHelper._didChange(viewTag, nowYear, nowMonth + 1, nowDay);
				
            }
			
        }, year, month, day);
    }
	
}
