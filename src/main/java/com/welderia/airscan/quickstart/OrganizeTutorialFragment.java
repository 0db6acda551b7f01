/*
 * Inflates tutorial_fragment and puts the quickstart_organize5 drawable into its quickstart_image
 * view, resized to the Point from AppUtil.getScreenSize. Because onCreateView calls getImage, each
 * view creation makes its own scaled copy.
 */
package com.welderia.airscan.quickstart;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welderia.airscan.R;
import com.welderia.airscan.activity.SplashActivity;
import com.welderia.airscan.util.AppUtil;

public class OrganizeTutorialFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tutorial_fragment,
                container, false);
        Bitmap b = getImage();
        ImageView iv = (ImageView) rootView.findViewById(R.id.quickstart_image);
        iv.setImageBitmap(b);
        return rootView;
    }

    public Bitmap getImage() {
        Drawable splashDrawable = AppUtil.getDrawableRes(R.drawable.quickstart_organize5);

        // Only a BitmapDrawable resource passes this cast; any other drawable kind throws
        // ClassCastException.
        Bitmap bmp = ((BitmapDrawable) splashDrawable).getBitmap();
        Point p = AppUtil.getScreenSize(SplashActivity.splashActivity);
        // Target size comes straight from the point's x and y, e.g. 1080 by 1920, so the source is
        // stretched to that size and its own aspect ratio is ignored.
        Bitmap image = Bitmap.createScaledBitmap(bmp, p.x, p.y, true);
        return image;
    }
}
