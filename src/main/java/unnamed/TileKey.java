/*
 * An immutable key for a 128-pixel map tile, made of a layer byte, a column wrapped modulo the
 * world's tile count, an unchanged row and a zoom level. The hash is computed once in the
 * constructor, and equality compares all four parts. getParent derives the key at a coarser zoom
 * with floor division, and readKey and writeTo use the same field order: a byte, two ints and an
 * unsigned zoom byte.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class TileKey {
	public final byte layer;
	public final int tileX;
	public final int tileY;
	public final ZoomLevel zoom;
	public final int hash;
	
	public final int getPixelY() {
		return tileY * 128;
	}

	public final int getPixelX() {
		return tileX * 128;
	}

	public final String toString() {
		return "(" + this.tileX + ", " + this.tileY + ", " + zoom + ")";
	}	
	
	public final int hashCode() {
		return hash;
	}


	/**
	 * Only the row is checked; columns are always wrapped into range by the constructor.
	 */
	public final boolean isOutOfBounds() {
		return tileY < 0 || tileY >= zoom.worldWidth / 128;
	}
	
	/**
	 * Plain integer division, so negative pixel values round toward zero here.
	 */
	public static int tileXAt(GeoPoint geoPoint, ZoomLevel zoomLevel) {
		int c = geoPoint.pixelX(zoomLevel);
		return c / 128;
	}

	public static int tileYAt(GeoPoint geoPoint, ZoomLevel zoomLevel) {
		int c = geoPoint.pixelY(zoomLevel);
		return c / 128;
	}



	/**
	 * Zoom levels are compared by identity, not equals.
	 */
	public final boolean equals(Object object) {
		if (this != object) {
			if (!(object instanceof TileKey))
				return false;
			TileKey key = (TileKey) object;
			if (this.tileX != key.tileX
					|| this.tileY != key.tileY
					|| zoom != key.zoom
					|| layer != key.layer) {
				return false;
			}
		}
		return true;
	}

	public TileKey(byte group, int left, int top, ZoomLevel level) {
		if (level == null)
			throw new IllegalArgumentException("Zoom cannot be null");
		
		// wrap the x coordinate around the world width
		int maxTile = (level.worldWidth / 128);
		// With worldWidth 1024 there are 8 tile columns: 10 becomes 2, and -3 becomes -3 then 5. A
		// worldWidth under 128 gives 0 columns and the modulo throws ArithmeticException.
		left %= maxTile;
		
		if (left < 0) {
			left += maxTile;
		}
		
		this.layer = group;
		this.tileX = left;
		this.tileY = top;
		this.zoom = level;
		// For tile (2, 3) at level 5 on layer 1: (2*29+3)=61, 61*29+5=1774, times 4 is 7096, plus
		// 1 gives 7097.
		this.hash = ((this.tileX * 29 + this.tileY) * 29 + this.zoom.level) * 4
		+ this.layer;
	}	

	public TileKey(byte group, GeoPoint geoPoint, ZoomLevel zoomLevel) {
		this(group, tileXAt(geoPoint, zoomLevel), tileYAt(geoPoint, zoomLevel), zoomLevel);
	}	
	
	/**
	 * With init, the parent is exactly one level up via forLevel; otherwise zoomOut chooses it.
	 */
	public final TileKey getParent(boolean init) {

		ZoomLevel level = init
			? ZoomLevel.forLevel(this.zoom.level - 1)
			: this.zoom.zoomOut();
		if (level != null) {
			// zoomOut may skip two levels, so coordinates shrink by the level ratio; negative ones
			// round down
			int ratio = level.ratioTo(this.zoom);
			int left = this.tileX;
			int up = this.tileY;
			// Subtracting ratio-1 turns truncating division into floor: with ratio 2, row -3
			// becomes -4 and then -2.
			if (left < 0) {
				left -= ratio - 1;
			}
			if (up < 0) {
				up -= ratio - 1;
			}

			return new TileKey(
				this.layer,
				left / ratio,
				up / ratio,
				level);
		} else {
			// No coarser level, so no parent.
			return null;
		}
	}

	public TileKey(byte group, TileKey copy) {
		this(group, copy.tileX, copy.tileY, copy.zoom);
	}

	public static byte defaultLayer() {
		// Wide screens use layer 3, others layer 6.
		return LocationReporter.isWide() ? (byte) 3 : (byte) 6;
	}

	public static TileKey readKey(DataInput stream) throws IOException {
		try {
			return new TileKey(
					stream.readByte(),
					stream.readInt(),
					stream.readInt(),
					ZoomLevel.forLevel(stream.readUnsignedByte()));
		}
		catch (IllegalArgumentException err) {
			// A missing zoom level makes the constructor throw IllegalArgumentException, which
			// callers see as an IOException with the same message.
			throw new IOException(err.getMessage());
		}
	}

	public final void writeTo(DataOutput dataout) throws IOException {
		dataout.writeByte(this.layer);
		dataout.writeInt(tileX);
		dataout.writeInt(tileY);
		dataout.writeByte(this.zoom.level);
	}
}
