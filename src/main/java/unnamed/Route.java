/*
 * Holds one directions result: the chosen origin and destination with any alternate choices, a
 * list of trips (the steps array) with the current one picked by currentStep, and the stops,
 * waypoints and step details that came with it. load reads a length-prefixed container, picks a
 * subclass from the body's field 2, and fills the route through parseFrom and parseBody; writeTo2
 * writes the same container layout back, so a saved route reloads through load. parseBody has two
 * modes: a route that is not busy (kind other than 1) is rebuilt from scratch, while a busy one
 * only refreshes its first trip. Most accessors delegate to getStep(), the trip at currentStep, so
 * they need a parsed trip list. encodeStep builds the outgoing request from the endpoints,
 * getMaxSteps, kind and the step details.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains the state of a directions result.
 */
public abstract class Route extends ScoreElement implements Storable, TileSource,
    ByteCursor {

  /**
   * Guards idCounter so that routes built on different threads get distinct uniqueId values.
   */
  private static final Object idLock = new Object();
  private static final String stopFormat =
      LocationReporter.getLocalizedString(521);
  private static final String stopTimeFormat =
      LocationReporter.getLocalizedString(354);
  private static final String startFormat =
      LocationReporter.getLocalizedString(266);
  private static final String endFormat =
      LocationReporter.getLocalizedString(371);
  /**
   * Set once in the constructor from idCounter; getAbsoluteStep adds currentStep to it.
   */
  private final int uniqueId;
  /**
   * Pre-incremented under idLock, so the first route built gets id 2.
   */
  private static int idCounter = 1;
  private int sequence;
  /**
   * Stays -1 until parseBody reads the first value of field 2; isPrimaryState tests for 0 and
   * isAlternateState for 1.
   */
  private int state2 = -1;
  /**
   * Taken at construction; readFrom logs the milliseconds elapsed since then.
   */
  private long startTime;
  /**
   * parseBody sets these from the status and the endpoint messages; needsOrigin and
   * needsDestination read them only when status is 3.
   */
  private boolean hasPrevious;
  private boolean hasNext;
  /**
   * Copied by saveEndpoints and put back by restoreEndpoints.
   */
  private Waypoint savedOrigin;
  private Waypoint savedDestination;
  /**
   * True only when every kept trip has a non-blank instruction; getDisplayText appends the
   * instruction only then.
   */
  private boolean hasText;
  public int legCount;
  public int flags;
  public int travelMode;
  /**
   * Parallel to stepDetails: stepIndices[i] is field 1 of stepDetails[i], both read from field 14.
   */
  public int[] stepIndices;
  public MessageWriter[] stepDetails;
  public boolean dirty;
  /**
   * A value of 1 marks the route busy (see markLoaded), which makes parseBody refresh only the
   * first trip.
   */
  public int kind;
  /**
   * Stays -1 until parsed; 1, 3, 4, 5 and 6 count as warnings, and parseBody sets 4 when there are
   * no trips or the list was cut short.
   */
  public int status = -1;
  public IconCache featureCache;
  public boolean changed;
  public Date timestamp;
  /** Kind of the chosen time: 0 leave at, 1 arrive by, 2 last trip. */
  public int timestampKind;
  private String savedName;
  public Waypoint origin;
  public Waypoint[] originChoices;
  public Waypoint destination;
  public Waypoint[] destinationChoices;
  public MessageWriter originInfo;
  public MessageWriter departureInfo;
  public int offset;
  public String summary;
  public Step[] steps;
  public LocationReporter[] stops = new LocationReporter[0];
  public MessageWriter[] waypoints = new MessageWriter[0];
  public int stepCount;
  public int currentStep;
  public int selectedStep;
  /**
   * setOffset keeps this at 0 when no step is selected and at least 1 when one is; writeTo2 leaves
   * out the selected step when it is 3.
   */
  public byte zoomLevel;

  public abstract int getMaxSteps();
  public abstract int getStartStep();

  public static String getStartFormat() { return startFormat; }
  public static String getEndFormat() { return endFormat; }

  /**
   * Gets the turn code for the point at the given index; the last point
   * gets the end code.
   */
  public String getTurnCode(int index, IconCache cache) {
    // With a current trip of three points, indices 0 and 1 get 't' and index 2 gets 'e'.
    return (index == size() - 1) ? CharStrings.fromChar('e') :
        CharStrings.fromChar('t');
  }

  public final boolean readFrom(DataInput input) {
    // Parses the message with no saved endpoint details, so parseBody merges the endpoints it
    // reads with the current ones.
    MessageWriter message = MessageWriter.readMessage(
        Schema.waypointFeedbackDescriptor, input);
    boolean result = parseBody(message, (MessageWriter[]) null);
    long elapsed = System.currentTimeMillis() - startTime;
    // Busy is checked after parsing, so the log tag reflects the state parseBody ended in.
    if (isBusy()) {
      Logger.log((short) 22, "T", elapsed + "");
    } else {
      Logger.log((short) 22, "r", elapsed + "");
    }
    return result;
  }

  /**
   * Gets the step range of this route defined by point indices.
   * @param startPointIndex the index of the first point to include
   * @param endPointIndex the index of the last point to include
   * @return an array of points covering the indicated step range
   */
  public final GeoPoint[] getStepRange(int startPointIndex, int endPointIndex) {
    Step step = getStep();
    if (step != null) {
      // A negative index on either end returns the whole point array of the current trip; getTiles
      // relies on this by passing -1 twice.
      if ((startPointIndex < 0) || (endPointIndex < 0)) {
        return step.points;
      }
      // The positions from findIndex are used as inclusive bounds into step.points, so positions 2
      // and 4 give a three-point array.
      int startStep = step.findIndex(startPointIndex);
      int endStep = step.findIndex(endPointIndex);
      GeoPoint[] points = new GeoPoint[endStep - startStep + 1];
      for (int i = startStep; i <= endStep; ++i) {
        points[i - startStep] = step.points[i];
      }
      return points;
    }
    // Null only when no trips have been parsed.
    return null;
  }

  /**
   * Converts a point to a protocol buffer representation.
   * @param linePoint a point on the line
   * @param charCount the number of characters to use in the encoding
   * @return the encoded representation
   */
  public static MessageWriter buildStepMessage(GeoPoint linePoint, int charCount) {
    // Any count other than 1 gives a path message with the encoded point in field 13 and 4 in
    // field 1; getCharCount maps a message with field 13 back to 4.
    if (charCount != 1) {
      MessageWriter request = new MessageWriter(Schema.pathDescriptor);
      request.set(13, Step.encodePoint(linePoint));
      request.setInt(1, 4);
      return request;
    }
    return Step.decodePoint(linePoint);
  }

  public final int readBits(int bits) { return bits; }

  /**
   * Moves to another trip and selects its first instruction; zoomLevel is left as it is.
   */
  public final void resetToStep(int index) {
    this.currentStep = index;
    this.selectedStep = 0;
  }

  public static int setSequence(Route route, int sequence) {
    route.sequence = sequence;
    return sequence;
  }

  public static int setSelected(Route route, int selectedStep) {
    route.selectedStep = selectedStep;
    return selectedStep;
  }

  public final MessageWriter getWaypoint(int index) { return waypoints[index]; }

  public final GeoPoint[] getTiles() {
    return getStepRange(-1, -1);
  }

  public final DateEntryScreen makeQuery() {
    return new DateEntryScreen(origin, destination, originInfo);
  }

  /**
   * For a source that is itself a route this copies its origin, destination and originInfo.
   */
  public Route(TileSource source, IconCache featureCache) {
    this(source.getBaseLayer(), source.getActiveLayer(), source.getRenderer(),
         featureCache);
  }

  public Route(Waypoint origin, Waypoint destination, MessageWriter originInfo,
      IconCache featureCache) {
    this(featureCache);
    this.origin = origin;
    this.destination = destination;
    this.originInfo = originInfo;
    // Trips stay null until a parse fills them, and flags stays -1 until parseFrom reads field 5.
    this.steps = null;
    this.flags = -1;
    this.startTime = System.currentTimeMillis();
  }

  /**
   * Adds the encoded route point to the request.
   */
  public static void addPoint(MessageWriter request, Waypoint routePoint) {
    // Repeated field 2: encodeStep calls this for the origin first and the destination second, so
    // the order carries meaning.
    request.add(2, Step.encodePoint(routePoint));
  }

  public final int getAbsoluteStep() { return uniqueId + currentStep; }
  public final int getIndex() { return 28; }
  /**
   * Counts the stops, not the trips.
   */
  public final int getStepTotal() { return stops.length; }

  public static int getSequence(Route route) {
    return route.sequence;
  }

  public final int getOffset() { return selectedStep; }
  public final byte readByte() { return zoomLevel; }

  public static Waypoint getDestination(Route route) {
    return route.destination;
  }

  public final Waypoint getActiveLayer() { return destination; }
  public final Waypoint getBaseLayer() { return origin; }

  /**
   * These delegate to the current trip; getStep returns null when no trips were parsed, so calling
   * them then throws a NullPointerException.
   */
  public final GeoPoint[] getSteps() { return getStep().stepPoints; }
  public final MessageWriter getStepDetail() { return getStep().detail; }
  public final int getStepDistance() { return getStep().distance; }
  public final int getDuration() { return getStep().durationSeconds; }
  public final boolean isComplete() { return getStep().complete; }
  public final boolean hasNextStep() { return getStep().timed; }

  public final boolean isVisible2() { return true; }
  public final boolean isSelected() { return false; }

  /**
   * A status left at -1 by an unparsed route counts as no warning.
   */
  public final boolean hasWarning() {
    switch (status) {
    case 1:
    case 3:
    case 4:
    case 5:
    case 6:
      return true;
    default:
      return false;
    }
  }

  public static boolean isNotLocalized() {
    return !LocationReporter.isLocalized();
  }

  public static int getCharCount(MessageWriter message) {
    return !message.has(13) ? 1 : 4;
  }

  /**
   * Each four bytes of field 9 add one point to a base of one: 12 bytes give 4, and a missing
   * field gives 1.
   */
  public static int getPointCount(MessageWriter message) {
    byte[] bytes = message.getBytes(9);
    if (bytes != null) {
      return bytes.length / 4 + 1;
    }
    return 1;
  }

  private static boolean readEndpointFlag(MessageWriter message) {
    // Field 6 of 0 or 1 lets parseBody take the endpoint from the message; 2 means the message
    // only offers alternates.
    int type = message.getInt(6);
    return (type == 0) || (type == 1);
  }

  /**
   * An out-of-range index yields null instead of an exception.
   */
  public final LocationReporter getStop(int index) {
    if ((index >= 0) && (index < stops.length)) {
      return stops[index];
    }
    return null;
  }

  public final ZoomLevel findTile(Renderer renderer) {
    // The view spans the current trip's bounding box at that trip's zoom; null when currentStep
    // lies outside the array.
    if ((currentStep >= 0) && (currentStep < steps.length)) {
      Step step = steps[currentStep];
      return renderer.createView(new GeoPoint[] {step.boundsMin, step.boundsMax},
          Step.getZoom(step));
    }
    return null;
  }

  /**
   * An entry can itself be null when that trip was dropped as invalid during parsing.
   */
  public final Step getStep() {
    if (steps != null) {
      return steps[currentStep];
    }
    return null;
  }

  public final boolean hasText() { return hasText; }

  /** A departure or arrival time can be chosen: the transit mode is offered. */
  public static boolean isTimeSupported() { return Step.isEnabled(); }

  /**
   * A failed answer to a request for earlier or later trips keeps the older route: its warning
   * text goes to that route.
   */
  public final void mergeWith(Route route) {
    // A blank summary leaves the other route's text untouched.
    if (!StringUtil.isBlank(summary)) {
      route.summary = summary;
    }
  }

  /** A route is a favourite once it has a saved name. */
  public boolean hasPlaceholder() { return !StringUtil.isBlank(savedName); }

  /** The name the route is saved under, or null. */
  public final String getPlaceholderText() { return savedName; }

  public final void setPlaceholderText(String name) { this.savedName = name; }

  public final MessageWriter getRenderer() { return originInfo; }

  /** Number of polyline points from index top on. */
  public final int getTileCount(int top) {
    GeoPoint[] points = getTiles();
    // Never negative: with 10 points, top 4 gives 6 and top 12 gives 0.
    return points == null ? 0 : Math.max(0, points.length - top);
  }

  /** The row of instruction index of the current trip, or null outside the trip. */
  public final PositionSource getBufferAt(int index) {
    Step step = getStep();
    // Any index outside the current trip's instructions yields null.
    if ((step != null) && (index >= 0) && (index < step.size())) {
      return step.getInstruction(index);
    }
    return null;
  }

  public final PositionSource getBuffer() { return getBufferAt(selectedStep); }

  /** The polyline from instruction from to instruction to. */
  public final GeoPoint[] getWaypoints(int from, int to) {
    // Instruction indices are turned into polyline indices before cutting the range.
    return getStepRange(getAdvisory(from), getAdvisory(to));
  }

  /** Number of points of the current trip's polyline. */
  public final int getHeight() {
    GeoPoint[] points = getTiles();
    return points == null ? 0 : points.length;
  }

  public final boolean needsDestination() {
    // Status 3 plus a destination that was neither read nor offered as alternates.
    return (status == 3) && !hasNext;
  }

  public final boolean needsOrigin() {
    return (status == 3) && !hasPrevious;
  }

  public final boolean isAlternateState() { return state2 == 1; }

  public final boolean isBusy() { return kind == 1; }

  public final boolean hasWaypoints() { return waypoints.length > 0; }

  public final boolean hasAlternates() {
    return (originChoices != null) || (destinationChoices != null);
  }

  public final boolean isPrimaryState() { return state2 == 0; }

  public final boolean isEnabled() { return !isBusy(); }

  public final int getStepCount() {
    Step step = getStep();
    if (step != null) {
      return step.getChildCount();
    }
    return 0;
  }

  public final int size() {
    Step step = getStep();
    if (step != null) {
      return step.size();
    }
    return 0;
  }

  public final boolean isMarked(int index) { return getStep().isMarked(index); }

  /** Polyline index of instruction index, where the map animation along the route stops. */
  public final int getAdvisory(int index) { return getStep().getPointIndex(index); }

  public final long getPointId(int index) { return getStep().getPointId(index); }

  public final void highlight(int index) { getStep().highlight(index); }

  public final void clearHighlight(int index) { getStep().clearHighlight(index); }

  public final VectorPath getInstruction(int index) {
    return getStep().getInstruction(index);
  }

  public final Step getStepByIndex(int index) {
    return getStep().getChild(index);
  }

  public final VectorPath getSelectedInstruction() {
    return getInstruction(selectedStep);
  }

  public final void restoreEndpoints() {
    this.origin = savedOrigin;
    this.destination = savedDestination;
  }

  public final void saveEndpoints() {
    this.savedOrigin = origin;
    this.savedDestination = destination;
  }

  public final void markLoaded() {
    this.kind = 1;
    this.dirty = true;
  }

  public final void markRefreshing() { this.changed = true; }

  /** Forgets the step selection: no step is selected. */
  public final void resetSelection() { setOffset(-1); }

  public final void markIdle() { this.changed = false; }

  public final void removeLayer(Waypoint p) { this.destination = p; }

  public final void addLayer(Waypoint p) { this.origin = p; }

  public final void writeByte(byte b) { this.zoomLevel = b; }

  /**
   * A selection raises zoomLevel 0 to 1 but keeps any higher level; clearing it drops the level to
   * 0. With zoom 2, setOffset(5) keeps 2 and setOffset(-1) gives 0.
   */
  public final void setOffset(int offset) {
    this.selectedStep = offset;
    if (offset >= 0) {
      if (zoomLevel == 0) {
        zoomLevel = 1;
      }
    } else {
      zoomLevel = 0;
    }
  }

  public final boolean hasLegDistances() {
    // Stops at the first child trip with a distance of zero or more; a negative distance counts as
    // absent.
    for (int i = 0; i < getStepCount(); ++i) {
      if (getStepByIndex(i).getDistance() >= 0) {
        return true;
      }
    }
    return false;
  }

  public final boolean hasAnyDetail() {
    // Scans every trip, not only the current one, skipping dropped entries.
    for (int i = 0; i < steps.length; ++i) {
      if ((steps[i] != null) && (steps[i].detail != null)) {
        return true;
      }
    }
    return false;
  }

  public final boolean hasCustomEndpoint() {
    boolean customStart = (origin != null) && origin.isFromPlacemark();
    boolean customEnd = (destination != null) && destination.isFromPlacemark();
    return customStart || customEnd;
  }

  /**
   * Indicates whether an endpoint carries a panorama id or the current step
   * has details.
   */
  public final boolean needsRefresh() {
    return (((origin != null) && !StringUtil.isBlank(origin.streetViewPanoramaId)) ||
        ((destination != null) &&
            !StringUtil.isBlank(destination.streetViewPanoramaId)))
        || getStep().hasDetails();
  }

  public static Waypoint mergeEndpoint(Waypoint endpoint, Waypoint proto) {
    // A missing endpoint, or one that came from a typed query, is replaced by the server's
    // endpoint outright.
    if ((endpoint == null) || endpoint.isFromQuery()) {
      return proto;
    }
    // Sources 3 and 4 keep their own name; any other takes the server name, or the server query
    // when that name is blank.
    String name = ((endpoint.source == 4) || (endpoint.source == 3)) ? endpoint.name :
                        (StringUtil.isBlank(proto.name)
                        ? proto.query
                        : proto.name);
    return Waypoint.withPlaceDetails(endpoint, name, proto.streetViewPanoramaId);
  }

  public static MessageWriter wrapSteps(MessageWriter directions,
      byte[] stepDetails) {

    // The step details go in field 9 only when present.
    MessageWriter steps = new MessageWriter(null);
    steps.set(8, directions);
    if (stepDetails != null) {
      steps.set(9, stepDetails);
    }
    return steps;
  }

  private static MessageWriter buildAltList(Waypoint waypoint,
                                            Waypoint[] alternates) {
    MessageWriter field1 = new MessageWriter(Schema.waypointFeedbackDescriptor)
        .createMessage(5);
    // Field 6 tells readers whether alternates follow: 1 with a list, 0 without.
    field1.setInt(6, ((alternates != null) ? 1 : 0));
    // The chosen waypoint always comes first in field 7, then each alternate not equal to it;
    // chosen A with alternates A, B and C gives A, B, C.
    field1.add(7, Step.encodePoint(waypoint));
    if (alternates != null) {
      for (int i = 0; i < alternates.length; ++i) {
        Waypoint endpoint = alternates[i];
        if (!endpoint.equals(waypoint)) {
          field1.add(7, Step.encodePoint(endpoint));
        }
      }
    }
    return field1;
  }

  public static Waypoint[] readAlternates(MessageWriter message) {
    int type = message.getInt(6);
    int size = message.count(7);
    // Only types 1 and 2 carry a choice, and a single candidate returns null, so hasAlternates
    // stays false for it.
    if ((type == 2) || (type == 1)) {
      Waypoint[] endpoints = new Waypoint[size];
      for (int i = 0; i < size; ++i) {
        endpoints[i] = Waypoint.fromProtoWithPlace(message.getMessageAt(7, i),
                                                   message);
      }
      if (endpoints.length > 1) {
        return endpoints;
      }
    }
    return null;
  }

  public Route(IconCache featureCache) {
    // Empty arrays let encodeStep and writeTo2 loop over the details before any parse.
    stepIndices = new int[0];
    stepDetails = new MessageWriter[0];
    this.featureCache = featureCache;
    synchronized (idLock) {
      uniqueId = ++idCounter;
    }
    this.startTime = System.currentTimeMillis();
  }

  /**
   * Constructs a new route of the correct type from the protocol buffer
   * represented by <i>input</i> and returns it.
   */
  public static Route load(DataInput input, IconCache featureCache)
      throws IOException {
    MessageWriter container = new MessageWriter(
        Schema.highlightDescriptor);
    // The int length prefix matches the one writeTo2 writes; the cast needs the input to also be
    // an InputStream.
    int length = input.readInt();
    container.readFrom((InputStream) input, length);
    MessageWriter body = container.getMessage(2);
    Route r = null;
    // Field 2 of the body picks the subclass: 1 gives TimedEntry, 2 RouteSummary, and 0 or any
    // other value Directions.
    switch (body.getInt(2)) {
    case 1:
      r = new TimedEntry(featureCache);
      break;
    case 2:
      r = new RouteSummary(featureCache);
      break;
    default:
    case 0:
      r = new Directions(featureCache);
      break;
    }
    // A false result from parsing becomes an IOException for the caller.
    if (!r.parseFrom(container)) {
      throw new IOException("Malformed directions stream.");
    }
    return r;
  }

  /**
   * Gets the text to display in the info display for the current step.
   */
  public final String getDisplayText() {
    StringBuffer displayText = new StringBuffer();
    String stopName = TimeUtil.formatDate(getStepDetail());
    String startTimeText = TimeUtil.formatDate(getStep().arrival);
    // The stop detail is used only when both the stop name and the arrival text are non-blank.
    String detail = (!StringUtil.isBlank(stopName) &&
        !StringUtil.isBlank(startTimeText))
            ? StringUtil.format(stopFormat, stopName, startTimeText)
            : "";
    // Timed trips show the duration, wrapped with the stop detail when there is one.
    if (hasNextStep()) {
      String duration = TimeUtil.formatDuration(getDuration());
      if (!StringUtil.isBlank(detail)) {
        displayText.append(StringUtil.format(stopTimeFormat, detail, duration));
      } else {
        displayText.append(duration);
      }
    }
    // The distance is shown only when no duration text was produced and the distance is positive.
    if ((displayText.length() == 0) && (getStepDistance() > 0)) {
      displayText.append(Distance.format(getStepDistance(), travelMode));
    }
    if (hasText) {
      // A space separates the instruction from any text before it.
      if (displayText.length() > 0) {
        displayText.append(" ");
      }
      displayText.append(getStep().instruction);
    }
    return displayText.toString();
  }

  /**
   * Writes this route to a protocol buffer.
   * @return the protocol buffer representation
   */
  public final MessageWriter toMessage() {
    MessageWriter root = new MessageWriter(Schema.layerDescriptor);
    // The cache version goes in field 2 and each cached key in repeated field 3.
    if (featureCache != null) {
      root.setInt(2, featureCache.version);
      long[] names = featureCache.getKeys();
      for (int i = 0; i < names.length; ++i) {
        root.add(3, names[i]);
      }
    }
    MessageWriter proto = new MessageWriter(null);
    // Field 1 holds a nested message whose only content is a 0 in field 16.
    proto.add(16, 0);
    root.set(1, proto);
    return root;
  }

  public final boolean parseFrom(MessageWriter message) {
    // Field 3 holds saved endpoint details; parseBody uses details[0] for the origin and
    // details[1] for the destination, the order writeTo2 stores them in.
    MessageWriter[] details = new MessageWriter[message.count(3)];
    for (int i = 0; i < details.length; ++i) {
      details[i] = message.getMessageAt(3, i);
    }
    if (message.has(1)) {
      setPlaceholderText(message.getString(1));
    }
    flags = (int) MessageWriter.readLong(message, 5);
    boolean result = parseBody(message.getMessage(2), details);
    if (departureInfo != null) {
      // Field 1 of the departure info holds seconds, so 1000 seconds become a Date of 1,000,000
      // milliseconds.
      timestamp = new Date(departureInfo.getLong(1) * 1000);
    }
    if (result) {
      // The saved trip index from field 4 replaces the start step only when parsing succeeded.
      resetToStep((int) MessageWriter.readLong(message, 4));
    }
    return result;
  }

  /**
   * Gathers every field-12 id found in fragments (field 10) of features (field 9) of groups (field
   * 8); each id is both key and value, so duplicates collapse.
   */
  private static Hashtable readIdSet(MessageWriter message) {
    Hashtable table = new Hashtable();
    int detailCount = message.count(8);
    for (int i = 0; i < detailCount; ++i) {
      MessageWriter step = message.getMessageAt(8, i);
      int featureCount = step.count(9);
      for (int j = 0; j < featureCount; ++j) {
        MessageWriter feature = step.getMessageAt(9, j);
        int fragmentCount = feature.count(10);
        for (int k = 0; k < fragmentCount; ++k) {
          MessageWriter fragment = feature.getMessageAt(10, k);
          if (fragment.has(12)) {
            Long id = new Long(fragment.getLong(12));
            table.put(id, id);
          }
        }
      }
    }
    return table;
  }

  public final boolean parseBody(MessageWriter message, MessageWriter[] details) {
    boolean process = false;
    if (!isBusy()) {
      process = true;
      // A full parse drops the previous trips before reading new ones.
      this.steps = null;
      stepCount = 0;
      travelMode = message.getInt(13);
      // A message with no field-2 values is a failed answer and falls through to status 4.
      if (message.count(2) > 0) {
        state2 = message.getIntAt(2, 0);
        currentStep = getStartStep();
        status = message.getInt(1);
        // Status 3 starts both endpoint flags as false; any other status starts them as true until
        // the endpoint messages say otherwise.
        hasPrevious = status != 3;
        hasNext = status != 3;
        if (message.has(3)) {
          departureInfo = message.getMessage(3);
          offset = MessageWriter.readInt(message, 4);
        }
        summary = message.getString(11);
        // Endpoints are read only when there are exactly two field-5 messages, origin first.
        if (message.count(5) == 2) {
          MessageWriter originProto = message.getMessageAt(5, 0);
          MessageWriter originFeature = originProto.getMessageAt(7, 0);
          hasPrevious = readEndpointFlag(originProto);
          if (hasPrevious) {
            // Saved details, as parseFrom supplies them, rebuild the origin; without them the
            // server's origin is merged into the current one.
            if ((details == null) || (details.length < 1)) {
              origin = mergeEndpoint(origin,
                  Waypoint.fromProtoWithPlace(originFeature, originProto));
            } else {
              origin = Waypoint.fromProto(details[0], originFeature);
            }
          }
          originChoices = readAlternates(originProto);
          // An endpoint that is only offered as alternates still counts as present.
          hasPrevious |= originProto.getInt(6) == 2;
          MessageWriter destProto = message.getMessageAt(5, 1);
          MessageWriter destFeature = destProto.getMessageAt(7, 0);
          hasNext = readEndpointFlag(destProto);
          if (hasNext) {
            if ((details == null) || (details.length < 2)) {
              destination = mergeEndpoint(destination,
                  Waypoint.fromProtoWithPlace(destFeature, destProto));
            } else {
              destination = Waypoint.fromProto(details[1], destFeature);
            }
          }
          destinationChoices = readAlternates(destProto);
          hasNext |= destProto.getInt(6) == 2;
          stepCount = message.count(8);
          // More trips than getMaxSteps allows keeps the first ones and sets status 4; a limit of
          // 3 with 5 trips keeps trips 0 to 2.
          if (stepCount > getMaxSteps()) {
            stepCount = getMaxSteps();
            status = 4;
          }
          steps = new Step[stepCount];
          hasText = true;
          int parsed = 0;
          try {
            for (; parsed < stepCount; ++parsed) {
              MessageWriter info = message.getMessageAt(8, parsed);
              steps[parsed] = new Step(this, info.getMessage(9));
              // Invalid trips become null entries so later trips keep their index.
              if (!steps[parsed].valid) {
                steps[parsed] = null;
              }
              if ((steps[parsed] != null)
                  && StringUtil.isBlank(steps[parsed].instruction)) {
                hasText = false;
              }
            }
          } catch (OutOfMemoryError error) {
            // Keep only the steps parsed before memory ran out.
            stepCount = parsed;
            // Clears the entry at the failed index; failing at trip 3 of 5 keeps trips 0 to 2 and
            // leaves the array at its full length.
            steps[stepCount] = null;
            if (stepCount == 0) {
              status = 4;
            }
          }
          int stopCount = message.count(12);
          stops = new LocationReporter[stopCount];
          for (int i = 0; i < stopCount; ++i) {
            MessageWriter stopMessage = message.getMessageAt(12, i);
            // Each stop takes the strings of fields 1, 2 and 3.
            stops[i] = new LocationReporter(this,
                stopMessage.getString(1), stopMessage.getString(2),
                stopMessage.getString(3));
          }
          int waypointCount = message.count(16);
          waypoints = new MessageWriter[waypointCount];
          for (int i = 0; i < waypointCount; ++i) {
            waypoints[i] = message.getMessageAt(16, i);
          }
          if (featureCache != null) {
            MessageWriter extras = message.getMessage(10);
            if (extras != null) {
              // Field 17 of the extras sets the cache version.
              int radius = extras.getInt(17);
              featureCache.setVersion(radius);
            }
            // Icons below are stored only when the table returned here is null or lacks their id.
            Hashtable ids = featureCache.retainKeys(readIdSet(message));
            if (extras != null) {
              int featureCount = extras.count(1);
              for (int i = 0; i < featureCount; ++i) {
                MessageWriter feature = extras.getMessageAt(1, i);
                if (feature != null) {
                  long id = feature.getLong(2);
                  if ((ids == null) ||
                      !ids.containsKey(new Long(id))) {
                    featureCache.putIcon(feature.getBytes(3), id);
                  }
                }
              }
            }
          }
          int detailCount = message.count(14);
          // Both arrays are replaced together so their indices stay aligned.
          stepIndices = new int[detailCount];
          stepDetails = new MessageWriter[detailCount];
          for (int i = 0; i < detailCount; ++i) {
            MessageWriter detail = message.getMessageAt(14, i);
            stepIndices[i] = detail.getInt(1);
            stepDetails[i] = detail;
          }
          changed = true;
        }
      } else {
        status = 4;
      }
    }
    // Busy route: only the first trip is refreshed, creating an empty one first when there is
    // none.
    if (!process) {
      boolean reset = false;
      // Clears the flag markLoaded set.
      dirty = false;
      if ((steps == null) || (steps.length == 0)) {
        steps = new Step[1];
        steps[0] = new Step(this, false);
        reset = true;
      }
      // The first group updates the trip only when field 1 is 0 and at least one group exists;
      // otherwise the trip is reset.
      if ((message.getInt(1) == 0) && (message.count(8) > 0)) {
        MessageWriter group = message.getMessageAt(8, 0);
        Step.load(this.steps[0], group.getMessage(9), reset);
      } else {
        Step.reset(this.steps[0], 0);
      }
      changed = true;
      // This path always reports success.
      process = true;
    }
    return process;
  }

  /**
   * Writes the layout load reads: the body in field 2, endpoint details in field 3, the name in
   * field 1 and the trip index in field 4, behind an int length prefix; origin and destination
   * must be non-null.
   */
  public final void writeTo2(DataOutput output) throws IOException {
    MessageWriter response = new MessageWriter(
        Schema.highlightDescriptor);
    MessageWriter request = new MessageWriter(
        Schema.waypointFeedbackDescriptor);
    request.setInt(1, status);
    request.setInt(2, state2);
    if (timestamp != null) {
      request.set(3, TimeUtil.toTimestamp(timestamp));
    }
    request.setInt(4, timestampKind);
    request.setInt(13, travelMode);
    request.add(5, buildAltList(origin, originChoices));
    request.add(5, buildAltList(destination, destinationChoices));
    // Writes stepCount groups, which can be fewer than received when the list was cut short.
    for (int i = 0; i < stepCount; ++i) {
      MessageWriter group = request.createMessage(8);
      MessageWriter info = new MessageWriter(Schema.offsetPolylineDescriptor);
      // A step dropped as invalid is written empty, so it reads back as dropped and the indices
      // after it keep their place.
      if (steps[i] != null) {
        steps[i].writeTo(info);
      }
      group.add(9, info);
      request.add(8, group);
    }
    for (int i = 0; i < stops.length; ++i) {
      request.add(12, stops[i].readAll());
    }
    for (int i = 0; i < waypoints.length; ++i) {
      request.add(16, waypoints[i]);
    }
    if (featureCache != null) {
      // Only icons referenced by the request just built are written, and empty icon data is
      // skipped.
      Hashtable ids = readIdSet(request);
      MessageWriter extras = new MessageWriter(
          Schema.iconDescriptor);
      extras.setInt(17, featureCache.version);
      Enumeration names = ids.keys();
      while (names.hasMoreElements()) {
        long name = ((Long) names.nextElement()).longValue();
        byte[] info = featureCache.getIconData(name);
        if ((info != null) && (info.length != 0)) {
          MessageWriter feature = extras.createMessage(1);
          feature.setInt(2, name);
          feature.set(3, info);
          extras.add(1, feature);
        }
      }
      request.set(10, extras);
    }
    for (int i = 0; i < stepDetails.length; ++i) {
      request.add(14, stepDetails[i]);
    }
    response.set(2, request);
    response.add(3, origin.toProtoBuffer());
    response.add(3, destination.toProtoBuffer());
    if (!StringUtil.isBlank(getPlaceholderText())) {
      response.set(1, getPlaceholderText());
    }
    if (zoomLevel != 3) {
      response.setInt(5, selectedStep);
    }
    // parseFrom reads this field back through resetToStep.
    response.setInt(4, currentStep);
    // The size prefix lets load read exactly this many bytes.
    output.writeInt(response.size());
    response.writeTo((OutputStream) output);
  }

  public final MessageWriter encodeStep(int step) {
    MessageWriter request = new MessageWriter(
        Schema.tripDescriptor);
    // The trip number goes in field 1 and the origin and destination follow in field 2, in that
    // order.
    request.add(1, step);
    addPoint(request, origin);
    addPoint(request, destination);
    request.setInt(5, getMaxSteps());
    request.setInt(7, kind);
    if (originInfo != null) {
      request.set(9, originInfo);
    }
    // All step details are sent again in field 10.
    request.add(11, true);
    for (int i = 0; i < stepDetails.length; ++i) {
      request.add(10, stepDetails[i]);
    }
    return request;
  }

}
