// Stand-in for the DiscreteSeekBar widget: a seek bar beside a label that shows
// transform(progress). The range is 0 to android:max from the layout (100 when not given).
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class DiscreteSeekBar extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public abstract static class NumericTransformer {
        public abstract int transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final SeekBar seekBar;
    private final TextView valueView;
    private NumericTransformer transformer;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        // The range comes from android:max with a minimum fixed at 0, while the library reads its
        // own dsb_min and dsb_max attributes.
        seekBar.setMax(attrs.getAttributeIntValue(ANDROID_NS, "max", 100));
        valueView = new TextView(context);
        valueView.setMinEms(2);
        valueView.setGravity(Gravity.CENTER);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showValue();
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
        showValue();
    }

    private void showValue() {
        int progress = seekBar.getProgress();
        // The value always shows in a label beside the bar, while the library shows it in a bubble
        // only while the thumb is dragged.
        valueView.setText(String.valueOf(transformer == null ? progress
                : transformer.transform(progress)));
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        showValue();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }
}
