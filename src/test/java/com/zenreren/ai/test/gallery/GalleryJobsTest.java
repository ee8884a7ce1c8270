/*
 * Tests the gallery's picker and cropper with native graphics, using a content provider that lists
 * given files as the media store. setUp initialises toasts, mounted external storage and the
 * FileManager root, and starts a plain host activity. From that host, ImageHouseActivity and
 * UCropActivity are opened, and each recorded intent is then built into a real activity. picture()
 * writes every file as a PNG that is red on the left and blue on the right, so a crop can be
 * checked by its size and the colour of one pixel.
 */
package com.zenreren.ai.test.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.zenreren.ai.test.Wait;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.gallery.view.ucrop.UCropView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The gallery's jobs: picking pictures from the phone's albums and cropping one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {
    /**
     * Holds the picture files the tests write; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private Activity mHost;

    /** The phone's media store: one row per picture file. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Static because the provider instance is created by the framework; tests fill the list
         * before registering the provider.
         */
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row gives the parent folder name, full path, file name and size as text, in
            // that order, so the caller's projection must name four columns in that order.
            // Selection, arguments and sort order are ignored, so every listed file is returned.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : FILES) {
                cursor.addRow(new Object[]{file.getParentFile().getName(), file.getPath(), file.getName(),
                        String.valueOf(file.length())});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        ToastUtil.init(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.init(RuntimeEnvironment.getApplication(), "AiTestRoom");
        // A bare activity whose shadow records the intents that the gallery screens start.
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pickGivesBackTheChosenPictures() throws Exception {
        File camera = mTmp.newFolder("Camera");
        File first = picture(new File(camera, "a.jpg"), 40, 30);
        File second = picture(new File(camera, "b.jpg"), 40, 30);
        MediaStoreRows.FILES.clear();
        // Four files in one folder: two plain pictures, one .webp and one .gif.
        Collections.addAll(MediaStoreRows.FILES, first, second, picture(new File(camera, "c.webp"), 4, 3),
                picture(new File(camera, "d.gif"), 4, 3));
        // Registered under the media store authority so that the picker's queries reach
        // MediaStoreRows.
        Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
        final List<String> chosen = new ArrayList<>();

        // The picker allows at most one picture and excludes .webp; the chosen paths are added to
        // the list.
        ImageHouseActivity.openPictureHouse(mHost, 1, new String[]{".webp"}, chosen::addAll);
        ImageHouseActivity house = Robolectric.buildActivity(ImageHouseActivity.class,
                shadowOf(mHost).getNextStartedActivity()).setup().get();
        final RecyclerView dirs = house.findViewById(R.id.rv_dir);
        // Only one folder row is expected, because all four files share the Camera folder.
        assertTrue(Wait.until(() -> dirs.getAdapter() != null && dirs.getChildCount() == 1));
        Wait.tap(dirs.getChildAt(0));

        // The filtered .webp and the .gif are left out of the folder.
        final RecyclerView images = house.findViewById(R.id.rv);
        assertTrue(Wait.until(() -> images.getChildCount() == 2));
        // Row 1 is b.jpg, which the final assertion confirms.
        images.getChildAt(1).findViewById(R.id.selectBtn).performClick();
        // At most one picture: a second choice is refused.
        images.getChildAt(0).findViewById(R.id.selectBtn).performClick();
        house.findViewById(R.id.finishTv).performClick();

        // Only b.jpg comes back, so the refused second click changed nothing.
        assertEquals(Collections.singletonList(second.getPath()), chosen);
        assertTrue(house.isFinishing());
    }

    @Test
    public void cropKeepsTheFrameTheUserDrags() throws Exception {
        // A 200 by 100 picture: x from 0 to 99 is red and x from 100 to 199 is blue.
        File photo = picture(mTmp.newFile("photo.png"), 200, 100);
        final String[] result = new String[1];
        // A missing picture opens no crop screen.
        UCropActivity.startUCrop(mHost, new File(mTmp.getRoot(), "none.png").getPath(), path -> result[0] = path);
        // No intent is recorded for a path that has no file.
        assertNull(shadowOf(mHost).getNextStartedActivity());

        UCropActivity.startUCrop(mHost, photo.getPath(), path -> result[0] = path);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class,
                shadowOf(mHost).getNextStartedActivity()).setup().get();
        final UCropView view = crop.findViewById(R.id.ucv);
        // The crop frame is laid out later, so this waits until the frame has a size.
        assertTrue(Wait.until(() -> !view.getOverlayView().getCropViewRect().isEmpty()));

        // Drags the right bottom corner to the middle: the left half of the picture stays.
        RectF frame = new RectF(view.getOverlayView().getCropViewRect());
        // Moving the right bottom corner to centerX at the same height halves the frame's width.
        drag(view.getOverlayView(), frame.right, frame.bottom, frame.centerX(), frame.bottom);
        crop.findViewById(R.id.iv_done).performClick();
        assertTrue(Wait.until(() -> result[0] != null));

        Bitmap half = decode(result[0]);
        // The left half of a 200 by 100 picture is 100 by 100, and one pixel of rounding is
        // allowed.
        assertEquals(100, half.getWidth(), 1);
        assertEquals(100, half.getHeight(), 1);
        // Pixel (10, 50) lies in the red half, so red must stay high and blue low.
        int pixel = half.getPixel(10, 50);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void cropStillDeliversAfterTheScreenTurns() throws Exception {
        File photo = picture(mTmp.newFile("photo.png"), 200, 100);
        final String[] result = new String[1];
        UCropActivity.startUCrop(mHost, photo.getPath(), path -> result[0] = path);
        // recreate() tears the activity down and rebuilds it as turning the screen does; the
        // callback must still receive a path.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class,
                shadowOf(mHost).getNextStartedActivity()).setup().recreate().get();
        final UCropView view = crop.findViewById(R.id.ucv);
        assertTrue(Wait.until(() -> !view.getOverlayView().getCropViewRect().isEmpty()));
        crop.findViewById(R.id.iv_done).performClick();
        assertTrue(Wait.until(() -> result[0] != null));
    }

    /** A picture whose left half is red and right half blue. */
    private static File picture(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns below width / 2 are red. For width 40, columns 0 to 19 are red and 20 to
                // 39 are blue; for width 4, columns 0 and 1 are red.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Always PNG whatever the file's extension, so the .webp and .gif files hold PNG data.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap decode(String path) throws Exception {
        // The file is read into bytes and decoded; decodeByteArray returns null if the bytes are
        // not an image.
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Sends a down, a move and an up 20 ms apart, which makes a one-step drag from the first point
     * to the second.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
