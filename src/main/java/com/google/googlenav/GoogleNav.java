package com.google.googlenav;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppHost;
import unnamed.AppState;
import unnamed.CharStrings;
import unnamed.CommandTable;
import unnamed.CompactLayout;
import unnamed.ControllerOptions;
import unnamed.DeviceInfo;
import unnamed.Dispatcher;
import unnamed.ImageLoader;
import unnamed.KeyBinder;
import unnamed.LgSupport;
import unnamed.LocationReporter;
import unnamed.Logger;
import unnamed.MainCanvas;
import unnamed.MainController;
import unnamed.PaintContext;
import unnamed.PlatformSupport;
import unnamed.Platforms;
import unnamed.Renderer;
import unnamed.Reporters;
import unnamed.SamsungSupport;
import unnamed.Store;
import unnamed.StringUtil;
import unnamed.Theme;
import unnamed.TileCache;
import unnamed.WaitState;

/**
 * MIDlet entry point. The same Runnable does one of three jobs, chosen by mode: the startup
 * sequence, a delayed URL request, or the final exit after a platform request.
 */
public class GoogleNav extends MIDlet implements Runnable, AppHost {

  private MainCanvas canvas;

  /**
   * Guards shutdown so the controller, reporter and store are torn down under one monitor.
   */
  private final Object lock = new Object();

  private boolean started = false;
  private boolean exiting = false;
  private MainController bus;
  private CommandTable table;
  private LocationReporter reporter;
  /** store platform id so we don't have to recompute it repeatedly. */
  private String platformId;

  /** Time at which the application was first started. */
  private static volatile long startTime = 0;

  private static final int MODE_MIDLET_LAUNCH = 0;
  private static final int MODE_TASK_REQUEST = 1;
  private static final int MODE_INCOMING = 2;
  /**
   * Each thread reads this once when run starts, so set it before starting that thread.
   */
  private int mode = MODE_MIDLET_LAUNCH;

  /**
   * Monitor that the wait state signals on. run waits on it for the task flag or the incoming
   * flag.
   */
  private final Object waitLock = new Object();
  private WaitState waitState;
  private String pendingUrl;

  /**
   * The platform is already destroying the MIDlet, so this only releases resources and never calls
   * notifyDestroyed.
   */
  public void destroyApp(boolean unconditional) {
    shutdown(true);
  }

  /**
   * Setting exiting first makes shutdown wipe the store instead of saving state.
   */
  public final void requestExit() {
    this.exiting = true;
    exit(true);
  }

  public final void finishApp() {
    exit(true);
  }

  public final void startCanvas() {
    this.canvas.start();
  }

  public void pauseApp() {
    if (bus != null) {
      bus.pause();
    }
  }

  /**
   * With callSuper false, app state is released but the Dispatcher stays open and the MIDlet is
   * not reported destroyed. A background thread can then finish it later.
   */
  private void exit(boolean callSuper) {
    shutdown(callSuper);
    if (callSuper) {
      notifyDestroyed();
    }
  }

  /**
   * Resolved once and cached. The reporter property is tried first, then the system property, then
   * a fixed generic name when both are empty.
   */
  public final synchronized String getPlatformId() {
    if (this.platformId == null) {
      this.platformId = LocationReporter.getInstance().getAppProperty("PlatformID");
      if (StringUtil.isEmpty(this.platformId)) {
        this.platformId = System.getProperty("microedition.platform");
      }
      if (StringUtil.isEmpty(this.platformId)) {
        this.platformId = "Generic-Advanced MIDP2";
      }
      // Fixup SonyEricsson phones, which don't tell us the exact phone...
      if (this.platformId.equals("Sony_Ericsson-photomap")) {
        String newPlatformId = System.getProperty("microedition.profile");
        String prefix = "SonyEricsson";
        String suffix = "/";
        int prefixIndex = newPlatformId.indexOf(prefix);
        int suffixIndex = newPlatformId.indexOf(suffix);
        if (prefixIndex > -1 && suffixIndex > -1) {
          // 12 is the length of the prefix, so the model is the text between the prefix and the
          // first slash; "<prefix>K750/R1" gives "K750". If either marker is missing, the raw
          // profile string becomes the id.
          String baseModel = newPlatformId.substring(prefixIndex + 12,
              suffixIndex);
          newPlatformId = "Sony_Ericsson-" + baseModel;
        }
        this.platformId = newPlatformId;
      }
    }
    return this.platformId;
  }

