package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Either a batch request for map tiles, whose reply hands each tile to updateTile, or a Drawable
 * that makes fonts through the paint context it wraps. The static font helpers give a font that
 * also draws the icon characters of a text.
 * <p>
 * Tile request body: unsigned short key count, then each TileKey as TileKey.writeTo writes it.
 * Reply: unsigned short tile count, then per tile its TileKey, int length and the image bytes
 * (length 0 when there is no tile there), in request order.
 */
public class ImageLoader implements Storable, Drawable {
    private final int requestType;
    private final Drawable painter;

    /** A tile request of the given request type. */
    public ImageLoader(int requestType) {
        this.requestType = requestType;
        this.painter = null;
    }

    /** A font maker drawing through painter. */
    public ImageLoader(PaintContext painter) {
        this.requestType = -1;
        this.painter = painter;
    }

    public Renderer2 createRenderer(int size, boolean bold, boolean italic, int color,
            boolean useColor) {
        return this.painter.createRenderer(size, bold, italic, color, useColor);
    }

    /**
     * Takes the tile at position index of the request. Returns true when the key is not the one
     * asked for there, which ends the reading of the reply. This base asks for no tile.
     */
    public boolean updateTile(int index, TileKey key, byte[] data) {
        return true;
    }

    public static void writeKeys(TileKey[] keys, DataOutput out) throws IOException {
        out.writeShort(keys.length);
        for (int i = 0; i < keys.length; i++) {
            keys[i].writeTo(out);
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        writeKeys(new TileKey[0], out);
    }

    /** Reads the tiles of the reply; false when one did not match the request. */
    public boolean readFrom(DataInput in) throws IOException {
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            TileKey key = TileKey.readKey(in);
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            if (updateTile(i, key, data)) {
                return false;
            }
        }
        return true;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }

    public boolean isVisible2() {
        return true;
    }

    public int getIndex() {
        return this.requestType;
    }

    /**
     * The font to draw text in: base, joined with the shared icon glyphs when text holds a
     * private-use character (an icon). The two counts are 1 at every caller and change nothing.
     */
    public static Renderer2 loadFont(Renderer2 base, String text, int first, int second) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c >= '\ue000' && c <= '\uf8ff') {
                    GlyphRenderer glyphs = CharStrings.getInstance().palette;
                    return glyphs == null ? base : new VectorPath(base, glyphs);
                }
            }
        }
        return base;
    }
}
