// Part of the map server's stand-in (see MapServer): Street View. The real server has panoramas;
// the stand-in has one at every point, named after its position, with two links (ahead and behind,
// about 20 m away) and blank tiles. Requests 40 (a panorama and its tiles) and 45 (a panorama was
// visited).
package mapserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.GeoPoint;
import unnamed.MessageWriter;
import unnamed.Schema;
import unnamed.ZoomLevel;

final class StreetView {

    /** Prefix of the stand-in's panorama ids; the rest is "latitude_longitude" in microdegrees. */
    static final String PREFIX = "pano_";

    /** Full image size at the finest level, and the number of levels. */
    private static final int IMAGE_WIDTH = 1024;
    private static final int IMAGE_HEIGHT = 512;
    private static final int LEVELS = 3;

    /** Side of a panorama tile in pixels. */
    private static final int TILE = 64;

    /** Distance to the linked panoramas, in metres. */
    private static final int LINK_DISTANCE = 20;

    private StreetView() {
    }

    /** The id of the stand-in's panorama at a point. */
    static String idOf(GeoPoint point) {
        return PREFIX + point.x + "_" + point.y;
    }

    /** The point of a stand-in panorama id, or null for an id the stand-in did not give. */
    static GeoPoint pointOf(String id) {
        if (id == null || !id.startsWith(PREFIX)) {
            return null;
        }
        int split = id.indexOf('_', PREFIX.length());
        try {
            return new GeoPoint(Integer.parseInt(id.substring(PREFIX.length(), split)),
                    Integer.parseInt(id.substring(split + 1)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A panorama (unnamed.SavedRecord): Schema.metadataDescriptor with 1 the panorama id or 2 the
     * point, and optionally 17 (tiles wanted) and 33 {35 tile size, 36 level}. The answer is
     * Schema.tilesDescriptor: 2 the id, 3 the panorama's properties (DATA_PROPERTIES: 2 blank,
     * 17 ms to wait before the next request, 4 and 5 image size, 8 id, 9 levels, 10 point,
     * 11 and 12 title; PROJECTION_PROPERTIES 35 heading; ANNOTATION_PROPERTIES 52 links {53
     * heading, 54 id}), and, when tiles were asked, 17 {19 level, 22 tiles {23 row, 24 column,
     * 25 blank PNG}} covering the whole image at that level. A name the stand-in does not know
     * gets an answer without id, which the program reads as no panorama there.
     */
    static void panorama(MapServer.Session session, DataInputStream in, DataOutputStream out)
            throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.metadataDescriptor, in);
        GeoPoint point = request.has(1) ? pointOf(request.getString(1))
                : GeoPoint.decode(request.getMessage(2));
        MessageWriter reply = new MessageWriter(Schema.tilesDescriptor);
        if (point == null) {
            MapServer.writeFramed(reply, out);
            return;
        }
        session.state().setPosition(point);
        String id = idOf(point);
        reply.set(2, id);

        MessageWriter properties = new MessageWriter(Schema.dataPropertiesDescriptor);
        MessageWriter data = properties.createMessage(1);
        data.setBoolean(2, false);
        data.setInt(17, 500);
        data.setInt(4, IMAGE_WIDTH);
        data.setInt(5, IMAGE_HEIGHT);
        data.set(8, id);
        data.setInt(9, LEVELS);
        data.set(10, point.encode());
        data.set(11, "Placeholder panorama");
        data.set(12, "Placeholder panorama at " + GeoPoint.format(point.x, point.y));
        data.setInt(14, 0);
        data.setInt(15, 0);
        properties.set(1, data);
        MessageWriter projection = properties.createMessage(33);
        projection.setInt(35, 0);
        properties.set(33, projection);
        MessageWriter annotations = properties.createMessage(49);
        ZoomLevel level = ZoomLevel.forLevel(22);
        int step = level.metersToPixels(LINK_DISTANCE);
        addLink(annotations, 0, point.offsetBy(0, -step, level));
        addLink(annotations, 180000000, point.offsetBy(0, step, level));
        properties.set(49, annotations);
        reply.set(3, properties);

        MessageWriter wanted = request.getMessage(33);
        if (request.has(17) || wanted != null) {
            int zoom = wanted != null ? Math.max(0, Math.min(LEVELS - 1, wanted.getInt(36))) : 0;
            int shift = LEVELS - 1 - zoom;
            int columns = ((IMAGE_WIDTH >> shift) + TILE - 1) / TILE;
            int rows = ((IMAGE_HEIGHT >> shift) + TILE - 1) / TILE;
            MessageWriter tiles = reply.createMessage(17);
            tiles.setInt(19, zoom);
            tiles.setInt(20, columns);
            tiles.setInt(21, rows);
            byte[] png = Images.blankPng(TILE, TILE, Images.PHOTO_COLOR);
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    MessageWriter tile = tiles.createMessage(22);
                    tile.setInt(23, row);
                    tile.setInt(24, column);
                    tile.set(25, png);
                    tiles.add(22, tile);
                }
            }
            reply.set(17, tiles);
        }
        MapServer.writeFramed(reply, out);
    }

    private static void addLink(MessageWriter annotations, int heading, GeoPoint to) {
        MessageWriter link = annotations.createMessage(52);
        link.setInt(53, heading);
        link.set(54, idOf(to));
        annotations.add(52, link);
    }

    /**
     * A panorama was visited (unnamed.MessageTask): Schema.panoramaDescriptor {1 {2 id, 3 point}}.
     * The answer is Schema.sessionDescriptor: 1 status 0, 2 the id.
     */
    static void visited(DataInputStream in, DataOutputStream out) throws IOException {
        MessageWriter request = MessageWriter.readMessage(Schema.panoramaDescriptor, in);
        MessageWriter visit = request.getMessage(1);
        MessageWriter reply = new MessageWriter(Schema.sessionDescriptor);
        reply.setInt(1, 0);
        reply.set(2, visit != null && visit.getString(2) != null ? visit.getString(2) : "");
        MapServer.writeFramed(reply, out);
    }
}