  /**
   * Under MIDP, a true result from platformRequest means the request is served only after this
   * MIDlet exits. With no wait state the app exits at once. Otherwise a thread waits for the
   * incoming signal, and shutdown runs now without ending the MIDlet. A false result discards the
   * wait state.
   */
  private void handleUrl(String url) {

    try {
      if (url.startsWith("tel:")) {
        url.substring("tel:".length());
      }
      if (platformRequest(url)) {
        if (waitState == null) {
          finishApp();
        } else {
          mode = MODE_INCOMING;
          new Thread(this).start();
          exit(false);
        }
      } else {
        waitState = null;
      }
    } catch (Exception e) {
      Logger.logException("Platform Request", e);
    }
  }

  public final void openUrl(String url) {
    handleUrl(url);
  }

  /**
   * Like openUrl, but a URL the device cannot open is thrown to the caller instead of logged.
   */
  public final void openQuery(String url) throws IOException {
    if (platformRequest(url)) {
      finishApp();
    }
  }

  /**
   * When needsWait says so, a thread waits for the task signal and opens the URL afterwards, so
   * this call returns at once.
   */
  public final void startUrl(String url) {
    boolean blockUntilFinished = false;
    if (url.startsWith("tel:")) {
      blockUntilFinished = bus.needsWait((short) 30);
    } else if (url.startsWith("http")) {
      blockUntilFinished = bus.needsWait((short) 32);
    }
    if (blockUntilFinished) {
      waitState = Logger.createWaitState(true, waitLock);
      mode = MODE_TASK_REQUEST;
      pendingUrl = url;
      new Thread(GoogleNav.this).start();
    } else {
      handleUrl(url);
    }
  }

  /**
   * The first call runs startup on a background thread behind a splash screen. Later calls follow
   * pauseApp and only resume the controller.
   */
  public void startApp() {
    if (!started) {
      started = true;
      startTime = System.currentTimeMillis();
      LocationReporter.setMidlet(this);
      LocationReporter.getInstance().init();

      AppState.install(new AppState(false, false, false, false));

      canvas = new MainCanvas();
      Display.getDisplay(this).setCurrent(canvas);

      Thread t = new Thread(this);
      // NORM_PRIORITY is 5, so this gives priority 2, below normal-priority threads.
      t.setPriority(Math.min(Thread.NORM_PRIORITY - 3, Thread.NORM_PRIORITY));
      t.start();
    } else {
      if (bus != null) {
        bus.resume();
      }
    }
  }

  /**
   * purge also closes and clears the shared Dispatcher, which exit(false) keeps. The finally block
   * nulls bus and reporter even if a step threw, so a repeated call skips the teardown.
   */
  private void shutdown(boolean purge) {
    synchronized (lock) {
      if (this.bus != null) {
        try {
          this.bus.stop(!this.exiting);
          if (this.reporter != null) {
            this.reporter.stop();
          }
          Dispatcher rc = Dispatcher.getInstance();
          if (rc != null) {
            AppState sp = AppState.getInstance();
            // Traffic counters are copied before the save below, so they are persisted with the
            // state.
            sp.setBytesSent(rc.bytesSent);
            sp.setBytesReceived(rc.bytesReceived);
          }
          Store store = LocationReporter.getInstance().getStore();
          // Exiting deletes all stored data. Any other shutdown saves state for the next launch.
          if (this.exiting) {
            store.deleteEntriesStartingWith("");
            store.deleteAll();
            store.close();
          } else {
            AppState.save();
            store.close();
          }
        } finally {
          this.reporter = null;
          this.bus = null;
        }
      }

      if (Dispatcher.getInstance() != null && purge) {
        Dispatcher.getInstance().close();
        Dispatcher.clearInstance();
      }
    }
  }

