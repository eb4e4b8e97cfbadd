package unnamed;

/**
 * Told the height a page box took when it is laid out.
 */
public interface LayoutListener {

    void onLayout(int height);
}
