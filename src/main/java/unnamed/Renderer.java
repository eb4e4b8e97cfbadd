package unnamed;

import java.util.Vector;

/**
 * The map view and its tiles, or one Street View panorama session; each constructor fills only
 * the fields its role uses.
 * <p>
 * As the map view it holds the centre and zoom level, projects points to the screen, draws the
 * 128-pixel tiles that cover the view and asks the server for the ones it lacks (TileQueue through
 * the Dispatcher), keeping them in the memory cache (TileCache) and the flash cache (its store).
 * Screen points have their origin at the top-left corner of the view.
 * <p>
 * As a panorama session it reads the data properties of a Street View reply: the panorama id and
 * title, its location, the image levels cut into 64-pixel tiles, the heading of north in the image
 * and the links to neighbouring panoramas. Its tiles arrive in callback.
 */
public class Renderer {

    /** Deepest zoom level the map offers where no tile has been found missing. */
    public static final int MAX_LEVEL = 19;

    /** Request type of a batch of map tiles. */
    public static final int TILE_REQUEST = 26;

    /** View size used until the first paint tells the real one. */
    private static final int DEFAULT_WIDTH = 176;
    private static final int DEFAULT_HEIGHT = 208;

    private static final int TILE_SIZE = 128;

    /** A tile asked for this many ms ago without an answer is asked for again. */
    private static final long REQUEST_TIMEOUT = 30000L;

    /** The map view, for the static helpers. */
    private static Renderer map;

    // ---- map view ----

    /** Width of the view in pixels. */
    public int viewWidth;

    /**
     * Height of the view in pixels. In a panorama session: the heading of the image's left edge
     * opposite, in 16-bit turn units, that is where north lies in the image.
     */
    public int viewHeight;

    private boolean sized;
    private GeoPoint center;
    private ZoomLevel zoom;
    private long changedAt;
    private MainController controller;
    private int tileLimit;
    private TileQueue queue;
    private final Vector waiting = new Vector();
    /** Query of the search page whose item the map last showed, or null. */
    private String query;

    // ---- panorama session ----

    /** Panorama id. */
    public String key;

    /** Location of the panorama. */
    public GeoPoint location;

    /** True when the panorama has no imagery to show. */
    public boolean blank;

    /** Deepest image level. */
    public int maxLevel;

    /** Tile store of this panorama. */
    public Callback callback;

    private String title;
    private int imageWidth;
    private int imageHeight;
    private int pendingCount;
    private int[] linkHeadings;
    private String[] linkIds;

    /**
     * Makes the map view. A size that is not positive is taken from the first paint. The
     * flash cache of the tiles gets the given size in bytes, name and version, and the memory
     * cache the given size in kilobytes; TileCache picks these up when it is made.
     */
    public Renderer(int width, int height, int flashBytes, String cacheName, String cacheVersion,
            int memoryKb) {
        this.sized = width > 0 && height > 0;
        this.viewWidth = this.sized ? width : DEFAULT_WIDTH;
        this.viewHeight = this.sized ? height : DEFAULT_HEIGHT;
        this.center = new GeoPoint(0, 0);
        this.zoom = ZoomLevel.forLevel(3);
        this.tileLimit = 32;
        this.changedAt = System.currentTimeMillis();
        TileCache.configure(flashBytes, cacheName, cacheVersion, memoryKb);
        map = this;
    }

    /**
     * Makes a panorama session from the data properties of a Street View reply.
     */
    public Renderer(MessageWriter dataProps) {
        this.sized = true;
        MessageWriter data = dataProps.getMessage(1);
        this.blank = data.getBool(2);
        this.pendingCount = data.getInt(17);
        this.imageWidth = data.getInt(4);
        this.imageHeight = data.getInt(5);
        this.key = data.getString(8);
        this.maxLevel = Math.max(0, data.getInt(9) - 1);
        this.location = GeoPoint.decode(data.getMessage(10));
        this.title = data.getString(12);
        if (StringUtil.isEmpty(this.title)) {
            this.title = data.getString(11);
        }
        MessageWriter projection = dataProps.getMessage(33);
        this.viewHeight = projection == null ? 0 : toTurn(projection.getInt(35));
        MessageWriter annotations = dataProps.getMessage(49);
        int links = annotations == null ? 0 : annotations.count(52);
        this.linkHeadings = new int[links];
        this.linkIds = new String[links];
        for (int i = 0; i < links; i++) {
            MessageWriter link = annotations.getMessageAt(52, i);
            this.linkHeadings[i] = toTurn(link.getInt(53));
            this.linkIds[i] = link.getString(54);
        }
        this.callback = new Callback(this);
    }

    /** Microdegrees to 16-bit turn units, 0 to 65535. */
    private static int toTurn(int microdegrees) {
        return (int) ((long) microdegrees * 65536L / 360000000L) & 0xffff;
    }

