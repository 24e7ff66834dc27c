/*
 * Launches the app the way a device launcher would and prints what came up, for reading rather
 * than checking. Nothing is asserted, so the test fails only when a step throws, for example when
 * no activity matches the launcher intent or the content frame is empty.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.zennovio.totsukitoka.TotsukitokaApplication;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric, the host, creates the Application from the manifest; this
 * starts the activity that the manifest's MAIN/LAUNCHER intent resolves to and prints what runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        TotsukitokaApplication app = (TotsukitokaApplication) RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // asSubclass throws ClassCastException if the launcher the manifest names is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // The same MAIN intent is passed in, so the activity's getIntent() sees what a real launch
        // would give it.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        System.out.println("application: " + app.getClass().getName());
        System.out.println("running activity: " + activity.getClass().getName() + " (engine activity: " + (Cocos2dxHelper.getActivity() == activity) + ")");
        System.out.println("isAppForeground: " + app.isAppForeground());
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        // Child 0 of the content frame is the view the activity set as its content.
        ViewGroup layout = (ViewGroup) frame.getChildAt(0);
        System.out.println("frame layout: " + layout.getClass().getName() + " with " + layout.getChildCount() + " children");
        for (int i = 0; i < layout.getChildCount(); i++) {
            System.out.println("  child " + i + ": " + layout.getChildAt(i).getClass().getName());
        }
    }
}
