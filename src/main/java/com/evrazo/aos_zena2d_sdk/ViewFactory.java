package com.evrazo.aos_zena2d_sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Builds the plain views of the ad screens. Callers add them to a parent and then set the layout
 * params that the parent gave them.
 */
class ViewFactory {
    private static ViewFactory instance;

    static ViewFactory getInstance() {
        if (instance == null) instance = new ViewFactory();
        return instance;
    }

    ImageView createImageView(Context context, int resId) {
        ImageView view = new ImageView(context);
        view.setImageResource(resId);
        view.setAdjustViewBounds(true);
        return view;
    }

    TextView createTextView(Context context, String text, int sizeDp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(0xFF191919);
        return view;
    }

    View createSpacer(Context context, int width, int height) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return view;
    }

    /**
     * The image of a cached file, sizeDp high.
     */
    ImageView createImageFromFile(Context context, File file, int sizeDp) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        view.setAdjustViewBounds(true);
        view.setMaxHeight(ViewUtils.dpToPx(sizeDp));
        return view;
    }

    /**
     * A 16:9 thumbnail of the end card; a missing file leaves it empty.
     */
    ImageView createThumbnail(Context context, File file) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (null != file) view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(160), ViewUtils.dpToPx(90));
        params.setMargins(ViewUtils.dpToPx(4), 0, ViewUtils.dpToPx(4), 0);
        view.setLayoutParams(params);
        return view;
    }
}
