package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class SpeedHeading {
    public final int speed;
    public final int azimuth;
    public final int positionX;
    public final int positionY;
    private final TileKey owner;

    /**
     * Layout: an unsigned short count, then 7 bytes per entry (x, y and azimuth as shorts, then a
     * signed speed byte). A count of 2 needs 14 bytes after the count. One bad azimuth aborts the
     * whole array with IllegalArgumentException.
     */
    public static SpeedHeading[] readArray(TileKey owner, DataInput input) throws IOException {
        SpeedHeading[] results = new SpeedHeading[input.readUnsignedShort()];

        //building a new speedHeading obj from stream input:
        for (int index = 0; index < results.length; ++index) {
            short positionX = input.readShort();
            short positionY = input.readShort();
            short azimuth = input.readShort();
            byte speed = input.readByte();
            results[index] = new SpeedHeading(owner, positionX, positionY, azimuth, speed);
        }
        return results;
    }
    //compare two speedHeading objects:
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            SpeedHeading heading = (SpeedHeading) other;
            return this.azimuth != heading.azimuth ? false : (this.speed != heading.speed ? false : (this.positionX != heading.positionX ? false : (this.positionY != heading.positionY ? false : (this.owner != null ? this.owner.equals(heading.owner) : heading.owner == null))));
        } else {
            return false;
        }
    }

    public final int hashCode() {
        // Uses the same fields as equals, with owner contributing its hash field or 0 when null.
        int hash = this.speed;
        hash = 31 * hash + this.azimuth;
        hash = 31 * hash + (this.owner != null ? this.owner.hash : 0);
        hash = 31 * hash + this.positionX;
        hash = 31 * hash + this.positionY;
        return hash;
    }

    public final boolean isSpeedSet() {
        // Negative speeds are markers; -2 means unavailable.
        return this.speed >= 0;
    }

    public final boolean isUnavailable() {
        return this.speed == -2;
    }

    private SpeedHeading(TileKey owner, int positionX, int positionY, int azimuth, int speed) {
        this.owner = owner;
        this.positionX = positionX;
        this.positionY = positionY;
        if (speed > 127) {
            throw new IllegalArgumentException(new StringBuffer().append("Speed wrong: ").append(speed).toString());
        } else if (azimuth < 0 || azimuth > 360) {
            throw new IllegalArgumentException(new StringBuffer().append("Azi wrong: ").append(azimuth).toString());
        } else {
            this.speed = speed;
            this.azimuth = azimuth;
        }
    }
}
