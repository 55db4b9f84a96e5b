/*
 * Shows each Lesson of a list as a grid cell, with its name as text and its picture loaded by
 * Glide, and turns touches on the grid into click callbacks. The adapter keeps the list it is
 * given, not a copy, and reads it on every bind and count; update swaps in a new list and rebinds
 * all cells. RecyclerTouchListener is added to the grid on its own: it needs that RecyclerView at
 * construction so a long press can find the cell under the finger.
 */
package cyrator.applessonsdrawingdragons.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cyrator.applessonsdrawingdragons.R;

import java.util.ArrayList;

/**
 * The grid of lessons: each cell shows a lesson's picture and name.
 */
public class DrawingDragonAdapter extends RecyclerView.Adapter<DrawingDragonAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<Lesson> lessons;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    public DrawingDragonAdapter(Context context, ArrayList<Lesson> lessons) {
        mContext = context;
        this.lessons = lessons;
    }

    /**
     * notifyDataSetChanged is what makes the grid rebind; without it, cells on screen keep the old
     * lessons while getItemCount already reports the new size.
     */
    public void update(ArrayList<Lesson> lessons) {
        this.lessons = lessons;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the cell its layout params from the grid;
        // the RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lesson_thumbnail, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Lesson lesson = lessons.get(position);
        holder.name.setText(lesson.getName());

        // thumbnail(0.5f) first shows a half-size load, no_image stays until a bitmap arrives,
        // crossFade fades it in, and SOURCE caches the downloaded original so later binds reuse
        // it.
        Glide.with(mContext)
                .load(lesson.getImage())
                .thumbnail(0.5f)
                .placeholder(R.drawable.no_image)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        // The list must not be null: size() on null throws, and an empty list gives an empty grid.
        return lessons.size();
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns a tap on a cell into onClick and a long press into onLongClick, with the cell's
     * adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true for the up
                    // event of a tap, which is the signal onInterceptTouchEvent turns into
                    // onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a
                        // cell being removed, and that value is passed on unchanged.
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector only sees events that land on a cell while a listener is set, because
            // the && stops at the first false test.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves every event to the grid, so it still scrolls; this is also
            // why onTouchEvent is never called and stays empty.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
