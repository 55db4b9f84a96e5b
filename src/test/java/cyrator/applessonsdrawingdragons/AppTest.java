/*
 * Base of the Robolectric tests: it seeds the saved lessons, starts MainActivity offline or with
 * downloads served from a folder, and reads back what the screen shows. A test calls saveLessons
 * first, then startOffline or startOnline, then the grid, names, snackbar and tap helpers, which
 * need the activity and its pages to exist. The controller, activity and host fields hold one
 * test's run, and closeActivity releases them after each test. idle and waitFor drive the paused
 * main looper, so work the activity posts only runs when a helper calls them.
 */
package cyrator.applessonsdrawingdragons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import cyrator.applessonsdrawingdragons.helper.DrawingDragon;
import cyrator.applessonsdrawingdragons.helper.Lesson;

import filehost.FileHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as a user does and reads what its screens show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Subclasses reassign activity after controller.recreate(), because the recreated activity is
     * a new object.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FileHost host;

    @After
    public void closeActivity() {
        // Both checks are needed: offline tests never start a host, and a test can fail before
        // start runs.
        if (controller != null) {
            controller.close();
        }
        if (host != null) {
            host.stop();
        }
    }

    /** Saves lessons as an earlier run left them; lesson i has drawings ids 0..sizes[i]-1. */
    static void saveLessons(boolean[] favorites, int... sizes) {
        // favorites needs at least as many entries as sizes, or favorites[i] throws. Example:
        // favorites {false, true} with sizes 2, 5 gives "Saved 0" with drawing ids 0 and 1, and
        // "Saved 1", a favorite, with ids 0 to 4, each step holding the text "old text j".
        ArrayList<Lesson> lessons = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            Lesson lesson = new Lesson("Saved " + i, "https://drive.google.com/uc?export=download&id=none");
            lesson.setFavorite(favorites[i]);
            for (int j = 0; j < sizes[i]; j++) {
                lesson.addDrawingDragons(new DrawingDragon(j, lesson.getName(), "step" + j, "old text " + j));
            }
            lessons.add(lesson);
        }
        // commit() writes before it returns, so the activity sees the list as soon as it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SAVE_PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(MainActivity.KEY_SAVE_ARRAY_LIST, new Gson().toJson(lessons)).commit();
    }

    void startOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the activity treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
    }

    /** Starts online, with the file host stand-in serving folder, and waits for the download. */
    void startOnline(String folder) throws Exception {
        host = FileHost.start(new File(folder));
        start();
        // Either the pager gets its adapter, or a snackbar shows an error; the idle that follows
        // runs whatever the result posted.
        waitFor(() -> activity.mViewPager.getAdapter() != null || snackbar() != null);
        idle();
    }

    void start() {
        // setup() runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, idling between checks so results that background
        // work posts to the main thread get delivered.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    RecyclerView grid(int page) {
        // getView() is null until the page's fragment has created its view.
        return activity.pagerAdapter.getItem(page).getView().findViewById(R.id.recycler_view);
    }

    /** The lesson names in a tab's grid, as the cells show them. */
    List<String> names(int page) {
        RecyclerView grid = grid(page);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so this returns the visible cells, not every item in
        // the adapter.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    String snackbar() {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar has been shown.
        return text == null ? null : text.getText().toString();
    }

    /** A finger's tap on cell `position` of a tab's grid. */
    void tap(int page, int position) {
        RecyclerView grid = grid(page);
        // position is a child index, which is the adapter position only while the grid is scrolled
        // to its top.
        View cell = grid.getChildAt(position);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 10 ms after the down, well short of a long press, so the grid's touch
        // listener takes it as a tap and fires onClick.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
