// Stand-in for StandOut's window flags: bits a window's getFlags combines. The stand-in honours
// FLAG_BODY_MOVE_ENABLE (drag the window), FLAG_WINDOW_EDGE_LIMITS_ENABLE (keep it on screen) and
// FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE (the transparency controller); it draws no decoration and
// has no hidden state, so the other two change nothing.
package wei.mark.standout.constants;

public final class StandOutFlags {

    public static final int FLAG_DECORATION_SYSTEM = 1;
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
    public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 3;
    public static final int FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE = 1 << 4;

    private StandOutFlags() {
    }
}
