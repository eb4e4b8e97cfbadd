/*
 * One class serves several roles, each picked by its constructor. Around an HttpConnection it
 * opens requests and exposes headers and streams. Around a Renderer2 it passes every string
 * through TextConverter before measuring or drawing. As a location provider it keeps a position
 * with its expiry and timestamp, saves them in save() and reloads them on construction. restart()
 * and save() bracket a worker thread through the stopped flag, and lock serializes open(), which
 * throttles connections through timestamp; writeTo() and readFrom() build the length-prefixed
 * request and parse its reply.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpRequest implements Runnable, Storable, LocationSource, Renderer2 {

   static {
      String[] protocols = new String[]{"TLS", "SSL"};
   }

   private HttpConnection connection;
   private Renderer2 renderer;
   private LocationReporter reporter;
   public GeoPoint position;
   public int connectionMode;
   public int requestType;
   private CellInfo usercells;
   private ReportRecord reportRecord;
   private String label;
   /**
    * Time of the last fix, and also the earliest time open() may connect; open() moves it four
    * seconds ahead after a slow connect.
    */
   public long timestamp;
   /**
    * 99999 means no expiry is known, and getExpiry() reports 99999 whenever enabled is false.
    */
   private int expiry;
   public Store store;
   public boolean enabled;
   public boolean manualMode;
   /**
    * Monitor held by open() through its whole wait and connect, and notified by save(); only the
    * constructors at 208 and 536 create it, so other instances cannot use these methods.
    */
   public Object lock;
   /**
    * Cleared by restart() and set again by save(); isStoredEnabled() also sets it once it has read
    * the stored marker.
    */
   public volatile boolean stopped;
   /** True from restart() until save(): the provider is working on fixes. */
   public volatile boolean forced;

   public boolean hasPriority() {
      return false;
   }

   public boolean isBackground() {
      return false;
   }

   public boolean isBatched() {
      return false;
   }

   public boolean isCancelled() {
      return false;
   }

   public boolean isRetryable() {
      return true;
   }

   public String getTag() {
      return null;
   }

   public DataInputStream openInput() throws IOException {
      return this.connection.openDataInputStream();
   }

   public DataOutputStream openOutput() throws IOException {
      return this.connection.openDataOutputStream();
   }

   public int getResponseCode() throws IOException {
      return this.connection.getResponseCode();
   }

   public int getSize() {
      return this.renderer.getSize();
   }

   public int getFontHeight() {
      return this.renderer.getFontHeight();
   }

   public int getBaseline() {
      return this.renderer.getBaseline();
   }

   public int getDescent() {
      return this.renderer.getDescent();
   }

   public int getLeading() {
      return this.renderer.getLeading();
   }

   public void close() throws IOException {
      this.connection.close();
   }

   public long getLength() {
      return this.connection.getLength();
   }

   public String getContentType() throws IOException {
      return this.connection.getHeaderField("Content-Type");
   }

   public void setHeader(String key, String value) throws IOException {
      this.connection.setRequestProperty(key, value);
   }

   /**
    * Stamps the current time, so getExpiry() measures its 12-minute limit from creation.
    */
   private HttpRequest(GeoPoint position, int connectionMode, int requestType, CellInfo usercells, ReportRecord reportRecord, LocationReporter reporter, String label, int expiry, boolean stopped) {
      this.position = position;
      this.connectionMode = connectionMode;
      this.requestType = requestType;
      this.usercells = usercells;
      this.reportRecord = reportRecord;
      this.reporter = reporter;
      this.label = label;
      this.expiry = expiry;
      this.stopped = stopped;
      this.timestamp = System.currentTimeMillis();
   }

   /**
    * Marks the provider enabled before telling the reporter, which gets the previous point
    * together with this provider.
    */
   public final void update(GeoPoint newPosition, int mode, int type, int newExpiry) {
      GeoPoint previous = this.position;
      this.position = newPosition;
      this.connectionMode = mode;
      this.requestType = type;
      this.expiry = newExpiry;
      this.timestamp = System.currentTimeMillis();
      this.enabled = true;
      // Holding the reporter's monitor, as notifyListener() does, keeps location and status
      // callbacks to one reporter from overlapping.
      synchronized(this.reporter) {
         this.reporter.notifyLocation(previous, this);
      }
   }

   /**
    * Starts stopped with no expiry, at (0,0) and time 0, then restores a saved fix if one exists.
    */
   public HttpRequest(LocationReporter reporter, boolean enabled, boolean manualMode) {
      this.stopped = true;
      this.lock = new Object();
      this.reporter = reporter;
      this.enabled = enabled;
      this.manualMode = manualMode;
      this.resetExpiry();
      this.position = new GeoPoint(0, 0);
      this.timestamp = 0L;
      // Fields are read in the order save() writes them: a long timestamp, an int expiry, then the
      // point.
      DataInput input = IoUtil.readData(this.getStorageKey());
      // With no saved record the defaults stay; example: a record saved 5 minutes earlier is
      // 300000 ms old, below the limit, so its expiry and point replace the defaults.
      if(input != null) {
         try {
            long savedTime = input.readLong();
            // a stored location older than 12 minutes is ignored
            if(System.currentTimeMillis() - savedTime < 720000L) {
               int savedExpiry = input.readInt();
               this.position = GeoPoint.read(input);
               this.timestamp = savedTime;
               this.expiry = savedExpiry;
            }
         } catch (IOException e) {
            // A truncated record leaves the defaults, since fields are assigned only after every
            // read succeeds.
            ;
         }

         // the stored location is cleared once it has been read
         LocationReporter.getInstance().getStore().save(this.getStorageKey(), null);
      }

   }

   /**
    * Runs only once per restart(). It wakes threads waiting on lock and flips the connection mode.
    * It saves the location only while getExpiry() is below 99999, so a disabled or stale location
    * is never saved.
    */
   public final synchronized void save() {
      // The stopped check makes repeat calls do nothing until restart() clears it.
      if(!this.stopped) {
         this.stopped = true;
         this.forced = false;
         synchronized(this.lock) {
            this.lock.notifyAll();
         }

         // The mode flips on every stop, so where toggling applies, successive runs alternate
         // between modes 1 and 2.
         this.toggleConnectionMode();
         // isFresh() may itself reset an expiry older than 12 minutes, so such a fix is not
         // written.
         if(this.isFresh()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutput output = new DataOutputStream(bytes);

            try {
               output.writeLong(this.timestamp);
               output.writeInt(this.expiry);
               GeoPoint.write(this.position, output);
               LocationReporter.getInstance().getStore().save(this.getStorageKey(), bytes.toByteArray());
            } catch (IOException e) {
               ;
            }

         }
      }
   }

   /**
    * Because lock is held while sleeping and connecting, concurrent callers connect one at a time
    * and each honours the gate in timestamp.
    */
   public HttpRequest open(String url, boolean post) throws IOException {
      HttpConnection conn;
      synchronized(this.lock) {
         // An interrupt just re-checks the loop; a timestamp already in the past skips it.
         while(System.currentTimeMillis() < this.timestamp) {
            try {
               Thread.sleep(this.timestamp - System.currentTimeMillis());
            } catch (InterruptedException e) {
               ;
            }
         }

         long start = System.currentTimeMillis();
         // Mode 2 rebuilds the URL as the scheme up to '//', the proxy host and port, then the
         // path from the first '/' after the host; the URL must contain '//' and a path slash, or
         // an index of -1 reaches substring and it throws.
         if(this.connectionMode == 2) {
            // connect through the proxy at 10.0.0.172 and pass the real host in X-Online-Host
            conn = (HttpConnection)Connector.open(url.substring(0, url.indexOf("//") + 2) + "10.0.0.172" + ":80" + url.substring(url.indexOf("/", url.indexOf("//") + 2)), 3, true);
            // A host with no colon gets ':80' appended; one that already names a port is passed
            // unchanged.
            String host = url.substring(url.indexOf("//") + 2, url.indexOf("/", url.indexOf("//") + 2));
            if(host.indexOf(":") == -1) {
               host = host + ":80";
            }

            conn.setRequestProperty("X-Online-Host", host);
         } else {
            // Access mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
            conn = (HttpConnection)Connector.open(url, 3, true);
         }

         // a slow open delays the next connection by four seconds
         if(System.currentTimeMillis() - start > 250L) {
            this.timestamp = System.currentTimeMillis() + 4000L;
         }
      }

      // The result is a separate instance wrapping the connection, with its request method already
      // set.
      return new HttpRequest(conn, post);
   }

   /**
    * Writes an int length and then the request, whose field 2 is a search message holding the
    * event part in field 1, the poll part in field 2 and the log part with the profile in field 4.
    * usercells and reportRecord are read without a null check, so only instances built with them
    * may call this.
    */
   public void writeTo(DataOutput output) throws IOException {
      MessageWriter request = new MessageWriter(SchemaTables.primarySchema);
      request.setInt(1, 1);
      MessageWriter search = new MessageWriter(ProtocolSchemas.searchSchema);
      request.set(2, search);
      MessageWriter event = new MessageWriter(ProtocolSchemas.eventSchema);
      String key = PlatformKeyStore.getPlatformKey();
      // The platform key goes out only when PlatformKeyStore holds a non-empty one, which
      // readFrom() stores from replies.
      if(!StringUtil.isEmpty(key)) {
         event.set(3, key);
      }

      if(this.usercells.isKnown()) {
         event.set(6, this.usercells.getPrimaryData());
      }

      if(this.reportRecord.isValid()) {
         event.set(7, this.reportRecord.getPrimaryData());
      }

      search.set(1, event);
      MessageWriter poll = new MessageWriter(ProtocolSchemas.pollSchema);
      poll.setInt(3, this.requestType);
      // Expiry and label are sent only with type 2; a null label is sent as an empty string.
      if(this.requestType == 2) {
         poll.setInt(4, this.expiry);
         String text = this.label == null?"":this.label;
         poll.set(5, text);
      }

      // Mode 0 is left out of the message.
      if(this.connectionMode > 0) {
         poll.setInt(6, this.connectionMode);
      }

      search.add(2, poll);
      MessageWriter log = new MessageWriter(ProtocolSchemas.logSchema);
      if(this.usercells.isKnown()) {
         log.set(1, this.usercells.getSecondaryData());
      }

      if(this.reportRecord.isValid()) {
         log.set(2, this.reportRecord.getSecondaryData());
      }

      MessageWriter profile = new MessageWriter(ProtocolSchemas.profileSchema);
      if(this.reporter != null) {
         profile.set(2, this.reporter.getProviderName());
         profile.setInt(3, this.reporter.getCourse());
         profile.setInt(6, this.timestamp);
         profile.setInt(12, this.reporter.getSpeed());
         profile.setInt(13, this.reporter.getAccuracy());
      }

      // A report made without a fix has no position to send.
      if(this.position != null) {
         MessageWriter pair = new MessageWriter(ProtocolSchemas.pairSchema);
         // Coordinates are scaled by ten, so x = 123 is sent as 1230.
         pair.setInt(1, this.position.x * 10);
         pair.setInt(2, this.position.y * 10);
         profile.set(1, pair);
      }

      profile.setInt(8, this.reporter == null?1:0);
      log.set(3, profile);
      search.add(4, log);
      // The cast needs output to be an OutputStream as well as a DataOutput, as a DataOutputStream
      // is.
      output.writeInt(request.size());
      request.writeTo((OutputStream)output);
   }

   /**
    * Reads the serving cell from device system properties: cell id and LAC are parsed as hex, MNC
    * and MCC as decimal, and only the current MNC and MCC go into the result.
    */
   public CellInfo readCellInfo() {
      int cellId = getNetInt("cellid", 16);
      // A cell id of -1 means none could be read; cell reporting is then disabled and an empty
      // cell returned.
      if(cellId != -1) {
         String rat = System.getProperty("com.lge.net.rat");
         int radioType = -1;
         if(rat != null) {
            // A radio type of GSM gives 3, any other reported type gives 5, and a missing property
            // leaves -1.
            radioType = "GSM".equals(rat)?3:5;
         }

         int lac = getNetInt("lac", 16);
         int homeMnc = getNetInt("hmnc", 10);
         int currentMnc = getNetInt("cmnc", 10);
         int homeMcc = getNetInt("hmcc", 10);
         int currentMcc = getNetInt("cmcc", 10);
         return CellInfo.create(null, radioType, cellId, lac, -1, currentMnc, currentMcc, -1, -1, -1);
      } else {
         CellInfo.disable();
         return CellInfo.getEmpty();
      }
   }

   public HttpRequest(HttpConnection connection, boolean post) throws IOException {
      this.connection = connection;
      connection.setRequestMethod(post?"POST":"GET");
   }

   /**
    * Applies only on a China build outside manual mode: 2 becomes 1 and any other mode, 0
    * included, becomes 2.
    */
   public void toggleConnectionMode() {
      if(LocationReporter.isChinaBuild() && !this.manualMode) {
         this.connectionMode = this.connectionMode == 2?1:2;
      }

   }

   /**
    * The first call while started reads the NetWorks marker and then sets stopped, so later calls
    * return the cached value without touching the store; store must have been set by the
    * one-argument constructor.
    */
   public boolean isStoredEnabled() {
      if(!this.stopped) {
         boolean stored = this.store.read("NetWorks") != null;
         this.stopped = true;
         this.enabled = stored;
      }

      return this.enabled;
   }

   /**
    * Always switches to manual mode, which also stops toggleConnectionMode(). Returns false when
    * the marker exists and force is false; otherwise writes a one-byte marker and returns true.
    */
   public synchronized boolean enable(boolean force) {
      this.manualMode = true;
      if(this.isStoredEnabled() && !force) {
         return false;
      } else {
         this.enabled = true;
         this.store.save("NetWorks", new byte[]{0});
         return true;
      }
   }

   public final int getExpiry() {
      // Example: enabled with a timestamp 13 minutes old gives 780000 ms, over 720000, so expiry
      // is reset and 99999 comes back.
      if(this.enabled && System.currentTimeMillis() - this.timestamp > 720000L) {
         this.resetExpiry();
      }

      return this.enabled?this.expiry:99999;
   }

   public final boolean isFresh() {
      return this.getExpiry() < 99999;
   }

   public final synchronized void restart() {
      // Acts only when stopped; the new thread runs run(), and save(), under the same monitor,
      // ends the cycle.
      if(this.stopped) {
         this.stopped = false;
         this.forced = true;
         (new Thread(this)).start();
      }

   }

   /** True while started and enabled, so a fix can come. */
   public boolean isReady() {
      return !this.stopped && this.enabled;
   }

   /** Whether pausing may stop this provider, its last fix being saved. */
   public boolean isCached() {
      return false;
   }

   /** Name of the provider kind, as LocationReporter reports it. */
   public String getEncoding() {
      return "none";
   }

   public void notifyListener(int status) {
      synchronized(this.reporter) {
         this.reporter.notifyProviderChange(status, this);
      }
   }

   public static Renderer2 wrap(Renderer2 base) {
      // Only for the Japanese language is base wrapped; the wrapper converts text on every measure
      // and draw call.
      return "ja".equals(LocationReporter.getLanguage())?new HttpRequest(base):base;
   }

   /**
    * A SecurityException is reported to the reporter as status 3; any other exception ends the
    * thread.
    */
   public void run() {
      try {
         this.doRequest();
      } catch (SecurityException e) {
         this.notifyListener(3);
      }

   }

   // 99999 marks a missing value
   public final void resetExpiry() {
      this.expiry = 99999;
   }

   private String getStorageKey() {
      // The runtime class name is part of the key, so each subclass keeps its own saved location.
      return "LastLocation_" + this.getClass().getName();
   }

   private static int getNetInt(String name, int radix) {
      return IoUtil.getIntProperty("com.lge.net." + name, radix);
   }

   public int stringWidth(String text) {
      return this.renderer.stringWidth(TextConverter.convert(text));
   }

   /**
    * offset plus length must lie within text, since the substring is taken before conversion.
    */
   public int substringWidth(String text, int offset, int length) {
      return this.renderer.stringWidth(TextConverter.convert(text.substring(offset, offset + length)));
   }

   /**
    * A single character is measured as a one-character string through stringWidth.
    */
   public int charWidth(char ch) {
      String text = String.valueOf(ch);
      return this.renderer.stringWidth(TextConverter.convert(text));
   }

   public void drawString(PaintContext g, String text, int x, int y) {
      this.renderer.drawString(g, TextConverter.convert(text), x, y);
   }

   public void setSize(int size) {
      this.renderer.setSize(size);
   }

   public String getHeaderKey(int index) throws IOException {
      return this.connection.getHeaderFieldKey(index);
   }

   public String getHeaderValue(int index) throws IOException {
      return this.connection.getHeaderField(index);
   }

   /**
    * Renderer wrapper built only by wrap(); its connection and location fields stay unset.
    */
   private HttpRequest(Renderer2 renderer) {
      this.renderer = renderer;
   }

   public HttpRequest(boolean persistent) {
      // isStoredEnabled() and enable() need this store.
      this.store = LocationReporter.getInstance().getStore();
   }

   public HttpRequest(boolean persistent, boolean shared) {
   }

   public HttpRequest() {
      this(false);
      this.lock = new Object();
      this.connectionMode = 1;
   }

   public void doRequest() {
   }

   public static void fetchLocation(LocationReporter reporter) {
      // Sends type 3 with the reporter's current location; fetchLocationWithFlag() sends type 4
      // and passes its flag.
      dispatch(3, reporter, null, 0, reporter.getLocation(), 0, false);
   }

   public static void fetchLocationWithFlag(LocationReporter reporter, boolean flag) {
      dispatch(4, reporter, null, 0, reporter.getLocation(), 0, flag);
   }

   public static void reportLocation(GeoPoint point, int value) {
      // Types 7 and 2 carry no reporter; type 2 also carries text and number.
      dispatch(7, null, null, 0, point, value, false);
   }

   public static void report(String text, int number, GeoPoint point, int value) {
      dispatch(2, null, text, number, point, value, false);
   }

   /**
    * Runs the VectorPath on the calling thread, since run() is called directly rather than through
    * a new Thread.
    */
   private static void dispatch(int type, LocationReporter reporter, String text, int number, GeoPoint point, int value, boolean flag) {
      (new VectorPath(reporter, point, value, type, text, number, flag)).run();
   }

   public void drawSubstring(PaintContext g, String text, int offset, int length, int x, int y) {
      // Goes through drawString(), so the text is converted once.
      this.drawString(g, text.substring(offset, offset + length), x, y);
   }

   /**
    * Reads an int length and then that many bytes as the reply. A status of 0 whose body has field
    * 3 stores a new platform key for later writeTo() calls; case 0 falls into default, so every
    * reply that parses returns true.
    */
   public boolean readFrom(DataInput input) throws IOException {
      MessageWriter response = new MessageWriter(SchemaTables.secondarySchema);
      int length = input.readInt();
      response.readFrom((InputStream)input, length);
      switch(response.getInt(1)) {
      case 0:
         if(response.has(2)) {
            MessageWriter body = response.getMessage(2);
            if(body.has(3)) {
               PlatformKeyStore.setPlatformKey(body.getString(3));
            }
         }
      default:
         return true;
      }
   }

   public HttpRequest(GeoPoint position, int connectionMode, int requestType, CellInfo usercells, ReportRecord reportRecord, LocationReporter reporter, String label, int expiry, boolean stopped, VectorPath owner) {
      this(position, connectionMode, requestType, usercells, reportRecord, reporter, label, expiry, stopped);
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isValid() {
      return this.enabled;
   }

   public boolean isSelected() {
      return false;
   }

   public boolean isVisible2() {
      return true;
   }

   public boolean isManualMode() {
      return this.manualMode;
   }

   public boolean isStopped() {
      return this.stopped;
   }

   public int getIndex() {
      return 41;
   }
}
