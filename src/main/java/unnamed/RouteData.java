package unnamed;

/**
 * Route geometry and per-index costs, all positions as LatLng values.
 */
public interface RouteData extends SizeSpec {
    LatLng[] getSteps();

    LatLng[] getWaypoints();

    int getCostAt(int index);

    LatLng[][] getGroups();

    int getCount();

    int getSize();
}
