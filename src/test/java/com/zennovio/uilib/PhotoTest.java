/*
 * Robolectric tests, with native graphics so that bitmaps are really drawn and decoded, for the
 * photo reader and photo writer helpers. Each test makes JPEGs with chosen EXIF tags and registers
 * them in a MediaStoreProvider installed for that test. Each helper works on named background
 * threads and reports through native callbacks that the shadows record in NativeCalls, together
 * with the JPEG bytes of each image. Tests wait on that log, then check that the workers ended
 * without an uncaught exception. The default zone is forced to UTC so that dates built from
 * numeric timestamps do not depend on the machine.
 */
package com.zennovio.uilib;

import static com.zennovio.testing.NativeCalls.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import com.zennovio.testing.MediaStoreProvider;
import com.zennovio.testing.NativeCalls;
import com.zennovio.testing.NativeShadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {NativeShadows.PhotoReader.class, NativeShadows.PhotoWriter.class, MediaStoreProvider.Scanner.class})
public class PhotoTest {
    private AppActivity activity;
    private MediaStoreProvider media;
    private TimeZone zone;
    // Synchronized because errors are added from worker threads while the test thread reads the
    // list.
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() {
        // Replaces the default handler, so a crash on a worker thread is collected and fails
        // awaitWorkersEnded instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        zone = TimeZone.getDefault();
        // Dates built from numeric timestamps follow the default zone; UTC makes the expected day
        // the same everywhere.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        NativeCalls.clear();
        // Both shadow fields are static and would carry over between tests: answer is what the
        // shadowed native callback returns, and read holds the ids the reader must treat as
        // already read.
        NativeShadows.PhotoReader.answer = true;
        NativeShadows.PhotoReader.read.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        media = MediaStoreProvider.install();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // A null handler restores the JVM's usual printing of uncaught exceptions for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Waits until the reader's and writer's own threads have ended, none of them by a crash. */
    private void awaitWorkersEnded() {
        // Threads are matched by name, so only the helpers' own workers are waited for.
        NativeCalls.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().matches("thumbnailThread|groupThread|saveThread|deleteThread")));
        assertEquals(list(), crashes);
    }

    /** A 640x480 JPEG, red on its left half and blue on its right, with the given EXIF tags. */
    private File photo(String name, String orientation, String dateTime) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 320, 480, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(320, 0, 640, 480, paint);
        File file = new File(activity.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The EXIF tags are written into the finished JPEG, so the reader sees the given
        // orientation string, such as "6", and a DateTime only when one is given.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        if (dateTime != null) {
            exif.setAttribute(ExifInterface.TAG_DATETIME, dateTime);
        }
        exif.saveAttributes();
        return file;
    }

    private static Bitmap lastImage() {
        List<byte[]> bytes = NativeCalls.bytes();
        // Takes the last recorded byte array, so a caller must read it right after waiting for the
        // callback whose image it wants.
        byte[] jpeg = bytes.get(bytes.size() - 1);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static boolean isBlue(int pixel) {
        // The thresholds are loose to allow for JPEG colour drift, but a pixel must be strongly
        // blue and only faintly red.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void albumsReportEachBucketNewestFirstUntilNativeSaysStop() throws Exception {
        media.add(photo("a", "1", null), "b1", "Camera", 2000, 2);
        media.add(photo("b", "1", null), "b1", "Camera", 3000, 3);
        media.add(photo("c", "6", null), "b2", "Screens", 5000, 5);
        // The newest album's only photo is gone: it has no cover and is left out.
        media.add(new File(activity.getCacheDir(), "gone.jpg"), "b3", "Gone", 9000, 9);
        int tag = Cocos2dxPhotoReaderHelper.createPhotoReader();

        Cocos2dxPhotoReaderHelper.groups(tag);
        NativeCalls.await(() -> NativeCalls.all().size() == 2);
        List<String> calls = NativeCalls.all();
        // Albums come newest first, Screens (b2) before Camera (b1), each ending with its photo
        // count of 1 and 2. The album whose only file is gone is absent, and each cover is
        // reported as 157 by 157.
        assertTrue(calls.get(0), calls.get(0).matches("callback\\(" + tag + ", bytes, \\d+, Screens, 157.0, 157.0, b2, 1\\)"));
        assertTrue(calls.get(1), calls.get(1).matches("callback\\(" + tag + ", bytes, \\d+, Camera, 157.0, 157.0, b1, 2\\)"));
        // Checks the size of the decoded cover itself, not only the numbers in the callback.
        assertEquals(157, lastImage().getWidth());

        NativeCalls.clear();
        // With native answering false, the reader must stop after the first album, so only one
        // callback arrives even though two albums qualify.
        NativeShadows.PhotoReader.answer = false;
        Cocos2dxPhotoReaderHelper.groups(tag);
        NativeCalls.await(() -> NativeCalls.all().size() == 1);
        awaitWorkersEnded();
        // Checked again after the workers end, so a second callback that arrived late would still
        // fail the test.
        assertEquals(1, NativeCalls.all().size());
    }

    @Test
    public void thumbnailsOfABucketSkipPhotosAlreadyRead() throws Exception {
        // This photo has no EXIF date, so its date comes from this numeric value, which
        // readerRules shows gives the same day as the next photo's EXIF string.
        Uri old = media.add(photo("old", "1", null), "b1", "Camera", 1000, 1773446400L);
        Uri dated = media.add(photo("dated", "1", "2026:03:14 10:00:00"), "b1", "Camera", 3000, 3);
        Uri read = media.add(photo("read", "1", null), "b1", "Camera", 4000, 4);
        media.add(photo("other", "1", null), "b2", "Screens", 5000, 5);
        // A photo whose file is gone gives no thumbnail, and an empty bucket gives none at all.
        media.add(new File(activity.getCacheDir(), "gone.jpg"), "b1", "Camera", 6000, 6);
        // Marks the id of this photo as already read in the shadow, so the reader must skip it.
        NativeShadows.PhotoReader.read.add(read.getLastPathSegment());
        int tag = Cocos2dxPhotoReaderHelper.createPhotoReader();

        // An unknown bucket produces no callbacks, so both expected calls come from b1.
        Cocos2dxPhotoReaderHelper.thumbnails(tag, "none");
        Cocos2dxPhotoReaderHelper.thumbnails(tag, "b1");
        NativeCalls.await(() -> NativeCalls.all().size() == 2);
        awaitWorkersEnded();
        List<String> calls = NativeCalls.all();
        // Within the bucket, thumbnails come newest first: dated, then old. The read photo, the
        // gone file and the other bucket's photo are absent, and each photo's file name without
        // extension takes the place of an album name.
        assertTrue(calls.get(0), calls.get(0).matches("callback\\(" + tag + ", bytes, \\d+, dated, 157.0, 157.0, " + dated.getLastPathSegment() + ", 2026-03-14\\)"));
        assertTrue(calls.get(1), calls.get(1).matches("callback\\(" + tag + ", bytes, \\d+, old, 157.0, 157.0, " + old.getLastPathSegment() + ", 2026-03-14\\)"));
    }

    @Test
    public void loadTurnsThePhotoUprightAndReducesIt() throws Exception {
        // EXIF orientation 6 means the stored image must be turned 90 degrees clockwise to stand
        // upright.
        Uri uri = media.add(photo("turned", "6", null), "b1", "Camera", 1000, 1);
        int tag = Cocos2dxPhotoReaderHelper.createPhotoReader();

        Cocos2dxPhotoReaderHelper.load(tag, uri.toString());
        NativeCalls.await(() -> !NativeCalls.all().isEmpty());
        // Turned, the 640x480 photo is 480x640, and it is reported at half that, 240 by 320. The
        // name and date fields are empty for a single load.
        assertTrue(NativeCalls.all().get(0), NativeCalls.all().get(0).matches("callback\\(" + tag + ", bytes, \\d+, , 240.0, 320.0, " + uri + ", \\)"));
        Bitmap image = lastImage();
        // A clockwise turn moves the red left half to the top, so (120, 40) near the top is red
        // and (120, 280), in the lower half of the 320-pixel height, is blue.
        assertTrue(isRed(image.getPixel(120, 40)));
        assertTrue(isBlue(image.getPixel(120, 280)));

        // An id with no media row ends in errorCallback instead of a result.
        Cocos2dxPhotoReaderHelper.load(tag, "content://media/external/images/media/999");
        NativeCalls.await(() -> NativeCalls.all().size() == 2);
        assertEquals("errorCallback(" + tag + ")", NativeCalls.all().get(1));
    }

    @Test
    public void trimmingCutsTheRequestedRegion() throws Exception {
        Uri uri = media.add(photo("upright", "1", null), "b1", "Camera", 1000, 1);
        int tag = Cocos2dxPhotoReaderHelper.createPhotoReader();

        // The right half of a 320x240 canvas at zoom 1.
        Cocos2dxPhotoReaderHelper.preTrimming(tag, uri.toString(), 320, 240, 1, 160, 0, 160, 240);
        NativeCalls.await(() -> NativeCalls.all().size() == 1);
        // trimCallback reports the region's size of 160 by 240, and the middle of the returned
        // image falls in the photo's blue right half.
        assertTrue(NativeCalls.all().get(0), NativeCalls.all().get(0).matches("trimCallback\\(" + tag + ", bytes, \\d+, 160.0, 240.0\\)"));
        assertTrue(isBlue(lastImage().getPixel(80, 120)));

        Cocos2dxPhotoReaderHelper.trimming(tag, uri.toString(), 320, 240, 1, 0, 0, 160, 240, 90);
        NativeCalls.await(() -> NativeCalls.all().size() == 2);
        Bitmap left = lastImage();
        // The left half of the canvas maps to the red half of the photo, checked at the image's
        // centre.
        assertTrue(isRed(left.getPixel(left.getWidth() / 2, left.getHeight() / 2)));

        Cocos2dxPhotoReaderHelper.trimming(tag, "content://media/external/images/media/999", 320, 240, 1, 0, 0, 160, 240, 90);
        NativeCalls.await(() -> NativeCalls.all().size() == 3);
        assertEquals("trimErrorCallback(" + tag + ")", NativeCalls.all().get(2));

        Cocos2dxPhotoReaderHelper.removePhotoReader(tag);
        Cocos2dxPhotoReaderHelper.trimming(tag, uri.toString(), 320, 240, 1, 0, 0, 160, 240, 90);
        // The sleep gives any stray worker time to report, and the await with a true condition
        // returns at once. The count must stay at 3 because a removed tag is ignored.
        Thread.sleep(500);
        NativeCalls.await(() -> true);
        assertEquals(3, NativeCalls.all().size());
    }

    @Test
    public void readerRules() {
        // Only 3, 6 and 8 turn the image. Other values such as 2, and null, give 0, and text
        // before the number, as in "Orientation: 8", is accepted.
        assertEquals(90, Cocos2dxPhotoReader.getRotate("6"));
        assertEquals(270, Cocos2dxPhotoReader.getRotate("Orientation: 8"));
        assertEquals(180, Cocos2dxPhotoReader.getRotate("3"));
        assertEquals(0, Cocos2dxPhotoReader.getRotate("2"));
        assertEquals(0, Cocos2dxPhotoReader.getRotate(null));

        // An EXIF DateTime wins over the numeric fallback, and a null DateTime uses the number. A
        // DateTime that does not parse gives an empty string instead of falling back, and a
        // fallback that is not a number comes back unchanged.
        assertEquals("2026-03-14", Cocos2dxPhotoReader.getPhotoDate("2026:03:14 23:59:00", "0"));
        assertEquals("2026-03-14", Cocos2dxPhotoReader.getPhotoDate(null, "1773446400"));
        assertEquals("", Cocos2dxPhotoReader.getPhotoDate("yesterday", "1773446400"));
        assertEquals("soon", Cocos2dxPhotoReader.getPhotoDate(null, "soon"));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 against 1080x1920 gives 2 and 3000x4000 gives 3, so the factor is not limited
        // to powers of two. An image smaller than the target gives 1.
        assertEquals(2, Cocos2dxPhotoReader.calculateInSampleSize(options, 1080, 1920));
        options.outWidth = 3000;
        options.outHeight = 4000;
        assertEquals(3, Cocos2dxPhotoReader.calculateInSampleSize(options, 1080, 1920));
        options.outWidth = 800;
        options.outHeight = 600;
        assertEquals(1, Cocos2dxPhotoReader.calculateInSampleSize(options, 1080, 1920));
    }

    @Test
    public void photoWriterAsksForPermissionSavesAndDeletes() throws Exception {
        int tag = Cocos2dxPhotoWriterHelper.createPhotoWriter();
        // Without the permission, auth requests it from the activity and makes no callback yet.
        Cocos2dxPhotoWriterHelper.auth(tag);
        assertEquals(list(), NativeCalls.all());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Cocos2dxPhotoWriterHelper.PERMISSION_WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial and then a grant give authErrorCallback and authGrantedCallback in that order.
        // Once the shadow grants the permission, auth reports granted straight away.
        activity.onRequestPermissionsResult(8999, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(8999, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Cocos2dxPhotoWriterHelper.auth(tag);
        assertEquals(list("authErrorCallback(" + tag + ")", "authGrantedCallback(" + tag + ")", "authGrantedCallback(" + tag + ")"), NativeCalls.all());

        NativeCalls.clear();
        // A source path that does not exist produces no callback, so the first recorded call
        // belongs to the second save.
        Cocos2dxPhotoWriterHelper.save(tag, "/no/such/photo.jpg", 640, 480);
        Cocos2dxPhotoWriterHelper.save(tag, photo("edited", "1", null).getPath(), 640, 480);
        NativeCalls.await(() -> !NativeCalls.all().isEmpty());
        // The second and third fields of the callback are the saved file's path and the id that
        // del takes later.
        String[] parts = NativeCalls.all().get(0).split(", ");
        File saved = new File(parts[1]);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "280days");
        assertEquals(album, saved.getParentFile());
        // The saved file goes into a folder under the public Pictures directory and gets a
        // 16-digit name.
        assertTrue(saved.getName(), saved.getName().matches("\\d{16}\\.jpg"));
        assertEquals(list("callback(" + tag + ", " + saved + ", " + parts[2] + ", 640.0, 480.0)"), NativeCalls.all());
        assertEquals(640, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // A source that is no image is reported as an error.
        File note = new File(activity.getCacheDir(), "note.jpg");
        Files.write(note.toPath(), "no image".getBytes("UTF-8"));
        Cocos2dxPhotoWriterHelper.save(tag, note.getPath(), 640, 480);
        NativeCalls.await(() -> NativeCalls.all().size() == 2);
        assertEquals("errorCallback(" + tag + ")", NativeCalls.all().get(1));

        // del removes the saved file on a worker thread, so the test polls until the file is gone.
        Cocos2dxPhotoWriterHelper.del(tag, parts[2]);
        NativeCalls.await(() -> !saved.exists());

        Cocos2dxPhotoWriterHelper.removePhotoWriter(tag);
        // After removePhotoWriter, save makes no callback and leaves the deleted file absent, and
        // the count stays at 2 once all workers have ended.
        Cocos2dxPhotoWriterHelper.save(tag, photo("later", "1", null).getPath(), 640, 480);
        awaitWorkersEnded();
        assertEquals(2, NativeCalls.all().size());
        assertFalse(saved.exists());
    }
}
