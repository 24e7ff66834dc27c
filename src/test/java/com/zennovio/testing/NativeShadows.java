package com.zennovio.testing;

import com.zennovio.uilib.Cocos2dxDatePickerHelper;
import com.zennovio.uilib.Cocos2dxImagePickerHelper;
import com.zennovio.uilib.Cocos2dxTimePickerHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadows of the native methods, which the C++ half implements: each records its call
 * in NativeCalls and answers what the test set there.
 */
public final class NativeShadows {
    private NativeShadows() {
    }

    @Implements(value = Cocos2dxDatePickerHelper.class, isInAndroidSdk = false)
    public static class DatePicker {
        @Implementation
        protected static void didChange(int viewTag, int year, int month, int day) {
            NativeCalls.record("didChange", viewTag, year, month, day);
        }
    }

    @Implements(value = Cocos2dxTimePickerHelper.class, isInAndroidSdk = false)
    public static class TimePicker {
        @Implementation
        protected static void didChange(int index, int hour, int minute) {
            NativeCalls.record("didChange", index, hour, minute);
        }
    }

    @Implements(value = Cocos2dxImagePickerHelper.class, isInAndroidSdk = false)
    public static class ImagePicker {
        @Implementation
        protected static void choose(int index, String uri) {
            NativeCalls.record("choose", index, uri);
        }
    }
}
