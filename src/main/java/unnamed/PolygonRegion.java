/*
 * Holds a polygon region: an outline inherited from GeoShape, optional inner rings, a level and a
 * centroid computed once at construction. It can be rebuilt from a tagged MessageWriter or from a
 * binary DataInput, and serialize writes the tagged form. Both readers replace a base level of -1
 * with the level. contains is a standalone even-odd test on packed points at a given zoom.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class PolygonRegion extends GeoShape {
   private final int level;
   private final GeoPoint[][] rings;
   private final GeoPoint centroid;

   public final GeoPoint[][] getRings() {
      return rings;
   }

   public final GeoPoint getCentroid() {
      return centroid;
   }

   public final int getLevel() {
      return level;
   }

   public final int getDimensions() {
      return 3;
   }

   public final boolean hasLevel() {
      // -1 marks a missing level.
      return this.level != -1;
   }

   private PolygonRegion(GeoPoint[] points, int baseLevel, int kind, int level, GeoPoint[][] rings) {
      super(points, baseLevel, kind);
      this.level = level;
      this.rings = rings;
      GeoPoint[] outline = this.points;
      // the last point is left out of the average
      int count = outline.length - 1;
      long sumX = 0L;
      long sumY = 0L;

      // The first length-1 points are averaged with integer division; for (0,0),(4,0),(4,4),(0,0)
      // the sums 8 and 4 over 3 points give the centroid (2,1).
      for(int index = 0; index < count; ++index) {
         sumX += (long)outline[index].x;
         sumY += (long)outline[index].y;
      }

      int centerX = (int)(sumX / (long)count);
      int centerY = (int)(sumY / (long)count);
      this.centroid = new GeoPoint(centerX, centerY);
   }

   public final MessageWriter serialize() throws IOException {
      MessageWriter message = new MessageWriter(null);
      // Tags 9, 8 and 11 hold base level, kind and level, 10 holds the outline, and 12 is repeated
      // once per ring; a null rings array writes no tag 12.
      message.setInt(9, this.baseLevel);
      message.setInt(8, this.kind);
      message.setInt(11, this.level);
      message.set(10, encodePoints(this.points));
      if (this.rings != null) {
         for(int index = 0; index < this.rings.length; ++index) {
            message.add(12, encodePoints(this.rings[index]));
         }
      }

      return message;
   }

   public static PolygonRegion deserialize(MessageWriter message) {
      int baseLevel = message.getInt(9);
      int kind = message.getInt(8);
      int level = message.getInt(11);
      // A stored base level of -1 falls back to the level, so serializing afterwards writes the
      // level in its place.
      if (baseLevel == -1) {
         baseLevel = level;
      }

      GeoPoint[] points = decodePoints(message.getData(10));
      int ringCount = message.count(12);
      GeoPoint[][] rings = (GeoPoint[][])null;
      // When there are no rings the field stays null rather than an empty array, matching what
      // serialize leaves out.
      if (ringCount > 0) {
         rings = new GeoPoint[ringCount][];

         for(int index = 0; index < ringCount; ++index) {
            rings[index] = GeoShape.decodePoints(message.getDataAt(12, index));
         }
      }

      return new PolygonRegion(points, baseLevel, kind, level, rings);
   }

   /**
    * Reads in fixed order: an int base level, one signed byte for kind, an int level, the outline,
    * a short ring count and that many point lists.
    */
   public static PolygonRegion read(DataInput input) throws IOException {
      int baseLevel = input.readInt();
      int kind = input.readByte();
      int level = input.readInt();
      if (baseLevel == -1) {
         baseLevel = level;
      }

      GeoPoint[] points = GeoShape.readPoints(input);
      short ringCount = input.readShort();
      GeoPoint[][] rings = (GeoPoint[][])null;
      if (ringCount > 0) {
         rings = new GeoPoint[ringCount][];

         for(int index = 0; index < ringCount; ++index) {
            rings[index] = GeoShape.readPoints(input);
         }
      }

      return new PolygonRegion(points, baseLevel, kind, level, rings);
   }

   // even-odd test: counts the polygon edges crossed by a ray from the point
   public static boolean contains(long[] packedPoints, GeoPoint point, ZoomLevel zoom) {
      if (packedPoints == null) {
         return false;
      } else {
         boolean inside = false;
         int pointX = point.pixelX(zoom);
         int pointY = point.pixelY(zoom);
         int next = 1;

         // Only consecutive pairs form edges; the edge from the last point back to the first is
         // tested only when the array repeats the first point at its end.
         for(int current = 0; current < packedPoints.length - 1; ++next) {
            int startX = GeoShape.unpackX(packedPoints[current]);
            int startY = GeoShape.unpackY(packedPoints[current]);
            int endX = GeoShape.unpackX(packedPoints[next]);
            int endY = GeoShape.unpackY(packedPoints[next]);
            // The half-open y range counts a vertex shared by two edges once and excludes
            // horizontal edges, so endY - startY is never zero here. Example: for edge
            // (0,0)-(0,10) and point (-5,5), 0 <= 5 < 10 and the crossing x is 0, so -5 < 0
            // toggles inside.
            if ((startY <= pointY && pointY < endY || endY <= pointY && pointY < startY) && pointX < (endX - startX) * (pointY - startY) / (endY - startY) + startX) {
               inside = !inside;
            }

            ++current;
         }

         return inside;
      }
   }
}
