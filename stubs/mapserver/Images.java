// Part of the map server's stand-in (see MapServer): the images it sends. The real server sends
// map tiles, panorama tiles and photos; the stand-in rebuilds no renderer and sends blank
// placeholder PNGs of the size asked for instead: map tiles (request 26), the friends' photos
// (48) and the image of the add-a-place form (49). Street View tiles are in StreetView.
package mapserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import unnamed.MessageWriter;
import unnamed.Schema;

final class Images {

    /** Side of a map tile in pixels (unnamed.TileKey). */
    static final int TILE_SIZE = 128;

    /** Colour of a blank map tile: light grey. */
    static final int TILE_COLOR = 0xE8E8E8;

    /** Colours of a satellite tile (layer bit 0x10), a traffic tile (0x20) and one with both. */
    static final int SATELLITE_COLOR = 0x304830;
    static final int TRAFFIC_COLOR = 0xF0C890;
    static final int SATELLITE_TRAFFIC_COLOR = 0x605030;

    /** Colour of a blank photo or form image: mid grey. */
    static final int PHOTO_COLOR = 0xB0B0B0;

    private static final Map<String, byte[]> CACHE = new HashMap<String, byte[]>();

    private Images() {
    }

    /**
     * A PNG of the given size filled with one RGB colour: signature, IHDR (8-bit truecolour),
     * one IDAT of the deflated rows (filter byte 0 before each), IEND.
     */
    static synchronized byte[] blankPng(int width, int height, int rgb) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        String key = width + "x" + height + "#" + rgb;
        byte[] png = CACHE.get(key);
        if (png != null) {
            return png;
        }
        byte[] rows = new byte[height * (1 + 3 * width)];
        for (int y = 0, i = 0; y < height; y++) {
            rows[i++] = 0;
            for (int x = 0; x < width; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8);  // bit depth
            h.writeByte(2);  // colour type: truecolour
            h.writeByte(0);  // deflate
            h.writeByte(0);  // adaptive filtering
            h.writeByte(0);  // no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        CACHE.put(key, png);
        return png;
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * Map tiles (unnamed.ImageLoader / TileQueue): u16 key count, then the keys (byte layer, int
     * x, int y, byte zoom level). The answer is u16 tile count, then per key in request order the
     * same key, an int length and a blank tile PNG, whose colour tells the layer's satellite
     * (0x10) and traffic (0x20) bits.
     */
    static void tiles(DataInputStream in, DataOutputStream out) throws IOException {
        int count = in.readUnsignedShort();
        int[] colors = {TILE_COLOR, SATELLITE_COLOR, TRAFFIC_COLOR, SATELLITE_TRAFFIC_COLOR};
        out.writeShort(count);
        for (int i = 0; i < count; i++) {
            byte layer = in.readByte();
            byte[] tile = blankPng(TILE_SIZE, TILE_SIZE, colors[(layer >> 4) & 3]);
            out.writeByte(layer);
            out.writeInt(in.readInt());
            out.writeInt(in.readInt());
            out.writeByte(in.readUnsignedByte());
            out.writeInt(tile.length);
            out.write(tile);
        }
    }

    /**
     * Friends' photos (unnamed.TrackLoader): Schema.colorListDescriptor, field 1 repeating {1 id,
     * 2 width, 3 height}. The answer is Schema.avatarDescriptor: 1 type 0, 2 {1 status 0}, then
     * per entry in request order a PROFILE_PHOTO group whose field 4 is a blank PNG of the size
     * asked.
     */
    static void photos(DataInputStream in, DataOutputStream out) throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.colorListDescriptor, in);
        MessageWriter reply = Replies.envelope(Schema.avatarDescriptor, 0);
        for (int i = 0; i < request.count(1); i++) {
            MessageWriter entry = request.getMessageAt(1, i);
            MessageWriter photo = reply.createMessage(3);
            photo.set(4, blankPng(Math.min(entry.getInt(2), 256),
                    Math.min(entry.getInt(3), 256), PHOTO_COLOR));
            reply.add(3, photo);
        }
        MapServer.writeFramed(reply, out);
    }
}
