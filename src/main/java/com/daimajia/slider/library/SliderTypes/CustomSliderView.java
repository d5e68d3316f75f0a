package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;

/**
 * The app's slide type for the served slider library: the image with a title and the
 * description under it, on the render_type_custom layout.
 */
public class CustomSliderView extends BaseSliderView {

    private String mTitle;

    public CustomSliderView(Context context) {
        super(context);
    }

    public CustomSliderView title(String title) {
        mTitle = title;
        return this;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_custom, null);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        TextView title = (TextView) v.findViewById(R.id.tv_slider_title);
        TextView description = (TextView) v.findViewById(R.id.description);
        title.setText(mTitle);
        description.setText(getDescription());
        bindEventAndShow(v, target);
        return v;
    }
}
