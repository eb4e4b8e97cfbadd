package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The program's settings and the state it keeps from one start to the next. One class serves
 * several callers:
 * <ul>
 * <li>the settings singleton that GoogleNav installs at start-up: server address, features,
 * tile cache name and version, the fixed location for the reporter, and the reset after an
 * upgrade;</li>
 * <li>the traffic statistics (getInstance): bytes sent and received in earlier runs and the tile
 * cache's hits and misses, read by the status page and added to on shutdown;</li>
 * <li>the intro decider that GoogleNav makes once the controller runs: it tells whether the
 * intro is skipped and which start-up state to record;</li>
 * <li>the support of Sony Ericsson phones, made from the family's twelve flags.</li>
 * </ul>
 * The kept state lives in the store entry STORE_NAME, written by save.
 */
public final class AppState implements PlatformSupport {

    /** Store entry holding the kept state. */
    private static final String STORE_NAME = "AppState";

    /** Format of the kept state; an entry in another format is ignored. */
    private static final int FORMAT = 1;

    private static AppState instance;

    // ---- settings role

    private boolean noDrivingDirections;
    private boolean noSatellite;
    private boolean noTraffic;
    private boolean resetRequested;

    /** Program version that wrote the kept state, or null when nothing was kept. */
    private String savedVersion;

    // ---- statistics role

    /** Bytes sent and received in earlier runs. */
    public long sentBytes;
    public long receivedBytes;

    /** Tile cache hits and misses, over all runs. */
    public int hits;
    public int misses;

    /** Bytes sent and received in this run, as the dispatcher counted them. */
    private long sessionSent;
    private long sessionReceived;

    // ---- start-up state, and the intro decider's answer

    /**
     * Number of start-ups of this program version that ran to the end. In the intro decider, the
     * number to record once this start-up has ended.
     */
    public int startupState;

    /** The intro decider's answer: the intro was already shown on an earlier start. */
    public boolean skipIntro;

    // ---- Sony Ericsson role

    private boolean[] platformFlags;

    /**
     * The settings. Each flag turns a feature off: driving directions, satellite maps, traffic,
     * and the last one asks for the kept state to be reset as after an upgrade. The kept state is
     * read from the store when the settings are installed.
     */
    public AppState(boolean noDrivingDirections, boolean noSatellite, boolean noTraffic,
            boolean resetRequested) {
        this.noDrivingDirections = noDrivingDirections;
        this.noSatellite = noSatellite;
        this.noTraffic = noTraffic;
        this.resetRequested = resetRequested;
    }

    /**
     * The intro decider: the intro is shown only on the first start-up of this program version,
     * and this start-up is counted once it has ended (setStartupState).
     */
    public AppState(MainController bus) {
        AppState settings = getInstance();
        int earlier = settings != null ? settings.startupState : 0;
        this.skipIntro = earlier > 0;
        this.startupState = earlier + 1;
    }

    /**
     * Support for Sony Ericsson phones, made from the family's twelve flags for its optional
     * extras.
     */
    public AppState(boolean f0, boolean f1, boolean f2, boolean f3, boolean f4, boolean f5,
            boolean f6, boolean f7, boolean f8, boolean f9, boolean f10, boolean f11) {
        this.platformFlags = new boolean[] {f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11};
    }

    /**
     * Installs the settings and reads the kept state into them.
     */
    public static void install(AppState settings) {
        settings.load();
        synchronized (AppState.class) {
            instance = settings;
        }
    }

    public static synchronized AppState getInstance() {
        return instance;
    }

    // ---- features

    public static boolean hasDrivingDirections() {
        AppState settings = getInstance();
        return settings == null || !settings.noDrivingDirections;
    }

    public static boolean hasSatellite() {
        AppState settings = getInstance();
        return settings == null || !settings.noSatellite;
    }

    public static boolean hasTraffic() {
        AppState settings = getInstance();
        return settings == null || !settings.noTraffic;
    }