    // ---- panorama session ----

    public final String getTitle() {
        return this.title;
    }

    /** Time in milliseconds to let pass before the next panorama request. */
    public final int getPendingCount() {
        return this.pendingCount;
    }

    /** Width in pixels of the image at a level; each level doubles the one before. */
    public final int getLevelWidth(int level) {
        return Math.max(1, scaled(this.imageWidth, level));
    }

    /** Height in pixels of the image at a level; half of it is the horizon row. */
    public final int getLevelOffset(int level) {
        return Math.max(1, scaled(this.imageHeight, level));
    }

    /** A full-size extent at a level, which is half the size of the next finer one. */
    private int scaled(int size, int level) {
        int shift = this.maxLevel - level;
        return shift >= 0 ? size >> shift : size << -shift;
    }

    /** Number of 64-pixel tile rows at a level. */
    public final int getRowCount(int level) {
        return (getLevelOffset(level) + 63) / 64;
    }

    /**
     * The link nearest to a heading (16-bit turn units), or null when none lies within a quarter
     * turn of it.
     */
    public final Step getStep(int heading) {
        int best = -1;
        int bestDistance = 16384;
        for (int i = 0; i < this.linkHeadings.length; i++) {
            int distance = (this.linkHeadings[i] - heading) & 0xffff;
            if (distance > 32768) {
                distance = 65536 - distance;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best < 0 ? null : new Step(this.linkIds[best]);
    }

    // ---- map view: tile owner ----

    /** Request type of the tile batches of a map. */
    public static int loaderOf(Renderer owner) {
        return TILE_REQUEST;
    }

    /** Who repaints the map when a tile arrives. */
    public static MainController getListener(Renderer owner) {
        return owner.controller;
    }

    /** Memory cache of the map's tiles. */
    public static TileCache cacheOf(Renderer owner) {
        return TileCache.getInstance();
    }

    public final void setController(MainController controller) {
        this.controller = controller;
    }

    /** Most tiles one request asks for. */
    public final void setLimit(int limit) {
        this.tileLimit = Math.max(1, limit);
    }

    // ---- map view: state ----

    public final GeoPoint getCenter() {
        return this.center;
    }

    public final int getLatitude() {
        return this.center.x;
    }

    public final int getLongitude() {
        return this.center.y;
    }

    public final ZoomLevel getZoom() {
        return this.zoom;
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    /** Milliseconds since the last change of centre or zoom: the age of the point shown. */
    public final long getTime() {
        return System.currentTimeMillis() - this.changedAt;
    }

    /** A null level leaves the zoom as it is. */
    public final synchronized void setZoomLevel(ZoomLevel level) {
        if (level != null && level != this.zoom) {
            this.zoom = level;
            changed();
        }
    }

    /** A null point leaves the centre as it is. */
    public final synchronized void centerOn(GeoPoint point) {
        if (point != null && !point.equals(this.center)) {
            this.center = point;
            changed();
        }
    }

    /**
     * The search context of a page about point, such as a single place: this view, centred on
     * point.
     */
    public final Renderer forLocation(GeoPoint point) {
        centerOn(point);
        return this;
    }

    public final String getQuery() {
        return this.query;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    /** Moves the centre by dx pixels east and dy pixels south. */
    public final synchronized void scrollTo(int dx, int dy) {
        centerOn(this.center.offsetBy(dx, dy, this.zoom));
    }

    /**
     * Zooms to the deepest level at which a span of latSpan by lngSpan microdegrees fits the view.
     */
    public final void configure(int latSpan, int lngSpan) {
        ZoomLevel best = ZoomLevel.forLevel(1);
        for (int level = MAX_LEVEL; level >= 1; level--) {
            ZoomLevel candidate = ZoomLevel.forLevel(level);
            long width = (long) Math.abs(lngSpan) * candidate.worldWidth / 360000000L;
            long height = (long) Math.abs(latSpan) * candidate.worldWidth / 360000000L;
            if (width <= this.viewWidth && height <= this.viewHeight) {
                best = candidate;
                break;
            }
        }
        setZoomLevel(best);
    }

    /** Latitude span of the view in microdegrees at the current zoom, as configure takes it. */
    public final int getLatitudeSpan() {
        return (int) ((long) this.viewHeight * 360000000L / this.zoom.worldWidth);
    }

    /** Longitude span of the view in microdegrees at the current zoom. */
    public final int getLongitudeSpan() {
        return (int) ((long) this.viewWidth * 360000000L / this.zoom.worldWidth);
    }

    /**
     * The deepest level, at most maxLevel (MAX_LEVEL when not positive), at which the box with
     * corners bounds[0] and bounds[1] fits the view.
     */
    public final ZoomLevel createView(GeoPoint[] bounds, int maxLevel) {
        int top = maxLevel > 0 ? Math.min(maxLevel, 22) : MAX_LEVEL;
        for (int level = top; level > 1; level--) {
            ZoomLevel candidate = ZoomLevel.forLevel(level);
            int width = Math.abs(bounds[1].pixelX(candidate) - bounds[0].pixelX(candidate));
            int height = Math.abs(bounds[1].pixelY(candidate) - bounds[0].pixelY(candidate));
            if (width <= this.viewWidth && height <= this.viewHeight) {
                return candidate;
            }
        }
        return ZoomLevel.forLevel(1);
    }

    /**
     * The deepest level with tiles at a point: MAX_LEVEL, less the levels whose tile there the
     * server answered empty.
     */
    public final int levelAt(GeoPoint point) {
        TileCache cache = TileCache.getInstance();
        byte layer = tileLayer();
        for (int level = MAX_LEVEL; level > 1; level--) {
            TileEntry entry = cache == null ? null
                    : cache.get(new TileKey(layer, point, ZoomLevel.forLevel(level)));
            if (entry == null || !entry.isEmpty()) {
                return level;
            }
        }
        return 1;
    }

    /** Satellite imagery: dark ground, so overlays use stronger colours. */
    public final boolean isDark() {
        return Flags.getFlag("SATELLITE", false);
    }

    /** Traffic is shown over the map (the traffic menu item). */
    public final boolean showsTraffic() {
        return Flags.getFlag("TRAFFIC", false);
    }

    /**
     * The layer of the tiles the map shows: the phone's (TileKey.defaultLayer), with 0x10 added
     * for satellite imagery and 0x20 for traffic, so that the server sends those tiles and the
     * cache keeps them apart.
     */
    private byte tileLayer() {
        return (byte) (TileKey.defaultLayer() | (isDark() ? 0x10 : 0)
                | (showsTraffic() ? 0x20 : 0));
    }

    private void changed() {
        this.changedAt = System.currentTimeMillis();
    }

    // ---- map view: projection ----

    public final ScreenPoint project(GeoPoint point) {
        ScreenPoint result = new ScreenPoint();
        project(point, result);
        return result;
    }

    /**
     * Fills result with the screen position of a point; across the date line the nearer copy of
     * the world is used.
     */
    public final void project(GeoPoint point, ScreenPoint result) {
        ZoomLevel level = this.zoom;
        int world = level.worldWidth;
        int dx = point.pixelX(level) - this.center.pixelX(level);
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        result.x = dx + this.viewWidth / 2;
        result.y = point.pixelY(level) - this.center.pixelY(level) + this.viewHeight / 2;
    }

    /**
     * Whether a point lies in the view; with loaded, also whether its tile at the current level is
     * in memory.
     */
    public final boolean isVisible(GeoPoint point, boolean loaded) {
        ScreenPoint p = project(point);
        if (p.x < 0 || p.y < 0 || p.x >= this.viewWidth || p.y >= this.viewHeight) {
            return false;
        }
        if (!loaded) {
            return true;
        }
        TileCache cache = TileCache.getInstance();
        TileEntry entry = cache == null ? null
                : cache.get(new TileKey(tileLayer(), point, this.zoom));
        return entry != null && entry.hasData();
    }

    /** Whether a point lies in the map's view. */
    public static boolean isVisible(GeoPoint point) {
        return map != null && point != null && map.isVisible(point, false);
    }

    /** Sine of an angle in degrees, times 256. */
    public static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256.0 + 0.5);
    }

    /** Cosine of an angle in degrees, times 256. */
    public static int cos(int degrees) {
        return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 256.0 + 0.5);
    }

    /** value / divisor, rounded to the nearest whole number. */
    public static int clamp(int value, int divisor) {
        return value >= 0 ? (value + divisor / 2) / divisor : -((-value + divisor / 2) / divisor);
    }

    // ---- map view: drawing ----

    /** Bytes of tile data held in memory. */
    public final int getCacheSize() {
        TileCache cache = TileCache.getInstance();
        return cache == null ? 0 : cache.getBytes();
    }

    /** Bytes of tile data held in the flash cache. */
    public final int getStoredBytes() {
        TileCache cache = TileCache.getInstance();
        return cache == null || cache.store == null ? 0 : cache.store.size();
    }

    /**
     * Draws the tiles covering the view, with the view's top-left corner at the context's origin.
     * A tile not in memory is read from the flash cache, unless memoryOnly, and else asked of the
     * server, unless noRequest; until it arrives its parent at a coarser level is drawn enlarged,
     * unless noParents, or else its square is filled grey, unless noBackground.
     */
    public final void renderTo(PaintContext pc, boolean memoryOnly, boolean noParents,
            boolean noBackground, boolean noRequest) {
        if (!this.sized && pc.getClipWidth() > 0 && pc.getClipHeight() > 0) {
            // The first paint, of the whole view, tells its size.
            this.viewWidth = pc.getClipX() + pc.getClipWidth();
            this.viewHeight = pc.getClipY() + pc.getClipHeight();
            this.sized = true;
        }
        boolean fetch = !noRequest;
        boolean fallback = !noParents;
        boolean readFlash = !memoryOnly;
        boolean background = !noBackground;
        TileCache cache = TileCache.getInstance();
        if (cache == null) {
            return;
        }
        GeoPoint centre;
        ZoomLevel level;
        synchronized (this) {
            centre = this.center;
            level = this.zoom;
        }
        byte layer = tileLayer();
        int left = centre.pixelX(level) - this.viewWidth / 2;
        int top = centre.pixelY(level) - this.viewHeight / 2;
        int firstX = floorDiv(left, TILE_SIZE);
        int firstY = floorDiv(top, TILE_SIZE);
        int lastX = floorDiv(left + this.viewWidth - 1, TILE_SIZE);
        int lastY = floorDiv(top + this.viewHeight - 1, TILE_SIZE);
        int midX = (firstX + lastX) / 2;
        int midY = (firstY + lastY) / 2;
        for (int ty = firstY; ty <= lastY; ty++) {
            for (int tx = firstX; tx <= lastX; tx++) {
                int sx = tx * TILE_SIZE - left;
                int sy = ty * TILE_SIZE - top;
                TileKey key = new TileKey(layer, tx, ty, level);
                if (key.isOutOfBounds()) {
                    if (background) {
                        pc.setColor(0xE0E0E0);
                        pc.fillRect(sx, sy, TILE_SIZE, TILE_SIZE);
                    }
                    continue;
                }
                TileEntry entry = cache.get(key);
                if ((entry == null || !entry.hasData()) && readFlash) {
                    entry = cache.readStored(key);
                }
                ImageBuffer image = entry == null ? null : entry.getImage();
                if (image != null) {
                    pc.drawImage(image, sx, sy);
                    continue;
                }
                if (fetch && (entry == null || !entry.isEmpty())) {
                    // Tiles nearer the middle of the view are asked for first.
                    request(key, Math.abs(tx - midX) + Math.abs(ty - midY));
                }
                if (!(fallback && drawParent(pc, cache, key, sx, sy)) && background) {
                    pc.setColor(0xE0E0E0);
                    pc.fillRect(sx, sy, TILE_SIZE, TILE_SIZE);
                }
            }
        }
        if (fetch) {
            send();
        }
    }

    /**
     * Draws the part of the nearest loaded coarser tile that covers key's square, enlarged.
     */
    private static boolean drawParent(PaintContext pc, TileCache cache, TileKey key, int sx,
            int sy) {
        TileKey parent = key.getParent(true);
        while (parent != null) {
            TileEntry entry = cache.get(parent);
            ImageBuffer image = entry == null ? null : entry.getImage();
            if (image != null) {
                int ratio = parent.zoom.ratioTo(key.zoom);
                int part = TILE_SIZE / ratio;
                if (part < 1) {
                    return false;
                }
                int px = (key.tileX - parent.tileX * ratio) * part;
                int py = (key.tileY - parent.tileY * ratio) * part;
                pc.drawImage(image.getSubImage(px, py, part, part, TILE_SIZE, TILE_SIZE), sx, sy);
                return true;
            }
            parent = parent.getParent(true);
        }
        return false;
    }

    private static int floorDiv(int value, int divisor) {
        return value >= 0 ? value / divisor : -((-value + divisor - 1) / divisor);
    }

    /** Puts a tile into the request being gathered, unless it is asked for already. */
    private synchronized void request(TileKey key, int priority) {
        TileCache cache = TileCache.getInstance();
        TileEntry entry = cache.get(key);
        if (entry == null) {
            entry = new TileEntry(key);
            cache.put(entry);
        } else if (entry.requested
                && System.currentTimeMillis() - entry.requestedAt < REQUEST_TIMEOUT) {
            return;
        }
        if (this.queue == null) {
            this.queue = new TileQueue(this);
            this.waiting.removeAllElements();
        }
        if (this.waiting.size() < this.tileLimit) {
            entry.requested = true;
            entry.requestedAt = System.currentTimeMillis();
            this.waiting.addElement(entry);
            this.queue.addTile(entry, priority);
        }
    }

    /** Hands the gathered request to the dispatcher. */
    private synchronized void send() {
        if (this.queue != null && this.waiting.size() > 0) {
            Dispatcher dispatcher = Dispatcher.getInstance();
            if (dispatcher != null) {
                dispatcher.submit(this.queue);
            }
            this.queue = null;
        }
    }
}
