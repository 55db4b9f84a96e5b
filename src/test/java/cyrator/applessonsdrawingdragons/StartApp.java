package cyrator.applessonsdrawingdragons;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import filehost.FileHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs MainActivity in Robolectric, with the lessons served by the
 * file-host stand-in from stubs/files (or the folder named by -Dfiles), and prints what the
 * screen shows once the download has landed: each tab's title and the lesson names in its grid.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FileHost host = FileHost.start(new File(System.getProperty("files", "stubs/files")));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            long end = System.currentTimeMillis() + 30000;
            while (activity.mViewPager.getAdapter() == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            shadowOf(getMainLooper()).idle();
            TabLayout tabs = activity.mTabLayout;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText());
                Fragment page = activity.pagerAdapter.getItem(i);
                RecyclerView grid = page.getView().findViewById(R.id.recycler_view);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    TextView name = grid.getChildAt(j).findViewById(R.id.name);
                    System.out.println("  " + name.getText());
                }
            }
        } finally {
            host.stop();
        }
    }
}
