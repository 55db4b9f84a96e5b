package cyrator.applessonsdrawingdragons;

import org.junit.Test;

/**
 * The README's start command: runs MainActivity in Robolectric, with the lessons served by the
 * file-host stand-in from stubs/files (or the folder named by -Dfiles), and prints what the
 * screen shows once the download has landed: each tab's title and the lesson names in its grid.
 */
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        startOnline(System.getProperty("files", "stubs/files"));
        for (int i = 0; i < activity.mTabLayout.getTabCount(); i++) {
            System.out.println("Tab: " + activity.mTabLayout.getTabAt(i).getText());
            for (String name : names(i)) {
                System.out.println("  " + name);
            }
        }
    }
}
