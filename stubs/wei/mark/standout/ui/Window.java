// Stand-in for StandOut's Window: the frame of one floating window. It holds the body that the
// service's createAndAttachView fills and, when enabled, a transparency controller; with
// FLAG_BODY_MOVE_ENABLE a one-finger drag moves the window.
package wei.mark.standout.ui;

import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {

    private final StandOutWindow service;
    private final int id;
    private final boolean movable;
    private final boolean edgeLimits;
    private final int touchSlop;
    private final LinearLayout controller;
    private float lastX;
    private float lastY;

    public Window(StandOutWindow service, int id, Uri uri) {
        super(service);
        this.service = service;
        this.id = id;
        int flags = service.getFlags(id);
        movable = (flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0;
        edgeLimits = (flags & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0;
        touchSlop = ViewConfiguration.get(service).getScaledTouchSlop();

        // Only the body is built, with no title bar, close button or corner resize handle as the
        // library's system decoration has, so nothing here ever calls the service's onResize.
        FrameLayout body = new FrameLayout(service);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        service.createAndAttachView(id, body, uri);

        controller = new LinearLayout(service);
        addControllerButton("-10%", false);
        addControllerButton("+10%", true);
        boolean showController = (flags & StandOutFlags.FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE) != 0
                && service.getTransparencyControllerVisibility();
        controller.setVisibility(showController ? VISIBLE : GONE);
        addView(controller, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    private void addControllerButton(String text, final boolean increase) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (increase) {
                    service.increaseTransparencyLevel();
                } else {
                    service.decreaseTransparencyLevel();
                }
            }
        });
        controller.addView(button);
    }

    /** Shows or hides the transparency controller. */
    public void toggleController() {
        controller.setVisibility(controller.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!movable || event.getPointerCount() > 1) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getRawX();
            lastY = event.getRawY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getRawX() - lastX, event.getRawY() - lastY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!movable) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            StandOutWindow.StandOutLayoutParams params =
                    (StandOutWindow.StandOutLayoutParams) getLayoutParams();
            params.x += Math.round(event.getRawX() - lastX);
            params.y += Math.round(event.getRawY() - lastY);
            if (edgeLimits) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                params.x = Math.max(0, Math.min(params.x, metrics.widthPixels - getWidth()));
                params.y = Math.max(0, Math.min(params.y, metrics.heightPixels - getHeight()));
            }
            service.updateViewLayout(id, params);
            service.onMove(id, this, this, event);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