    // ---- configuration

    /**
     * The map server's address: the application property ServerAddress.
     */
    public String getServerAddress() {
        return LocationReporter.getInstance().getAppProperty("ServerAddress");
    }

    /**
     * The position for the fixed location provider ("lat,lng" or "lat,lng,accuracy"): the
     * application property FixedLocation, or null when there is none and the phone's own
     * providers give the position.
     */
    public String getReporterConfig() {
        String location = LocationReporter.getInstance().getAppProperty("FixedLocation");
        if (location != null && location.trim().length() == 0) {
            return null;
        }
        return location;
    }

    /** Name of the tile cache in flash. */
    public static String getCacheName() {
        return "TileCache";
    }

    /**
     * Version of the tile cache: the program version, so tiles cached by another version are not
     * read.
     */
    public static String getCacheVersion() {
        String version = LocationReporter.getInstance().getVersion();
        return version != null ? version : "";
    }

    // ---- reset after an upgrade

    /**
     * True when the kept state was written by another program version, or a reset was asked for.
     */
    public boolean needsReset() {
        if (resetRequested) {
            return true;
        }
        return savedVersion != null && !savedVersion.equals(currentVersion());
    }

    /**
     * Forgets the start-ups counted by the earlier version, so this version's intro is shown,
     * and keeps the state as this version's. The traffic figures are kept.
     */
    public void reset() {
        resetRequested = false;
        startupState = 0;
        savedVersion = currentVersion();
        onStartupComplete();
    }

    // ---- start-up state

    public static void setStartupState(int state) {
        AppState settings = getInstance();
        if (settings != null) {
            settings.startupState = state;
        }
    }

    // ---- statistics

    /**
     * Bytes sent in this run; save adds them to the earlier runs' total. Called again, it
     * replaces the figure for this run rather than adding to it.
     */
    public void setBytesSent(long bytes) {
        sessionSent = bytes;
    }

    /** Bytes received in this run; see setBytesSent. */
    public void setBytesReceived(long bytes) {
        sessionReceived = bytes;
    }

    // ---- persistence

    /**
     * Writes the installed settings' state to the store.
     */
    public static void save() {
        AppState settings = getInstance();
        if (settings != null) {
            settings.onStartupComplete();
        }
    }

    private static String currentVersion() {
        String version = LocationReporter.getInstance().getVersion();
        return version != null ? version : "";
    }

    /**
     * Writes the kept state: when the start-up has ended, so it survives a later crash, and on
     * save and reset.
     */
    public synchronized void onStartupComplete() {
        Store store = LocationReporter.getInstance().getStore();
        if (store == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(FORMAT);
            out.writeUTF(currentVersion());
            out.writeInt(startupState);
            out.writeLong(sentBytes + sessionSent);
            out.writeLong(receivedBytes + sessionReceived);
            out.writeInt(hits);
            out.writeInt(misses);
            out.close();
            store.save(STORE_NAME, bytes.toByteArray());
        } catch (IOException e) {
            Logger.logException("AppState save", e);
        }
    }

    /**
     * Reads the kept state. Nothing kept, or an entry of another format, leaves the defaults: no
     * start-ups counted and no traffic.
     */
    private synchronized void load() {
        Store store = LocationReporter.getInstance().getStore();
        byte[] data = store != null ? store.read(STORE_NAME) : null;
        if (data == null || data.length == 0) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != FORMAT) {
                return;
            }
            String version = in.readUTF();
            int state = in.readInt();
            long sent = in.readLong();
            long received = in.readLong();
            int hitCount = in.readInt();
            int missCount = in.readInt();
            savedVersion = version;
            startupState = state;
            sentBytes = sent;
            receivedBytes = received;
            hits = hitCount;
            misses = missCount;
        } catch (IOException e) {
            Logger.logException("AppState load", e);
        }
    }
}
