// Stand-in for MaterialIntroView: an overlay over the activity that shows the info text once per
// usage id (remembered in the activity's preferences). A tap dismisses it, optionally clicks the
// target, and tells the listener the usage id it was given.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFERENCES = "material_intro_preferences";

    private final Activity activity;
    private final TextView infoView;
    private View target;
    private String usageId;
    private boolean performClick;
    private long delayMillis;
    private MaterialIntroListener listener;

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xB3000000);
        setClickable(true);
        infoView = new TextView(activity);
        infoView.setTextColor(Color.WHITE);
        infoView.setTextSize(18);
        infoView.setGravity(Gravity.CENTER);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private boolean wasShown() {
        return usageId != null && preferences().getBoolean(usageId, false);
    }

    private void show() {
        if (wasShown()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && !activity.isDestroyed() && !wasShown()) {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialIntroView.this,
                            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
        }, delayMillis);
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (usageId != null) {
            preferences().edit().putBoolean(usageId, true).apply();
        }
        if (performClick && target != null) {
            target.performClick();
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {

        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        /**
         * These animation and focus settings are ignored in this stub. In MaterialIntroView they
         * shape how the target is highlighted; here the overlay is a plain dimmed layer over the
         * whole window with centred text.
         */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            view.infoView.setText(infoText);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialIntroView show() {
            view.show();
            return view;
        }
    }
}