  public void run() {
    if (mode != MODE_MIDLET_LAUNCH) {
      final int taskType = mode;
      // Wait for results.
      synchronized (waitLock) {
        // Waits at most 3.5 s for the matching flag and skips the wait if it is already set.
        if (taskType == MODE_TASK_REQUEST && !waitState.taskDone
            || taskType == MODE_INCOMING && !waitState.incomingDone) {
          try {
            waitLock.wait(3500);
          } catch (InterruptedException e) {
            // ignore
          }
        }
      }
      if (taskType == MODE_TASK_REQUEST) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          // ignore
        }
        handleUrl(pendingUrl);
        pendingUrl = null;
      } else {
        finishApp();
      }
      return;
    }
    try {
      // Each startCanvas call advances the splash screen one step, so the calls are spread through
      // startup.
      startCanvas();

      LocationReporter reporter = LocationReporter.getInstance();

      // Help tags form a comma-separated list, and each appended tag carries its own leading
      // comma.
      String tptags = reporter.getAppProperty("HelpTags");
      if (tptags == null) {
        tptags = "";
      }
      if (!AppState.hasDrivingDirections()) {
        tptags += ",NO_DRIVING_DIRECTIONS";
      }
      if (!AppState.hasSatellite()) {
        tptags += ",NO_SATELLITE";
      }
      if (LocationReporter.isTouchscreen()) {
        tptags += ",TOUCHSCREEN";
      }
      if (!AppState.hasTraffic()) {
        // Drops the TRAFFIC tag. At the start only the word is cut, leaving the following comma.
        // Elsewhere ",TRAFFIC" is removed, so "A,TRAFFIC,B" becomes "A,B".
        if (tptags.startsWith("TRAFFIC")) {
          tptags = tptags.substring("TRAFFIC".length());
        } else {
          int trafficTag = tptags.indexOf(",TRAFFIC");
          if (trafficTag >= 0) {
            tptags = tptags.substring(0, trafficTag)
                     + tptags.substring(trafficTag + "TRAFFIC".length() + 1);
          }
        }
      }
      tptags += ",FRIENDS";
      startCanvas();

      Dispatcher tp = Dispatcher.create(AppState.getInstance().getServerAddress(),
          getPlatformId(),
          reporter.getLocale(), reporter.getVersion());

      tp.start();
      if (LocationReporter.isChinaBuild()) {
        tp.setParam("cn", "true");
      }
      tp.setParam("gzip", "true");
      
      if (LocationReporter.isTouchscreen()) {
        tp.setParam("touchscreen", "true");
      }

      tp.open();
      Logger.createWaitState(false, null);
      Logger.logEvent((short) 11);

      AppState sp = AppState.getInstance();
      PlatformSupport gc = null;
      // Platform support is chosen by id prefix. Without platform extensions none is installed.
      if (!DeviceInfo.hasPlatformExtensions()) {
        gc = null;
      } else if (getPlatformId().startsWith("Sony_Ericsson")) {
        gc = new AppState(false, false, false, 
            false,
            false,
            false,
            false,
            false, 
            false,
            false,
            false,
            false);
      } else if (getPlatformId().startsWith("Motorola")) {
        gc = new KeyBinder(false, false);
      } else if (getPlatformId().startsWith("Samsung")) {
        gc = new SamsungSupport();
      } else if (getPlatformId().startsWith("LG")) {
        gc = new LgSupport(false, false);
      }
      Platforms.setSupport(gc);
      boolean s40 = DeviceInfo.hasPlatformExtensions();
      this.reporter = new LocationReporter(s40, sp.getReporterConfig());
      this.reporter.start();
      Reporters.register(this.reporter);
      Renderer fc = new Renderer(-1, -1, 4194304, AppState.getCacheName(), AppState.getCacheVersion(), 400);
      startCanvas();

      this.table = new CommandTable(this);

      PaintContext qc = new CompactLayout(this.table.getHeight());
      LocationReporter.getInstance().controller = new ImageLoader(qc);
      if (sp.needsReset()) {
        sp.reset();
      }
      int maxRouteSize = MainController.getMaxRouteSize() + 1;
      TileCache.setInstance(new TileCache(0, 0, maxRouteSize));
      startCanvas();
      qc.tileStore = TileCache.getInstance().store;
      // Styles made by the painter draw the glyphs marked in their text ('\u0001' and a glyph).
      qc.decorator = CharStrings.getInstance().glyphRenderer;
      // The controller needs the command table, tile cache and reporter built above, and the table
      // gets the controller back right after.
      this.bus = new MainController(this, fc, this.reporter, this.table, tptags,
          new LocationReporter(), new ControllerOptions(false, false, false));
      this.table.setController(this.bus);
      this.bus.init();
      startCanvas();
      fc.setController(this.bus);
      Theme.setColors(-1, -4860423);
      this.bus.start();
      this.canvas = null;

      // The splash canvas is released once the controller has started, and the command table
      // becomes the display.
      Display.getDisplay(this).setCurrent(this.table);
      AppState ll = new AppState(this.bus);

      Logger logger = null;
      if (logger != null) {
        Logger.log((short) 22, "guif", "" + (System.currentTimeMillis() - startTime));
      }

      // Polls every 200 ms until the controller is ready. A shutdown on another thread nulls bus,
      // which also ends the loop.
      while (bus != null && !bus.isReady()) {
        try {
          Thread.sleep(200);
        } catch (InterruptedException ie) {
          // ignore
        }
      }
      if (this.bus != null) {
        if (!ll.skipIntro) {
          this.bus.showIntro();
        }
        AppState.setStartupState(ll.startupState);
        if (logger == null) {
          Logger.log((short) 22, "guis", "" + (System.currentTimeMillis() - startTime));
        }
        AppState.getInstance().onStartupComplete();
      }

    } catch (RuntimeException e) {
      // A startup failure is shown on the splash canvas and logged.
      this.canvas.showError(e);
      Logger.logException("GNav", e);
      Store store = LocationReporter.getInstance().getStore();
      if (store != null) {
        store.deleteEntriesStartingWith("");
      }
    }
  }

}
