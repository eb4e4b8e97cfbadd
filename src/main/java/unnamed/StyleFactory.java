package unnamed;

public final class StyleFactory {
    /**
     * Size used for selected styles: 2 on large screens, 1 otherwise. On small screens, selected
     * and plain styles are the same size.
     */
    private static final int styleKind;

    public static Renderer2 getLightStyle(boolean isSelected) {
        return createStyle(isSelected, false, -3618616);
    }

    public static Renderer2 getGrayStyle(boolean isSelected) {
        return createStyle(isSelected, false, -11842741);
    }

    public static Renderer2 getBoldGrayStyle(boolean isSelected) {
        return createStyle(isSelected, true, -11842741);
    }

    public static Renderer2 getBoldStyle(boolean isBold) {
        // The argument chooses the size just as isSelected does in createStyle. The weight is
        // always bold.
        return createStyle(isBold, true, -16777216);
    }

    public static Renderer2 getPlainStyle(boolean isSelected) {
        return createStyle(isSelected, false, -16777216);
    }

    public static Renderer2 getLinkStyle() {
        return createStyle(false, true, -16777216);
    }

    public static Renderer2 getTitleStyle() {
        // Title and small styles share size 2 and differ only in weight.
        return createStyleOfSize(2, true, -16777216);
    }

    public static Renderer2 getSmallStyle() {
        return createStyleOfSize(2, false, -16777216);
    }

/*
    Creates a renderer of size styleKind when isSelected is set, else of size 1.
*/

    public static Renderer2 createStyle(boolean isSelected, boolean bold, int color) {
        return createStyleOfSize(isSelected ? styleKind : 1, bold, color);
    }


    /*
    Creates a renderer of the given size, weight and color.
    */

    public static Renderer2 createStyleOfSize(
            final int typeSize,
            final boolean isBold,
            final int color) {
        // The fourth argument to createRenderer is always false and the last is always true.
        return LocationReporter.getInstance()
                .getController()
                .createRenderer(typeSize, isBold, false, color, true);
    }

    static {
        // larger size on large screens
        styleKind = LocationReporter.isLargeScreen() ? 2 : 1;
    }
}
