/*
 * Shows one lesson's drawings as swipeable full-screen pages in a dialog, with a favorite star, a
 * text popup for the current drawing, a rate button on the last page and a banner ad. newInstance
 * hands in the full and favorite lesson lists plus a position, and getSelectedLessons turns that
 * position into an index in the full list. That index picks the lesson shown and builds the
 * preference key for its last page. onPause writes the page, the whole list with its favorite
 * flags as JSON, and the index to shared preferences, and onCreateView reads them back after
 * recreation. The page listener keeps the page field and the labels in step, while the adapter
 * builds one page per drawing.
 */
package cyrator.applessonsdrawingdragons;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyrator.applessonsdrawingdragons.helper.CubeTransformer;
import cyrator.applessonsdrawingdragons.helper.DrawingDragon;
import cyrator.applessonsdrawingdragons.helper.Lesson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SlidersDialogFragment extends DialogFragment {
    private String TAG = SlidersDialogFragment.class.getSimpleName();

    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * True when selectedLessons is a position in lessonsArrayFavorite rather than in lessonsArray;
     * getSelectedLessons reads it to choose the mapping.
     */
    private boolean isFavorite;
    /**
     * Position as given by the caller, in whichever list isFavorite names; use getSelectedLessons
     * for the index into lessonsArray.
     */
    private int selectedLessons = 0;
    /**
     * Index of the drawing on screen; the page listener updates it and onPause stores it under
     * SAVEID.
     */
    private int page = 0;
    /**
     * Size of the list that selectedLessons points into; it is only written to the saved state.
     */
    private int sizeArr;
    /**
     * Preference key for this lesson's last page, built from the full-list index, so index 3 gives
     * selectedLessons-3.
     */
    private String SAVEID;

    private ArrayList<Lesson> lessonsArray = new ArrayList<>();
    private ArrayList<Lesson> lessonsArrayFavorite = new ArrayList<>();
    /**
     * Drawings of the selected lesson; the adapter, the labels and the text popup all read it, so
     * it must be set before the pager gets its adapter.
     */
    private ArrayList<DrawingDragon> drawingDragons;

    private TextView lblLeft, lblRight;
    private ImageView imageView_favorit;
    private Button btn_rate_app;

    /**
     * Opened in onCreateView; getSelectedLessons and onPause both use it, so neither may run
     * before then.
     */
    private SharedPreferences sharedPreferences;

    private final String IdAppAdmob   = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";


    public SlidersDialogFragment() {
        // Required empty public constructor
    }


    /**
     * The lists are kept by reference, so star changes made here land on the caller's Lesson
     * objects. These fields are not put in the arguments, so after recreation they start empty and
     * onCreateView reloads them from preferences.
     */
    static SlidersDialogFragment newInstance(  ArrayList<Lesson> lessonsArray, ArrayList<Lesson> lessonsArrayFavorite,
                                               int selectedLessons, boolean isFavorite) {
        SlidersDialogFragment slidersDialogFragment = new SlidersDialogFragment();
        slidersDialogFragment.lessonsArray = lessonsArray;
        slidersDialogFragment.lessonsArrayFavorite = lessonsArrayFavorite;
        slidersDialogFragment.isFavorite = isFavorite;
        slidersDialogFragment.selectedLessons = selectedLessons;
        slidersDialogFragment.sizeArr = isFavorite?lessonsArrayFavorite.size():lessonsArray.size();
        return slidersDialogFragment;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lesson is saved as its index in the full list: the favorites list rebuilt on
        // recreation drops a lesson whose star was cleared, so a position in it could name another.
        outState.putBoolean("keyIsFavorits", false);
        outState.putInt("keySelectedPosition", getSelectedLessons());
        outState.putInt("keySizeArray", sizeArr);


    }


    /**
     * Restores state when recreated, resolves the lesson and its remembered page, wires the
     * toolbar, buttons and star, then attaches the pager and syncs its labels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // Must be opened before the first getSelectedLessons call below, which may read a saved
        // index from it.
        sharedPreferences = activity.getSharedPreferences(MainActivity.SAVE_PREF_NAME, Context.MODE_PRIVATE);

        View rootView = inflater.inflate(R.layout.lessons_fragment, container, false);
        // START reklama
        MobileAds.initialize(getActivity(), IdAppAdmob);
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // END reklama

        if (savedInstanceState != null) {

            // After recreation the list comes back from the JSON written in onPause, and favorites
            // are rebuilt from its flags, so both lists match the last saved state.
            lessonsArray = getSavedLessons();
            lessonsArrayFavorite = getFavorite();
            isFavorite = savedInstanceState.getBoolean("keyIsFavorits");
            selectedLessons = savedInstanceState.getInt("keySelectedPosition");
        }

        // Built after the restore so the key uses the full-list index, which is the same whether
        // the lesson was opened from favorites or from the full list.
        SAVEID = "selectedLessons-" + getSelectedLessons();

        // A lesson that has never been opened starts at page 0.
        page = sharedPreferences.getInt(SAVEID, 0);

        drawingDragons = lessonsArray.get(getSelectedLessons()).getDrawingDragons();
        // A refresh can cut the lesson's drawings below the remembered page.
        page = Math.min(page, drawingDragons.size() - 1);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        // The title comes from the starting drawing only; the page listener does not change it.
        toolbar.setTitle(drawingDragons.get(page).getName());

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new CubeTransformer());
        lblLeft = (TextView) rootView.findViewById(R.id.left_page);
        lblRight = (TextView) rootView.findViewById(R.id.right_page);
        btn_rate_app = (Button) rootView.findViewById(R.id.buttonRate);
        Button myButton = (Button) rootView.findViewById(R.id.buttonText);

        // The right label shows the total and the left label, set by the listener, shows the
        // 1-based current page, e.g. 2 and 5.
        lblRight.setText(String.format("%d", drawingDragons.size()));


        myButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog and reads the text of the drawing on the page
                // current at tap time.
                final Dialog dialog = new Dialog(SlidersDialogFragment.this.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_dialog);

                TextView textView = (TextView) dialog.findViewById(R.id.text);
                textView.setText(drawingDragons.get(page).getContent());
                dialog.show();
            }
        });

        btn_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                String packageName = activity.getPackageName();
                Intent intent;
                try {
                    // Tries the market scheme first; if no activity handles it, the catch opens
                    // the web page for the same package.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);

                }


            }
        });


        imageView_favorit = (ImageView) rootView.findViewById(R.id.imageView_favorit);

        // The star starts from the lesson's stored flag.
        if (lessonsArray.get(getSelectedLessons()).isFavorite()) {
            imageView_favorit.setImageResource(R.drawable.ic_star_black_24dp);
        } else

        {
            imageView_favorit.setImageResource(R.drawable.ic_star_border_black_24dp);
        }


        imageView_favorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the flag on the shared Lesson object; it reaches preferences only when
                // onPause saves the whole list.
                if (lessonsArray.get(getSelectedLessons()).isFavorite()) {

                    lessonsArray.get(getSelectedLessons()).setFavorite(false);
                    imageView_favorit.setImageResource(R.drawable.ic_star_border_black_24dp);

                } else {
                    lessonsArray.get(getSelectedLessons()).setFavorite(true);
                    imageView_favorit.setImageResource(R.drawable.ic_star_black_24dp);
                }

                Log.e(TAG, "setImageResource onClick: " + lessonsArray.get(getSelectedLessons()).isFavorite());
            }
        });

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // Must follow setAdapter so the remembered page exists; false jumps there without
        // animating.
        viewPager.setCurrentItem(page, false);
        // The pager reports no selection when it is already on the page (0), so the labels and the
        // rate button are set here too.
        viewPagerPageChangeListener.onPageSelected(page);


        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen theme with no title bar, set before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }


    /**
     * Maps selectedLessons to an index in lessonsArray. With favorites [B, D] out of [A, B, C, D],
     * position 1 gives indexOf(D) = 3; outside favorites mode the position is returned unchanged.
     */
    private int getSelectedLessons() {

        if (isFavorite) {
            // A position past the end of the favorites list falls back to the index last saved by
            // onPause, or 0.
            if (lessonsArrayFavorite.size() <= selectedLessons) {

                return sharedPreferences.getInt("key_selectedLessons_slide", 0);
            }
            Lesson lesson = lessonsArrayFavorite.get(selectedLessons);
            return lessonsArray.indexOf(lesson);
        }
        return selectedLessons;
    }


    /**
     * Runs each time the dialog leaves the foreground, so the latest page and star states survive
     * a restart of the screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Everything is persisted here: the current page, the whole lesson list with its favorite
        // flags, and the resolved lesson index.
        sharedPreferences.edit().putInt(SAVEID, page).apply();
        sharedPreferences.edit().putString(MainActivity.KEY_SAVE_ARRAY_LIST, new Gson().toJson(lessonsArray)).apply();
        sharedPreferences.edit().putInt("key_selectedLessons_slide", getSelectedLessons()).apply();


        Log.e(TAG, "onPause save: selectedLessons = " + selectedLessons);
        Log.e(TAG, "onPause save: " + lessonsArray.get(selectedLessons).isFavorite());

    }

    /**
     * Returns an empty list when nothing has been saved yet. The anonymous TypeToken subclass
     * keeps the element type Lesson for Gson, which a plain ArrayList class would lose.
     */
    private ArrayList<Lesson> getSavedLessons() {
        ArrayList<Lesson> lessonsArray = new ArrayList<>();

        String jsonLessons = sharedPreferences.getString(MainActivity.KEY_SAVE_ARRAY_LIST, "");


        Type listType = new TypeToken<ArrayList<Lesson>>() {
        }.getType();
        if (!jsonLessons.isEmpty()) {

            lessonsArray = new Gson().fromJson(jsonLessons, listType);
        }

        return lessonsArray;

    }

    /**
     * Keeps the order of lessonsArray, so it must run after lessonsArray has been restored, as
     * onCreateView does.
     */
    private ArrayList<Lesson> getFavorite() {
        ArrayList<Lesson> favorites = new ArrayList<>();
        for (Lesson lesson : lessonsArray) {

            if (lesson.isFavorite()) {
                favorites.add(lesson);
            }

        }
        return favorites;
    }


    /**
     * Keeps page in step with the pager and swaps the total label for the rate button on the last
     * drawing.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            page = position;
            lblLeft.setText(String.format("%d", page + 1));

            // On the last drawing, e.g. position 4 of 5, the total is hidden and the rate button
            // shown. The else branch acts only while the label is hidden, so moving between
            // earlier pages leaves both views alone.
            if (page + 1 == drawingDragons.size()) {
                lblRight.setVisibility(View.GONE);
                btn_rate_app.setVisibility(View.VISIBLE);
            } else if (lblRight.getVisibility() == View.GONE) {
                lblRight.setVisibility(View.VISIBLE);
                btn_rate_app.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    };

    /**
     * Builds one page per drawing, inflated fresh on each call and removed in destroyItem; each
     * page's view is its own key object.
     */
    public class MyViewPagerAdapter extends PagerAdapter
    {

        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(R.layout.content_lessons_fragment, container, false);
            DrawingDragon drawingDragon = drawingDragons.get(position);

            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.image_preview);

            // Shows a half-size thumbnail and a placeholder until the full image arrives; SOURCE
            // keeps the original download in the disk cache.
            Glide.with(getActivity())
                    .load(drawingDragon.getImage())
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.no_image)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageViewPreview);

            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return drawingDragons.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

}
