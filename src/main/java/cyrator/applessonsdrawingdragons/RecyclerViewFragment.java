/*
 * Shows one pager page as a two-column grid of lessons: either all lessons or only favorites,
 * chosen by the flag set in newInstance. It reads the list straight from the preferences
 * MainActivity writes and filters favorites out of it, and update() repeats that read to refresh
 * the adapter. Tapping an item shows the interstitial ad if one is loaded, then opens
 * SlidersDialogFragment with both lists, the tapped position and the flag.
 */
package cyrator.applessonsdrawingdragons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyrator.applessonsdrawingdragons.helper.DrawingDragonAdapter;
import cyrator.applessonsdrawingdragons.helper.Lesson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RecyclerViewFragment extends Fragment {

    public static final String TAG = "RecyclerViewFragment";
    private final String IdAppAdmob = "ca-app-pub-0000000000000000~0000000000";

    // SharedPreferences
    private SharedPreferences sharedPreferences;

    /**
     * Both lists are rebuilt together from preferences; the favorites list holds the same Lesson
     * objects as the full list, not copies.
     */
    private ArrayList<Lesson> lessonsArrayAll = new ArrayList<Lesson>();
    private ArrayList<Lesson> lessonsArrayFavorite = new ArrayList<Lesson>();

    private RecyclerView recyclerView;
    private DrawingDragonAdapter drawingDragonAdapter;
    /**
     * Set directly by newInstance rather than through arguments, so it survives recreation only
     * through onSaveInstanceState.
     */
    private boolean isFavorite;

    private InterstitialAd mInterstitialAd;

    static RecyclerViewFragment newInstance(boolean isFavorite) {
        RecyclerViewFragment f = new RecyclerViewFragment();
        f.isFavorite = isFavorite;
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("keyIsFavorits", isFavorite);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //restore instance state
        if (savedInstanceState != null) {
            // A recreated fragment is built with the default constructor, so the flag must come
            // back from the bundle.
            isFavorite = savedInstanceState.getBoolean("keyIsFavorits");
        }
        View layout = inflater.inflate(R.layout.recyclerwiew_fragment, container, false);
        // Same file and key as MainActivity, which is how this page sees the list the activity
        // saved.
        sharedPreferences = getActivity().getSharedPreferences(MainActivity.SAVE_PREF_NAME, Context.MODE_PRIVATE);

        // Runs before the click listener exists, so mInterstitialAd is never null when a tap
        // arrives.
        createAdMob();

        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);

        lessonsArrayAll = getSavedLessons();
        lessonsArrayFavorite = getFavorites(lessonsArrayAll);

        if (isFavorite) {
            drawingDragonAdapter = new DrawingDragonAdapter(getContext(), lessonsArrayFavorite);
        } else {
            drawingDragonAdapter = new DrawingDragonAdapter(getContext(), lessonsArrayAll);
        }
        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(drawingDragonAdapter);
        recyclerView.addOnItemTouchListener(new DrawingDragonAdapter.RecyclerTouchListener(getContext(),
                recyclerView, new DrawingDragonAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The lesson opens whether or not an ad was ready.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // The position indexes the list this page shows, which on the favorites tab is the
                // filtered list.
                showLesson(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return layout;
    }

    public void update(){
        // Null until onCreateView has run, so an update arriving earlier does nothing.
        if(sharedPreferences !=null) {
            lessonsArrayAll = getSavedLessons();
            lessonsArrayFavorite = getFavorites(lessonsArrayAll);
            if (isFavorite) {
                drawingDragonAdapter.update(lessonsArrayFavorite);
            } else {
                drawingDragonAdapter.update(lessonsArrayAll);
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void createAdMob(){
        MobileAds.initialize(getContext(), IdAppAdmob);

        // Create an ad.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close so a later tap can show one.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    private ArrayList<Lesson> getSavedLessons() {
        ArrayList<Lesson> savedLessons = new ArrayList<Lesson>();
        String jsonLessons = sharedPreferences.getString(MainActivity.KEY_SAVE_ARRAY_LIST, "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Lesson>>() {
        }.getType();
        if (!jsonLessons.isEmpty()) {
            savedLessons = gson.fromJson(jsonLessons, type);
        }
        return savedLessons;
    }

    private void showLesson(int position) {
        DialogFragment newFragment = SlidersDialogFragment.newInstance(
                lessonsArrayAll, lessonsArrayFavorite, position, isFavorite);
        newFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "slideshow");
    }

    /**
     * Keeps the original order and returns an empty list when no lesson is marked as a favorite.
     */
    private ArrayList<Lesson> getFavorites(ArrayList<Lesson> lessons){
        ArrayList<Lesson> favorites = new ArrayList<>();
        for(Lesson lesson: lessons){
            if(lesson.isFavorite()) favorites.add(lesson);
        }
        return favorites;
    }

}
