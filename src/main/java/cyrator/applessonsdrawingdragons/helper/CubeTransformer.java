/*
 * Turns pager pages like cube faces: each page rotates about the edge it shares with its
 * neighbour, 80 degrees per page of offset.
 */
package cyrator.applessonsdrawingdragons.helper;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {

        view.setPivotX(position <= 0f ? view.getWidth() : 0f);

        view.setRotationY(80f * position);
    }
}
