package unnamed;

/**
 * A text being parsed, which can tell how far the parser has got in it.
 */
public interface Source {

    /** Characters read so far. */
    int getPosition();
}
