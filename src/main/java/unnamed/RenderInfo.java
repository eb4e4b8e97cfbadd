/*
 * Immutable description of one input event: a kind, a mode, a pair of coordinates, a duration and
 * a target point. Predicates test kind and mode against fixed codes, and callers such as hitTest
 * branch on these instead of the raw codes, which stay private.
 */
package unnamed;

public final class RenderInfo {

    /**
     * isIdle and isBlank are both the kind-zero test.
     */
    public final boolean isIdle() {
        return isKindNone();
    }

    public final boolean isBlank() {
        return isKindNone();
    }

    /**
     * Same as isTap: true for mode 1 or mode 2.
     */
    public final boolean isActive() {
        return isTap();
    }

    public final boolean isSingle() {
        return isKindOne();
    }

    /**
     * The width and height arguments are stored twice, as width/height and as x/y, so both pairs
     * hold the same numbers.
     */
    public RenderInfo(int kind, int mode, int width, int height, long duration,
                      ScreenPoint target) {
        this.kind = kind;
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.target = target;
        this.x = width;
        this.y = height;
    }

    private final int kind;
    private final int mode;
    public final int width;
    public final int height;
    public final long duration;
    public final ScreenPoint target;
    /** The pointer position again, the same values as width and height. */
    public final int x;
    public final int y;

    public final String toString() {
        return super.toString();
    }

    public final boolean isModeThree()
    {
        if(3 == mode)
            return true;
        else
            return false;
    }

    public final boolean isModeFive()
    {
        if(5 == mode)
            return true;
        else
            return false;
    }

    public final boolean isModeTwo()
    {
        if(2 == mode)
            return true;
        else
            return false;
    }

    public final boolean isModeFour()
    {
        if(4 == mode)
            return true;
        else
            return false;
    }

    public final boolean isKindFour()
    {
        if(4 == kind)
            return true;
        else
            return false;
    }

    public final boolean isKindNone()
    {
        if(0 != kind)
            return false;
        else
            return true;
    }

    public final boolean isKindOne()
    {
        if(1 != kind)
            return false;
        else
            return true;
    }

    public final boolean isKindTwo()
    {
        if(2 != kind)
            return false;
        else
            return true;
    }

    /**
     * True for mode 1 or mode 2; isModeTwo covers only the second.
     */
    public final boolean isTap()
    {
        if(1 != mode && 2 != mode)
            return false;
        else
            return true;
    }

    public final boolean isModeSix()
    {
        if(6 != mode)
            return false;
        else
            return true;
    }
}
