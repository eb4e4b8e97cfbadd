package unnamed;

/**
 * Supplies a renderer, tile points, base and active layers, tile counts and zoom lookups, and adds
 * or removes layers.
 */
public interface TileSource {

	public MessageWriter getRenderer();
	
	public GeoPoint[] getTiles();
	
	public Waypoint getBaseLayer();

	public Waypoint getActiveLayer();

	public int getTileCount(int top);

	public ZoomLevel findTile(Renderer renderer);

	public void addLayer(Waypoint layer);

	public void removeLayer(Waypoint layer);
}
