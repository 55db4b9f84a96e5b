/*
 * Checks the lesson slideshow, SlidersDialogFragment, opened by tapping a grid cell: its title,
 * the page counters as the user pages through drawings, the text dialog, the favorite star, the
 * drawing remembered per lesson, the rate button and survival across recreation. The helpers find
 * the fragment by its "slideshow" tag and read its views, so they are only valid while a slideshow
 * is open. close presses the toolbar's button, after which slideshow() returns null.
 */
package cyrator.applessonsdrawingdragons;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SlideshowTest extends AppTest {

    /**
     * Null once the slideshow has been dismissed.
     */
    private SlidersDialogFragment slideshow() {
        return (SlidersDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("slideshow");
    }

    private <T extends View> T view(int id) {
        return slideshow().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void close() {
        Toolbar toolbar = view(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's only button views are ImageButtons, and clicking them closes the
            // slideshow.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private boolean starred() {
        ImageView star = view(R.id.imageView_favorit);
        // The star counts as set when its drawable was made from ic_star_black_24dp.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_star_black_24dp;
    }

    @Test
    public void aTapOpensTheLessonAndPagesThroughItsDrawings() {
        // Lesson 1 has three drawings, so the counters start at "1" on the left and "3" on the
        // right.
        saveLessons(new boolean[] {false, false}, 2, 3);
        startOffline();
        tap(0, 1);
        assertEquals("Saved 1", ((Toolbar) view(R.id.toolbar)).getTitle());
        ViewPager pager = view(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1", text(R.id.left_page));
        assertEquals("3", text(R.id.right_page));
        assertNotNull(view(R.id.adView));

        // On the last page, index 2, the right counter hides and the rate button shows; going back
        // to index 1 reverses both.
        pager.setCurrentItem(2);
        idle();
        assertEquals("3", text(R.id.left_page));
        assertEquals(View.GONE, view(R.id.right_page).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.buttonRate).getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, view(R.id.right_page).getVisibility());
        assertEquals(View.GONE, view(R.id.buttonRate).getVisibility());
    }

    @Test
    public void theTextButtonShowsTheDrawingsContent() {
        saveLessons(new boolean[] {false}, 3);
        startOffline();
        tap(0, 0);
        ((ViewPager) view(R.id.viewpager)).setCurrentItem(1);
        // Page index 1 is the drawing with id 1, whose text saveLessons set to "old text 1".
        view(R.id.buttonText).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("old text 1", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void theStarMarksAFavoriteThatTheFavoritesTabThenLists() {
        saveLessons(new boolean[] {false, false}, 1, 1);
        startOffline();
        tap(0, 1);
        assertFalse(starred());
        // The new flag must be saved, because the Favorite tab below rebuilds its list from the
        // preferences.
        view(R.id.imageView_favorit).performClick();
        assertTrue(starred());
        close();
        assertNull(slideshow());
        activity.mTabLayout.getTabAt(1).select();
        idle();
        assertEquals(Collections.singletonList("Saved 1"), names(1));
    }

    @Test
    public void aStarClearedFromTheFavoritesTabActsOnThatLesson() {
        saveLessons(new boolean[] {true, false, true}, 1, 1, 1);
        startOffline();
        // Cell 1 of the Favorite page is "Saved 2", not the second lesson overall, so the
        // slideshow must take its lesson from the favorites list.
        tap(1, 1);
        assertEquals("Saved 2", ((Toolbar) view(R.id.toolbar)).getTitle());
        assertTrue(starred());
        view(R.id.imageView_favorit).performClick();
        close();
        activity.mTabLayout.getTabAt(1).select();
        idle();
        // Clearing the star removes only that lesson from the favorites, and the All page keeps
        // all three lessons.
        assertEquals(Collections.singletonList("Saved 0"), names(1));
        assertEquals(Arrays.asList("Saved 0", "Saved 1", "Saved 2"), names(0));
    }

    @Test
    public void aLessonReopensOnTheDrawingLastViewed() {
        // Lesson 0 has one drawing, lesson 1 has three; the position is stored per lesson under
        // "selectedLessons-" plus the lesson's index.
        saveLessons(new boolean[] {false, false}, 1, 3);
        // Lesson 0 was left on its third drawing before a refresh cut it to one.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SAVE_PREF_NAME, Context.MODE_PRIVATE).edit().putInt("selectedLessons-0", 2).commit();
        startOffline();
        tap(0, 1);
        ((ViewPager) view(R.id.viewpager)).setCurrentItem(1);
        close();
        tap(0, 0);
        // The stored position 2 is past lesson 0's only drawing, and the slideshow opens on index
        // 0.
        assertEquals(0, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        close();
        tap(0, 1);
        // Lesson 1 reopens on index 1, where it was left, so the left counter reads "2".
        assertEquals(1, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals("2", text(R.id.left_page));
    }

    @Test
    public void theRateButtonOpensTheStore() {
        saveLessons(new boolean[] {false}, 1);
        startOffline();
        tap(0, 0);
        view(R.id.buttonRate).performClick();
        assertEquals("market://details?id=cyrator.applessonsdrawingdragons",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRecreatedSlideshowFromTheFavoritesTabKeepsItsLesson() {
        // All three lessons are favorites, so cell 1 of the Favorite page is "Saved 1", which has
        // two drawings.
        saveLessons(new boolean[] {true, true, true}, 1, 2, 1);
        startOffline();
        tap(1, 1);
        controller.recreate();
        idle();
        activity = controller.get();
        assertEquals("Saved 1", ((Toolbar) view(R.id.toolbar)).getTitle());
        assertEquals("2", text(R.id.right_page));

        // With the star cleared, the rebuilt favorites no longer hold the lesson at that position.
        view(R.id.imageView_favorit).performClick();
        controller.recreate();
        idle();
        activity = controller.get();
        // The title is still "Saved 1", not "Saved 2", which now sits at position 1 of the rebuilt
        // favorites.
        assertEquals("Saved 1", ((Toolbar) view(R.id.toolbar)).getTitle());
        assertFalse(starred());
    }
}
