package unnamed;

/**
 * Makes fonts. size 1, 2 and 3 pick small, medium and large; with useColor the font draws in
 * color, otherwise in whatever colour the target already has.
 */
public interface Drawable {

    Renderer2 createRenderer(int size, boolean bold, boolean italic, int color, boolean useColor);
}
