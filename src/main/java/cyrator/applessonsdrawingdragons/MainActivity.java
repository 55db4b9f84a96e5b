/*
 * Downloads a JSON array of drawing lessons, merges it with the lesson list saved as one Gson JSON
 * string in shared preferences, saves the result, and then builds a two-tab pager (all lessons,
 * favorites) whose pages read that saved list themselves. A first start goes through getResponse,
 * while a recreated activity reuses the saved list without a request. When there is no network or
 * the request fails, the saved list is used instead. In loaderJson, saving must happen before
 * addFragmentToPageAdapter so the new pages see the merged data.
 */
package cyrator.applessonsdrawingdragons;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyrator.applessonsdrawingdragons.helper.DrawingDragon;
import cyrator.applessonsdrawingdragons.helper.Lesson;
import cyrator.applessonsdrawingdragons.helper.ViewPagerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private String TAG = MainActivity.class.getSimpleName();
    private final String IdAppAdmob = "ca-app-pub-0000000000000000~0000000000";

    // SharedPreferences
    public static final String KEY_SAVE_ARRAY_LIST = "keyAllJournalLessons_TEST_01";
    /**
     * RecyclerViewFragment and SlidersDialogFragment open the same preferences file and key, so
     * the saved list is the only channel between this activity and its pages.
     */
    public static final String SAVE_PREF_NAME = "arrLessons";
    SharedPreferences sharedPreferences;

    private ProgressDialog pDialog;
    /**
     * Holds the merged or restored list in memory; the pages never read it and load from
     * preferences instead.
     */
    private ArrayList<Lesson> lessonsArray;

    //url json
    private static String link_json;

    TabLayout mTabLayout;
    ViewPager mViewPager;
    ViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        MobileAds.initialize(this, IdAppAdmob);
        link_json = "https://drive.google.com/uc?export=download&confirm=no_antivirus&id=";
        sharedPreferences = getSharedPreferences(SAVE_PREF_NAME, MODE_PRIVATE);
        //content pager
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mTabLayout.setupWithViewPager(mViewPager);
        // Each tab change asks the pager adapter to refresh its pages, so a favorite toggled in
        // one tab can show up in the other.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab arg0) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pagerAdapter.updateRecyclerView();
            }
        });

        // A recreated activity reuses the saved list and skips the network; only a fresh start
        // issues the request.
        if (savedInstanceState != null) {
            lessonsArray =getSavedLessons();
            addFragmentToPageAdapter();
        } else {
            getResponse();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.rate_app) {
            final String appPackageName = getPackageName(); // getPackageName() от вашей текущей активити
            // The market URI is tried first; if no app can handle it, ActivityNotFoundException
            // leads to the store's web page instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;
        }else if (id == R.id.polisy) {
            // If nothing can open the policy URL, the exception is swallowed and the item still
            // counts as handled.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_polisy))));
            }catch (android.content.ActivityNotFoundException anfe){}
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages are added in tab order, all (false) and then favorites (true), and the adapter is
     * attached only after both exist.
     */
    private void addFragmentToPageAdapter() {
        pagerAdapter.addFragment(RecyclerViewFragment.newInstance(
                false), getString(R.string.all));
        pagerAdapter.addFragment(RecyclerViewFragment.newInstance(
                true),getString(R.string.favorite));

        mViewPager.setAdapter(pagerAdapter);
        pagerAdapter.updateRecyclerView();
    }

    /**
     * A null or empty list is ignored, so a response where every entry fails to parse never
     * overwrites the stored list.
     */
    private void saveLessons(ArrayList<Lesson> lessons) {
        if (!(lessons == null || lessons.size() == 0)) {
            Gson gson = new Gson();
            String jsonLessons = gson.toJson(lessons);
            sharedPreferences.edit().putString(KEY_SAVE_ARRAY_LIST, jsonLessons).apply();
            lessonsArray = lessons;
        }
    }

    /**
     * Returns an empty list when nothing is stored; the TypeToken tells Gson the element type is
     * Lesson, which erasure would otherwise hide.
     */
    private ArrayList<Lesson> getSavedLessons() {
        ArrayList<Lesson> savedLessons = new ArrayList<Lesson>();
        String jsonLessons = sharedPreferences.getString(KEY_SAVE_ARRAY_LIST, "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Lesson>>() {
        }.getType();
        if (!jsonLessons.isEmpty()) {
            savedLessons = gson.fromJson(jsonLessons, type);
        }
        return savedLessons;
    }

    /**
     * Pairs each response entry with the saved lesson at the same index. For example, with 3 saved
     * lessons and 4 in the response, lessons 0 to 2 keep their favorite flag and earlier drawing
     * entries, and lesson 3 starts empty.
     */
    private void loaderJson(JSONArray response){
        lessonsArray = new ArrayList<Lesson>();
        ArrayList<Lesson> savedLessons = getSavedLessons();

        for (int i = 0; i < response.length(); i++) {
            try {

                JSONObject obj = response.getJSONObject(i);
                JSONArray contents = obj.getJSONArray("contents");

                Lesson lesson = new Lesson(obj.getString("name"), obj.getString("image"));
                if(!(savedLessons.size()==0) && i<savedLessons.size()){
                    // Drops saved drawings beyond the new contents count, so 7 saved against 5
                    // remote keeps the first 5.
                    lesson.setDrawingDragons(cutArray(contents.length(),savedLessons.get(i).getDrawingDragons()));
                    lesson.setFavorite(savedLessons.get(i).isFavorite());
                }
                // loop pic in lesson
                for (int j = 0; j < contents.length(); j++) {
                    JSONObject lessonDetailContent = contents.getJSONObject(j);
                    // The index j is passed in along with the lesson name, image and content.
                    DrawingDragon dragon = new DrawingDragon(j,lesson.getName(), lessonDetailContent.getString("image"),
                            lessonDetailContent.getString("content"));

                    // Uses DrawingDragon's own equality. A matching saved entry is refreshed in
                    // place with the remote name, image and content, keeping any other state it
                    // carries, and anything new is appended.
                    if(!lesson.getDrawingDragons().contains(dragon)){
                        lesson.addDrawingDragons(dragon);
                    }else {
                        int index = lesson.getDrawingDragons().indexOf(dragon);
                        lesson.getDrawingDragons(index).setName(dragon.getName());
                        lesson.getDrawingDragons(index).setImage(dragon.getImage());
                        lesson.getDrawingDragons(index).setContent(dragon.getContent());
                    }
                }
                lessonsArray.add(lesson);
            } catch (JSONException e) {
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        }
        // Saving comes before the refresh so pages reading preferences get the merged list.
        saveLessons(lessonsArray);
        pagerAdapter.updateRecyclerView();
    }

    /**
     * Requests the lessons json array, or falls back to the saved lessons when offline or when the
     * request fails.
     */
    private void getResponse() {

        link_json +=getString(R.string.link);
        pDialog = new ProgressDialog(this);

        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // A null active network means offline, so the request is skipped and the saved list is
        // used.
        if (networkInfo != null) {
            pDialog.setMessage("Loading data...");
            pDialog.show();
            JsonArrayRequest req = new JsonArrayRequest(link_json,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Volley delivers this on the main thread; the merge and save finish
                            // before the pages are created.
                            loaderJson(response);
                            pDialog.dismiss();

                            addFragmentToPageAdapter();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                    Snackbar.make(mViewPager, "Error: " + error.getMessage(), Snackbar.LENGTH_LONG).show();

                    // On failure the saved list is used, which is empty on a first run with no
                    // earlier data.
                    lessonsArray = getSavedLessons();

                    addFragmentToPageAdapter();
                }
            });
            // Creates a new request queue for this single request.
            Volley.newRequestQueue(this).add(req);
        }else {

            Snackbar.make(mViewPager, "Conected to internet...", Snackbar.LENGTH_LONG).show();

            lessonsArray = getSavedLessons();

            addFragmentToPageAdapter();
        }
    }

    /**
     * Trims the given list in place from the end and returns the same list. A size equal to or
     * greater than the list length leaves it unchanged, and a size of 0 empties it.
     */
    private ArrayList<DrawingDragon> cutArray(int size, ArrayList<DrawingDragon> array){

        while (array.size()>size){
            array.remove(array.size()-1);
        }
        return array;
    }
}
