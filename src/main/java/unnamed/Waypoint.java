/*
 * An immutable value that names a place by a source code plus an optional query, coordinates,
 * fingerprint, name and panorama id. Static factories fix the source code: 0 for query text, 1 for
 * coordinates, 2 for ofLocation, 3 for ofQueryWithPlace and its callers, 4 for fromPlace and 5 for
 * ofNamedLocation; fromProto reads it from the header. equals and hashCode cover all six fields,
 * and toProtoBuffer writes only the source and the name.
 */
package unnamed;

/**
 * Represents a geographical waypoint with various possible properties.
 */
public final class Waypoint
{
    /**
     * Tested by the three is... methods, which cover codes 0 to 2 only.
     */
    public final int source;
    public final String query;
    public final GeoPoint coordinates;
    public final String fingerprint;
    public final String name;
    public final String streetViewPanoramaId;

    public final boolean isFromPlacemark()
    {
        return source == 2;
    }

    public final boolean isFromCoordinates()
    {
        return source == 1;
    }

    public final boolean isFromQuery()
    {
        return source == 0;
    }

    public final int hashCode()
    {
        // A 31-based hash that treats nulls as 0. A waypoint with source 0 and all fields null
        // hashes to 31 to the sixth power, 887503681.
        int result = 31 + source;
        result = 31 * result + (query != null ? query.hashCode() : 0);
        result = 31 * result + (coordinates != null ? coordinates.hashCode() : 0);
        result = 31 * result + (fingerprint != null ? fingerprint.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (streetViewPanoramaId != null ? streetViewPanoramaId.hashCode() : 0);
        return result;
    }

    public final String toString()
    {
        // Only non-null fields are printed, so a query-only waypoint prints Waypoint {source=0,
        // query="x"}.
        StringBuffer buf = new StringBuffer();
        buf.append("Waypoint {");
        buf.append("source=" + source);
        if(query != null)
            buf.append(", query=\"" + query + "\"");
        if(coordinates != null)
            buf.append(", coordinates=" + coordinates);
        if(fingerprint != null)
            buf.append(", fingerprint=\"" + fingerprint + "\"");
        if(name != null)
            buf.append(", name=\"" + name + "\"");
        if(streetViewPanoramaId != null)
            buf.append(", streetViewPanoramaId=\"" + streetViewPanoramaId + "\"");
        buf.append("}");
        return buf.toString();
    }

    public final MessageWriter toProtoBuffer()
    {
        MessageWriter buf = new MessageWriter(Schema.visibilityDescriptor);
        // Field 1 holds the source and field 2 the name, the same layout fromProto reads from its
        // header.
        buf.setInt(1, source);
        // A null or empty name leaves field 2 unset.
        if(!StringUtil.isEmpty(name))
            buf.set(2, name);
        return buf;
    }

    public final boolean equals(Object obj)
    {
        // Compares the same six fields that hashCode uses, so the two stay consistent.
        if(this == obj)
            return true;
        if(!(obj instanceof Waypoint))
            return false;
        Waypoint wp = (Waypoint)obj;
        if(source != wp.source)
            return false;
        if(!objectsEqual(query, wp.query))
            return false;
        if(!objectsEqual(coordinates, wp.coordinates))
            return false;
        if(!objectsEqual(fingerprint, wp.fingerprint))
            return false;
        if(!objectsEqual(name, wp.name))
            return false;
        return objectsEqual(streetViewPanoramaId, wp.streetViewPanoramaId);
    }

    /**
     * Null equals only null; otherwise the first value's equals decides.
     */
    private static boolean objectsEqual(Object a, Object b)
    {
        if(a == null && b == null)
            return true;
        if(a != null)
            return a.equals(b);
        return false;
    }

    private Waypoint(int source, String query, GeoPoint coordinates, String fingerprint, String name, String streetViewPanoramaId)
    {
        this.source = source;
        this.query = query;
        this.coordinates = coordinates;
        this.fingerprint = fingerprint;
        this.name = name;
        this.streetViewPanoramaId = streetViewPanoramaId;
    }

    public static Waypoint ofQueryWithPlace(String query, GeoPoint coords, String fingerprint, String name, String streetViewPanoramaId)
    {
        return new Waypoint(3, query, coords, fingerprint, name, streetViewPanoramaId);
    }

    /**
     * Copies the waypoint with its source and replaces only the name and panorama id.
     */
    public static Waypoint withPlaceDetails(Waypoint wp, String name, String streetViewPanoramaId)
    {
        return new Waypoint(wp.source, wp.query, wp.coordinates, wp.fingerprint, name, streetViewPanoramaId);
    }

    public static Waypoint ofNamedLocation(String query, GeoPoint coordinates)
    {
        return new Waypoint(5, query, coordinates, null, null, null);
    }

    public static Waypoint ofCoordinates(GeoPoint coordinates)
    {
        return new Waypoint(1, null, coordinates, null, null, null);
    }

    public static Waypoint ofLocation(GeoPoint coordinates)
    {
        return new Waypoint(2, null, coordinates, null, null, null);
    }

    public static Waypoint ofQueryText(String query)
    {
        return new Waypoint(0, query, null, null, null, null);
    }

    public static Waypoint fromPlace(Codec place)
    {
        String name = place.getName();
        GeoPoint coordinates = place.getCoordinates();
        String query = place.getQuery();
        // Places get source 4 and keep their name, with no fingerprint or panorama id.
        return new Waypoint(4, query, coordinates, null, name, null);
    }

    public static Waypoint fromProto(MessageWriter header, MessageWriter body)
    {
        // Header field 2 becomes the name and body field 1 the query; the panorama id is always
        // null here.
        int source = header.getInt(1);
        String query = header.getString(2);
        String query2 = body.getString(1);
        String fingerprint = body.getString(3);
        MessageWriter coordsMessage = body.getMessage(2);
        GeoPoint coordinates = GeoPoint.decode(coordsMessage);
        return new Waypoint(source, query2, coordinates, fingerprint, query, null);
    }

    public static Waypoint fromProtoWithPlace(MessageWriter header, MessageWriter body)
    {
        // Reads the query, coordinates and fingerprint from the header and only the panorama id,
        // field 15, from the body; the name stays null.
        String query = header.getString(1);
        String fingerprint = header.getString(3);
        MessageWriter coordsMessage = header.getMessage(2);
        GeoPoint coordinates = GeoPoint.decode(coordsMessage);
        return ofQueryWithPlace(query, coordinates, fingerprint, null, body.getString(15));
    }

    public static Waypoint fromPlacemark(Codec placemark)
    {
        String query = placemark.getQuery();
        GeoPoint coordinates = placemark.getCoordinates();
        String name = placemark.getName();
        String streetViewPanoramaId = placemark.getPanoId();
        // Placemarks get source 3 with no fingerprint.
        return ofQueryWithPlace(query, coordinates, null, name, streetViewPanoramaId);
    }
}
