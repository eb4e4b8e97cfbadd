package unnamed;

/**
 * Route geometry and per-index costs, all positions as GeoPoint values.
 */
public interface RouteData extends SizeSpec {
    GeoPoint[] getSteps();

    GeoPoint[] getWaypoints();

    int getCostAt(int index);

    GeoPoint[][] getGroups();

    int getCount();

    int getSize();
}
