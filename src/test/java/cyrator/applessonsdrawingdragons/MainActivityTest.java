/*
 * Checks MainActivity's start paths and menu as a user meets them: a download that is shown and
 * saved, an offline start, a failed download, a refresh merged into saved lessons, tab reloads, a
 * recreation without a new request, and the rate and policy links. Each test seeds saved lessons
 * through the base class, starts the activity, and asserts on the grid names, the JSON it saved,
 * the dialogs it showed and the intents it started.
 */
package cyrator.applessonsdrawingdragons;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyrator.applessonsdrawingdragons.helper.Lesson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * The TypeToken keeps the element type at runtime; with a raw ArrayList class, Gson would
     * build map objects instead of Lesson objects.
     */
    private ArrayList<Lesson> saved() {
        String json = activity.getSharedPreferences("arrLessons", Context.MODE_PRIVATE)
                .getString(MainActivity.KEY_SAVE_ARRAY_LIST, "");
        return new Gson().fromJson(json, new TypeToken<ArrayList<Lesson>>() { }.getType());
    }

    @Test
    public void downloadsSavesAndShowsEveryLessonInASquareGrid() throws Exception {
        startOnline("stubs/files");
        // The first dialog shown is the loading dialog; it must be dismissed once the download has
        // landed.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Loading data...", shadowOf((ProgressDialog) loading).getMessage().toString());
        assertFalse(loading.isShowing());

        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(Arrays.asList("Fire dragon", "Water dragon", "Forest dragon"), names(0));
        // A two-column grid whose first cell is as tall as it is wide.
        assertEquals(2, ((GridLayoutManager) grid(0).getLayoutManager()).getSpanCount());
        View cell = grid(0).getChildAt(0);
        assertEquals(cell.getWidth(), cell.getHeight());
        ArrayList<Lesson> saved = saved();
        assertEquals(3, saved.size());
        // The saved JSON holds each lesson's drawing steps as well as its name, and index 2 is the
        // third step of the first lesson.
        assertEquals("Draw the flames and colour them red and orange.", saved.get(0).getDrawingDragons(2).getContent());

        // The cell's picture comes from the file host through Glide, faded in over the placeholder.
        ImageView picture = cell.findViewById(R.id.thumbnail);
        // Glide loads on its own threads, so the test polls; layer 1 of the TransitionDrawable is
        // the image that fades in.
        waitFor(() -> picture.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) picture.getDrawable()).getDrawable(1) instanceof GlideDrawable);
    }

    @Test
    public void offlineShowsTheSavedLessons() {
        // Two saved lessons, and only the second is a favorite.
        saveLessons(new boolean[] {false, true}, 1, 1);
        startOffline();
        assertEquals("Conected to internet...", snackbar());
        assertEquals("All", activity.mTabLayout.getTabAt(0).getText());
        assertEquals("Favorite", activity.mTabLayout.getTabAt(1).getText());
        assertEquals(Arrays.asList("Saved 0", "Saved 1"), names(0));
        // The Favorite tab lists only lessons whose flag is set.
        assertEquals(Collections.singletonList("Saved 1"), names(1));
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndTheSavedLessons() throws Exception {
        saveLessons(new boolean[] {false, true}, 1, 1);
        // The served folder has no lessons file, so the download fails.
        startOnline("src/test");
        assertTrue(snackbar(), snackbar().startsWith("Error: "));
        // The loading dialog closes on failure too.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(Arrays.asList("Saved 0", "Saved 1"), names(0));
    }

    @Test
    public void aRefreshKeepsFavoritesByPositionAndTrimsDrawings() throws Exception {
        // Saved: lesson 0 with 2 steps, lesson 1, a favorite, with 5. After the three lessons
        // download, favorites stay with their position (0 no, 1 yes, new lesson 2 no), while step
        // counts follow the download (3 and 2, so lesson 1 loses steps 2 to 4) and step names and
        // texts are replaced.
        saveLessons(new boolean[] {false, true}, 2, 5);
        startOnline("stubs/files");
        ArrayList<Lesson> saved = saved();
        assertFalse(saved.get(0).isFavorite());
        assertTrue(saved.get(1).isFavorite());
        assertFalse(saved.get(2).isFavorite());
        assertEquals(3, saved.get(0).getDrawingDragons().size());
        assertEquals(2, saved.get(1).getDrawingDragons().size());
        assertEquals("Water dragon", saved.get(1).getDrawingDragons(1).getName());
        assertEquals("Add fins and scales, then colour it blue.", saved.get(1).getDrawingDragons(1).getContent());
        assertEquals(Collections.singletonList("Water dragon"), names(1));
    }

    @Test
    public void selectingATabReloadsBothPagesFromTheSavedList() {
        // No favorite is saved at first, so the Favorite page is empty.
        saveLessons(new boolean[] {false, false}, 1, 1);
        startOffline();
        assertEquals(Collections.emptyList(), names(1));
        // The preferences are rewritten behind the running activity; selecting a tab must reload
        // both pages from them, not only the selected one.
        saveLessons(new boolean[] {true, false, true}, 1, 1, 1);
        activity.mTabLayout.getTabAt(1).select();
        idle();
        assertEquals(Arrays.asList("Saved 0", "Saved 1", "Saved 2"), names(0));
        assertEquals(Arrays.asList("Saved 0", "Saved 2"), names(1));
    }

    @Test
    public void aRecreatedActivityRebuildsItsPagesWithoutARequest() {
        saveLessons(new boolean[] {false, true}, 1, 1);
        startOffline();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connecting the network before recreate means an empty dialog list shows that the
        // recreated activity chose not to download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(Arrays.asList("Saved 0", "Saved 1"), names(0));
        assertEquals(Collections.singletonList("Saved 1"), names(1));
        // The restored pages still follow a tab's reload.
        saveLessons(new boolean[] {true, true}, 1, 1);
        activity.mTabLayout.getTabAt(1).select();
        idle();
        assertEquals(Arrays.asList("Saved 0", "Saved 1"), names(1));
    }

    @Test
    public void rateOpensTheStoreAppOrElseItsPage() {
        startOffline();
        // With no activity check, the store intent is recorded as started.
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        assertEquals("market://details?id=cyrator.applessonsdrawingdragons",
                shadowOf(activity).getNextStartedActivity().getDataString());

        String page = "https://play.google.com/store/apps/details?id=cyrator.applessonsdrawingdragons";
        // checkActivities(true) makes an intent that nothing resolves fail to start, so the store
        // link fails and the activity falls back to the web page that the browser entry resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void policyOpensItsPageOrDoesNothing() {
        startOffline();
        shadowOf(activity).clickMenuItem(R.id.polisy);
        assertEquals(activity.getString(R.string.url_polisy), shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        // Nothing resolves the policy page now, so no activity is started.
        shadowOf(activity).clickMenuItem(R.id.polisy);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
