/*
 * Builds list widgets into ScrollStack groups and drives a map screen from a ByteCursor, whose
 * mode byte selects what is shown: 0 nothing selected, 1 navigation started, 2 stopped, 3 resumed.
 * The navigation methods write that byte and call refreshRoute, which either reinstalls a cached
 * layer and group or records new ones through savePending; refreshView rebuilds routeLayer first.
 * Input arrives through handleNavKey, handleKey and handleTouch, and painting through
 * paintOverlays and paintAll. The class also runs a message queue: enqueue wakes listener only
 * when the queue was empty, and run drains it into eventBus. As a Storable, onSignedIn submits a
 * sharing-state request, and readFrom decodes the reply while the static active flag is still set.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Vector;

public class ScreenController implements UpdateListener, Storable, LifecycleListener, Runnable {
	/**
	 * hasRoute passes these colours to routeLayer.setOutlineColors when the current item is a
	 * pinned Codec.
	 */
	public static final int palette[] = new int[] {
		-14006936,
		-4860423,
		12973567,
		-1571
	};
	/**
	 * Read in the main constructor from the "NextKey" and "PrevKey" settings, with defaults 54 and
	 * 52; handleKey posts them as KeyEvents when the on-screen buttons fire.
	 */
	public int nextKey;
	public int prevKey;
	public Renderer2 plainStyle;
	public Renderer2 boldStyle;
	public Renderer2 grayStyle;
    public Callback callback;
	/**
	 * The main constructor creates these buttons only when LocationReporter.hasLeftKey() is true,
	 * and centerButton only when hasRightKey() is also true; otherwise they stay null, so every
	 * use must sit behind the same checks.
	 */
	public KeyButton nextButton;
	public KeyButton prevButton;
	public KeyButton centerButton;
	public KeyButton menuButton;
	public CharStrings metrics;
    public MainController eventBus;
    public LocationReporter settings;
    public Renderer projector;
	public ScreenPoint screenPoint;
    public ScrollPane routeLayer;
    public OutlinedPanel currentLayer;
    public ScrollStack currentGroup;
    /**
     * Set to false by startNavigation and stopNavigation.
     */
    public boolean closed;
    /**
     * Layer and group cached for mode 3; savedIndex and savedRoute* hold the mode-2 layer together
     * with the cursor offset it was built for. clearSelection, onUpdate and setCursor drop them.
     */
    public OutlinedPanel savedLayer;
    public ScrollStack savedGroup;
    public int savedIndex;
    public OutlinedPanel savedRouteLayer;
    public ScrollStack savedRouteGroup;
    public ByteCursor cursor;

    /**
     * Guarded by its own monitor in enqueue, scheduleTimer and run; the lifecycle callbacks walk
     * the entries that addListener put here.
     */
    private Vector queue;
    /**
     * Set only by the PaintContext constructor; requestData reads its handler and task.
     */
    private PaintContext state;
    private CommandTable listener;
    /**
     * Static, so every instance shares it. onSignedIn sets it, while onResume, stopAll and a
     * non-zero reply type clear it; readFrom decodes a reply only while it is set.
     */
    private static volatile boolean active;
    /**
     * Set while this instance's sharing-state request is out, from onSignedIn until its reply.
     */
    private volatile boolean pending;
    /**
     * run compares event names with ==, which matches here because Java string literals are
     * interned; a name built at runtime with equal text would not match any branch.
     */
    private static final Object[] timerMessage = {"timer"};
    private MapController context;
	/**
	 * Cached form of the stored TERMS_ACCEPTED_SETTING; null means the store has not been read
	 * yet.
	 */
	private static Boolean termsAccepted;
    /**
     * Time in milliseconds of the last updateAnimation step; 0 means no earlier step, so the next
     * call only records the time.
     */
    private long lastUpdateTime;

	public ScreenController() {
	}

	/**
	 * Only state is set here; queue stays null.
	 */
	public ScreenController(PaintContext state) {
		this.state = state;
	}

	public ScreenController(CommandTable listener, MapController context) {
		queue = new Vector();
		this.listener = listener;
		this.context = context;
	}

	public ScreenController(MainController eventBus, CommandTable listener) {
		queue = new Vector();
		this.eventBus = eventBus;
		this.listener = listener;
	}

	public static void stop(ScreenController parent)
	{
		parent.stopAll();
	}

	public static SplitBar createSplitBar(ScrollStack group)
	{
		SplitBar bar = new SplitBar(0, 0, SelectionPage.getPanelWidth(group), true, -1184275, 2);
		bar.pressed = true;
		group.add(bar);
        return bar;
	}

	public static SelectableItem createPoint(Widget layer, ScrollStack group)
	{
		SelectableItem item = new SelectableItem(0, 0, SelectionPage.getPanelWidth(group), layer);
		item.pressed = true;
		group.add(item);

		return item;
	}

	public final TextBlock2 createLabel(String label, ScrollStack group)
	{
		TextBlock2 block = new TextBlock2(4, 0, SelectionPage.getPanelWidth(group), LinkItem.of(plainStyle), 0, plainStyle, label, false, metrics.labelStyle);
		block.pressed = true;
		group.add(block);

		return block;
	}

	public final TextBlock2 createLabel(String label, ScrollStack group, int style)
	{
		TextBlock2 block = createLabel(label, group);
		block.setStyle(style);
		return block;
	}

	public final SelectableItem createTextBox(String text, ScrollStack group)
	{
		TextBlock item = new TextBlock(0, 0, SelectionPage.getPanelWidth(group) - 12, plainStyle, text);
		item.color = -16621882;
		return createPoint(item, group);
	}

	public final TextBlock createTextBlock(Renderer2 style, String text, ScrollStack group)
	{
		return createTextBlockIn(style, text, group, SelectionPage.getPanelWidth(group));
	}

	public final TextBlock createPlainTextBlock(String text, ScrollStack group)
	{
		return createTextBlock(plainStyle, text, group);
	}

	public static TextBlock createTextBlockIn(Renderer2 style, String text, ComponentGroup box, int width)
	{
		if (StringUtil.isEmpty(text)) return null;

		TextBlock block = new TextBlock(0, 0, width, style, text);
		block.pressed = true;
		block.color = style.getSize();
		box.add(block);

		return block;
	}

	public final LinkItem createLink(String url, String label, ScrollStack group)
	{
		if ((url != null) && url.length() != 0)
		{
			LinkItem link = new LinkItem(4, 0, SelectionPage.getPanelWidth(group), plainStyle, url, label, 4);
			link.pressed = true;
			group.add(link);
			return link;
		}
		else return null;
	}

	public boolean setLayer(OutlinedPanel layer, ScrollStack box)
	{
		if (layer == null || box == null) return false;
		else
		{
			currentLayer = layer;
			currentGroup = box;
			onLayerChanged();

			return true;
		}
	}

    /**
     * Builds the soft-key buttons. metrics must be assigned before them, because leftX, rightX,
     * centerX and bottomY all read it.
     */
    public ScreenController(MainController eventBus,
                            Renderer projector,
                            LocationReporter settings,
                            Callback callback)
    {
        screenPoint = new ScreenPoint();
		this.eventBus = eventBus;
		this.projector = projector;
        this.settings = settings;
        metrics = CharStrings.getInstance();
        this.callback = callback;
		// Key codes come from the shared LocationReporter instance, not from the settings
		// argument.
		LocationReporter midlet = LocationReporter.getInstance();
        nextKey = midlet.getIntSetting("NextKey", 54);
        prevKey = midlet.getIntSetting("PrevKey", 52);
        plainStyle = StyleFactory.getPlainStyle(true);
        boldStyle = StyleFactory.getBoldStyle(true);
        grayStyle = StyleFactory.getGrayStyle(true);
		if (LocationReporter.hasLeftKey()) {
			prevButton = new KeyButton(leftX(), centerX(), '\ued35', '\ued36');
			nextButton = new KeyButton(rightX(), centerX(), '\ued33', '\ued34');
			centerButton = LocationReporter.hasRightKey() ? new KeyButton(bottomY(), centerX(), '\ued37', '\ued38') : null;
			menuButton = new KeyButton(0, 0, 0, 0, LocationReporter.getLocalizedString(439));
		}
		else menuButton = centerButton = nextButton = prevButton = null;
    }

	/**
	 * As a request it asks the friends service for the sharing state, as LocationHandler does:
	 * type 52 with an empty payload.
	 */
	public int getIndex() {
		return 52;
	}

    public void writeTo(DataOutput out)
    {
    }

    /**
     * pending is cleared before anything else, so isBusy turns false even when the reply is
     * ignored. Decoding runs only while active is set. Field 1 is the message type and the nested
     * field 2 holds the service, both defaulting to -1. Type 0 carries the sharing flag to
     * listener; any other type reports the service to AuthManager and clears active.
     */
    public boolean readFrom(DataInput in)
    {
		pending = false;
		if (active) {
			MessageWriter decoded = MessageWriter.readMessage(Schema.tileRequestDescriptor, in);
			int msgType = MessageWriter.readInt(decoded, 1, -1);
			int service = MessageWriter.readInt(decoded.getField(2), 1, -1);
			switch(msgType) {
				case 0:
				{
					// Field 3 → field 1 → bool field 2 holds the flag. A missing field, or a type
					// mismatch raised as IllegalArgumentException or ClassCastException, leaves
					// auth false.
					MessageWriter authField = decoded.getField(3).getField(1);
					boolean auth;
					try {
						auth = ((authField != null) &&
                            authField.has(2) &&
                            authField.getBool(2));
					}
					catch (IllegalArgumentException e) {
						auth = false;
					}
					catch (ClassCastException e) {
						auth = false;
					}
					listener.handle(new PaintContext(context, listener, this, auth));
					break;
				}
				default:
					AuthManager.reportResult(service, listener);
					active = false;
					return true;
			}
		}
        return true;
    }

    public void onPaint(PaintContext context)
    {
    }

    /**
     * storeTermsAccepted(false) writes to the store only when the cached value differs, so
     * repeated suspends cost one write.
     */
    public void onSuspend()
    {
		storeTermsAccepted(false);
        for (int i = 0, count = queue.size(); i < count; i++) listenerAt(i).onSuspend();
    }

    public synchronized void onResume()
    {
		// Clearing active makes readFrom ignore any reply still outstanding from onSignedIn.
		storeTermsAccepted(false);
        active = false;
        for (int i = 0, count = queue.size(); i < count; i++) listenerAt(i).onResume();
    }

    /**
     * Keeps each cache only while the cursor is in the mode it belongs to: the route cache only in
     * mode 2, the saved cache only in mode 3.
     */
    public void onUpdate()
    {
        if (cursor != null) {
            if (cursor.readByte() != 2) {
                savedRouteGroup = null;
                savedRouteLayer = null;
            }
            if (cursor.readByte() != 3) {
                savedGroup = null;
                savedLayer = null;
            }
        }
    }

    public void onRelease()
    {
    }

    public synchronized void onHide()
    {
		// Hidden events reach the listeners only while termsAccepted() holds, which also needs a
		// local account.
		if (termsAccepted()) for (int i = 0, count = queue.size(); i < count; i++) listenerAt(i).onHide();
    }

    public synchronized void onShow()
    {
        for (int i = 0, count = queue.size(); i < count; i++) listenerAt(i).onShow();
    }

    public synchronized void onSignedIn()
    {
		// Both flags are set before submitting, so the dispatcher's call to readFrom sees active
		// true and isBusy already reports the request as outstanding.
		active = true;
		pending = true;
		Dispatcher.getInstance().submit(this);
    }

	/**
	 * The friends service is busy while its sharing-state request waits for the reply.
	 */
	public boolean isBusy() {
		return pending;
	}

	/**
	 * Records the terms as accepted, ends the signed-in state and then forwards onSignedIn to each
	 * registered listener.
	 */
	private synchronized void stopAll()
	{
		Logger.log((short)61, "a", "s");
		storeTermsAccepted(true);
		active = false;

		for (int i = 0, count = queue.size(); i < count; i++) listenerAt(i).onSignedIn();
	}

	private LifecycleListener listenerAt(int index)
	{
		return (LifecycleListener) queue.elementAt(index);
	}

	public void addListener(LifecycleListener lifecycleListener)
	{
		queue.addElement(lifecycleListener);
	}

    public void onCursorChanged(ByteCursor values)
    {
    }

    public void onLayerChanged()
    {
    }

    /**
     * clearSelection must run before refreshView so that refreshRoute cannot reinstall a stale
     * cached layer.
     */
    public final void resetAll()
    {
        clearSelection();
        refreshView();
        layoutSoftKeys();
    }

    public void notifyResume()
    {
		AuthManager.notifyResume();
    }

    public static boolean isSignedIn()
    {
		return active;
    }

	public boolean isSignedInNow() {
		return active;
	}

    public void reloadRoute()
    {
        startNavigation();
        refreshView();
    }

    /**
     * Clears the current layer so that refreshRoute either reinstalls a cached one or records new
     * ones for the cursor's mode.
     */
    private void refreshState()
    {
        clearLayers();
        refreshRoute();
    }

    public void resetRoute()
    {
        // With a cursor set, this clears the cached layers and hands null to onCursorChanged; it
        // does not assign the cursor field.
        setCursor((ByteCursor)null);
        clearLayers();
        routeLayer = null;
        lastUpdateTime = 0L;
    }

    public void stopNavigation()
    {
        // Mode 2; cursor must be non-null.
        cursor.writeByte((byte)2);
        refreshState();
        closed = false;
    }

	public boolean stopAndRefresh() {
		stopNavigation();
        refreshView();
		return true;
	}

    public void startNavigation()
    {
        // Mode 1; refreshRoute then clears the current layers, so no dialog shows.
        cursor.writeByte((byte)1);
        refreshState();
        closed = false;
    }

    public void resumeNavigation()
    {
        // Mode 3; closed is left as it is, unlike start and stop.
        cursor.writeByte((byte)3);
        refreshState();
    }

    public void requestData()
    {
		Dispatcher local = Dispatcher.getInstance();
		// Needs state, which only the PaintContext constructor sets.
		PaintContext waiter = new PaintContext(true, 1, 0, PaintContext.getHandler(state), new PaintContext(PaintContext.getTask(state)));
		local.submit(waiter);
    }

    public void clearLayers()
    {
        currentLayer = null;
        currentGroup = null;
    }

    private void clearSelection()
    {
        savedLayer = null;
        savedGroup = null;
        savedRouteGroup = null;
        savedRouteLayer = null;
    }

    /**
     * Tries prev, next, then center. The first button that returns -2 or 3 consumes the event, and
     * 3 also posts its key code; any other result falls through. Returns false when no button
     * consumed it.
     */
    public boolean handleKey(RenderInfo aEvent)
    {
        if (prevButton != null)
        {
            int res = prevButton.dispatchInput(aEvent);
            if ((res == -2) || (res == 3)) {
                if (res == 3) {
                    eventBus.post(new KeyEvent(prevKey, prevKey, 0, false));
                }
                return true;
            }
        }
        if (nextButton != null)
        {
            int res = nextButton.dispatchInput(aEvent);
            if ((res == -2) || (res == 3)) {
                if (res == 3) {
                    eventBus.post(new KeyEvent(nextKey, nextKey, 0, false));
                }
                return true;
            }
        }
		if (centerButton != null)
		{
			int res = centerButton.dispatchInput(aEvent);
			if ((res == -2) || (res == 3)) {
				if (res == 3) {
					eventBus.post(new KeyEvent(35, 35, 13, false));
				}
				return true;
			}
        }
        return false;
    }

    /**
     * handleTouch ends with this call, so a subclass that overrides it receives touches no branch
     * claimed.
     */
    public boolean acceptKey(KeyEvent aEvent)
    {
        return false;
    }

    public final void handleCommand(byte command)
    {
        // Bytes other than 1, 2 and 3 are ignored.
        switch (command)
        {
            case 1: // navigation start
                startNavigation();
                break;

            case 3: // navigation resume
                resumeNavigation();
                break;

            case 2: // navigation stop
                stopNavigation();
                break;
        }

    }

    public boolean canHandleKeys()
    {
        return false;
    }

    /**
     * refreshRoute drops the cached layers whenever this returns true.
     */
    public boolean isDirty()
    {
        return false;
    }

    public boolean isScrollable()
    {
        return false;
    }

	public boolean isEnabled() {
		return true;
	}

	public boolean isSelected() {
		return true;
	}

	/**
	 * handleDataRequest queues a layer only when this is true.
	 */
	public boolean isVisible2() {
		return true;
	}

	/**
	 * openLink does nothing when this is null.
	 */
	public String getLinkUrl() {
		return null;
	}

	public String getDetailText() {
		return null;
	}

	/** Drawn before the layer's markers; a layer that draws nothing there keeps this. */
	public void paintBackground(PaintContext context) {
	}

	/** Whether the map moves freely rather than following the selected item. */
	public boolean isNavigable() {
		return true;
	}

	/**
	 * hasRoute stores the result as routeLayer on each call.
	 */
	public ScrollPane createScrollPane() {
		return null;
	}

	public final SplitBar getSplitBar() {
		return createSplitBar(currentGroup);
	}

	public int getDefaultKey() {
		return 52;
	}

	/**
	 * Top y of the soft-key row: screen height minus bottom margin minus one key height. For
	 * example, 320 − 4 − 30 = 286; the constructor and layoutSoftKeys pass it as the y argument.
	 */
	private int centerX() {
		return metrics.height - metrics.bottomMargin - metrics.getKeyHeight();
	}

    /**
     * x offset that centres routeLayer: (screen width − layer width) / 2, for example (240 − 100)
     * / 2 = 70. routeLayer must be non-null.
     */
    private int centerY()
    {
        return (metrics.getScreenWidth() - routeLayer.width) / 2;
    }

	private int leftX() {
		return rightX() - metrics.getKeyWidth();
	}

	private int rightX() {
		return bottomY() - metrics.getKeyWidth();
	}

	/**
	 * The buttons sit right to left from here: with width 240, key width 40 and both keys present,
	 * bottomY = 160, rightX = 120 and leftX = 80.
	 */
	private int bottomY() {
		int y = metrics.width;
		if (LocationReporter.hasLeftKey()) y -= metrics.getKeyWidth();
		if (LocationReporter.hasRightKey()) y -= metrics.getKeyWidth();
		return y;
	}

	/**
	 * Index of the focused widget within currentGroup, or -1 when no layer is installed or nothing
	 * has focus.
	 */
	public final int currentIndex()
    {
		if (currentLayer != null && currentLayer.getFocusable() != null) {
			Widget w = currentLayer.getFocusable();
			return CharStrings.indexOf(currentGroup, w);
		}
		return -1;
	}

	/**
	 * A TextBlock, an unknown widget type or no focus gives "". LinkItem supplies its title and
	 * Spaced its caption.
	 */
	public final String currentTitle()
	{
		String text = "";
        if (currentLayer != null)
        {
            Widget w = currentLayer.getFocusable();
			if (w != null && !(w instanceof TextBlock)) {
				if (w instanceof LinkItem) {
					text = ((LinkItem)w).title;
				}
				else if (w instanceof Spaced) {
					text = ((Spaced)w).getCaption();
				}
			}
		}
		return text;
	}

	/**
	 * The value is written as a 4-byte big-endian int of 0 or 1, the layout termsAccepted() reads
	 * back, and flushed at once. A store write happens only on the first call or when the value
	 * changes.
	 */
	private static void storeTermsAccepted(boolean accepted) {
		if ((termsAccepted == null) || (termsAccepted.booleanValue() != accepted)) {
			termsAccepted = new Boolean(accepted);
			LocationReporter.getInstance().getStore().save("TERMS_ACCEPTED_SETTING", new byte[] {0, 0, 0, (byte) (accepted ? 1 : 0)});
			LocationReporter.getInstance().getStore().flush();
		}
	}

	public final void setCursor(ByteCursor cursor) {
		if (cursor != this.cursor) clearSelection();
		onCursorChanged(cursor);
	}

	public static boolean termsAccepted() {
		// The store is read once; after that the cached Boolean is used. A missing record or a
		// wrong length counts as not accepted.
		if (termsAccepted == null) {
			byte[] val = LocationReporter.getInstance().getStore().read("TERMS_ACCEPTED_SETTING");
			// stored as a big-endian int, 1 meaning accepted
			termsAccepted = new Boolean((val != null) && (val.length == 4) &&
				(((val[0] & 0xff) << 24 | (val[1] & 0xff) << 16 | (val[2] & 0xff) << 8 | val[3] & 0xff) == 1));
		}
		return termsAccepted.booleanValue() && AuthManager.hasLocalAccount();
	}

	public static boolean isTelephonyEnabled() {
		return !LocationReporter.hasLeftKey();
	}

	public boolean hasNavigator() {
		return cursor != null;
	}

	public final boolean isNotInDialog() {
		return !isInDialog();
	}

	/**
	 * Packs the arguments into an Object[] so run can read the event name at index 0 and the
	 * payload at index 1.
	 */
	public void enqueue(Object obj1, Object obj2) {
		enqueue(new Object[] { obj1, obj2 });
	}

	public void enqueue(Object key) {
		enqueue(new Object[] { key });
	}

	/**
	 * raise is decided under the lock, so only the call that finds the queue empty hands this to
	 * listener. For example, two quick enqueues wake listener once, and run then drains both.
	 * Because run returns once the queue is empty, the next enqueue wakes it again.
	 */
	public void enqueue(Object[] input) {
		boolean raise;
		Vector vector = queue;
		synchronized (vector) {
			raise = queue.isEmpty();
			queue.addElement(input);
		}
		if (raise) listener.handle(this);
	}

	/**
	 * Reads the cell properties in radix 10. A cell id of -1 is taken as no cell, which disables
	 * CellInfo and returns its empty instance.
	 */
	public CellInfo currentCell() {
		int cellId = IoUtil.getIntProperty("CELLID", 10);
		if (cellId != -1) {
			int lac = IoUtil.getIntProperty("LAC", 10);
			int mcc = IoUtil.getIntProperty("MCC", 10);
			int mnc = IoUtil.getIntProperty("MNC", 10);
			return CellInfo.create(null, -1, cellId, lac, -1, mnc, mcc, -1, -1, -1);
		}
		else {
			CellInfo.disable();
			return CellInfo.getEmpty();
		}
	}

	/**
	 * handleTouch compares this against the size and scale settings.
	 */
	public Token getLeftSoftKey() {
		if (!LocationReporter.hasLeftKey() && isInDialog()) return SettingsRegistry.sizeSetting;
		else return null;
	}

	public Token getRightSoftKey() {
		if (isInDialog()) return SettingsRegistry.volumeSetting;
		else return null;
	}

	/**
	 * Mode 0 means no item is selected, so the method returns null even when the cursor holds
	 * data.
	 */
	public final PositionSource currentItem() {
		if ((cursor != null) && (cursor.readByte() != 0)) {
			return cursor.getBuffer();
		}
		else return null;
	}

	public final boolean isTrackingState() {
		return ((cursor != null) &&
						((cursor.readByte() == 1) ||
						 (cursor.readByte() == 2)));
	}

	/**
	 * True in modes 2 and 3, and only once refreshRoute has installed a layer and group.
	 */
	public final boolean isInDialog() {
		return ((cursor != null) &&
						(currentGroup != null) &&
						(currentLayer != null) &&
						((cursor.readByte() == 2) ||
						 (cursor.readByte() == 3)));
	}

	/**
	 * Every prefix needs a cursor; without one the method returns false. "goto:" parses param2 as
	 * the index, and a non-numeric value throws NumberFormatException. "tel:" only logs the offset
	 * and item id, then returns false so the caller still handles the link.
	 */
	public final boolean handleUrl(String url, String param2) {
		if (cursor != null) {
			if (url.startsWith("goto:")) {
				int index = Integer.parseInt(param2);
				setPosition(index);
				return true;
			}
			else if (url.startsWith("tel:")) {
				long uid = -1;
				PositionSource pos = cursor.getBuffer();
				if (pos instanceof Codec) {
					uid = ((Codec)pos).getId();
				}
				Logger.log((short)1, "" + cursor.getOffset(), (uid != -1) ? ("" + uid) : "");
			}
			else if (url.startsWith("favorite:")) {
				// The place shown joins the saved places.
				PositionSource pos = cursor.getBuffer();
				if (pos instanceof Codec) {
					ScoreElement.sharedInstance().startInsert((Codec)pos);
				}
				return true;
			}
		}
		return false;
	}

	public void onDestroy() {
		onRelease();
	}

	/**
	 * Needs a non-null cursor. For Route cursors delta is half the icon height, which shifts each
	 * hit box. The current offset is tested first, so overlapping items keep the selection;
	 * otherwise the first item in view wins. Failing that, a Codec whose provider is type 2
	 * (Shape) or 3 (PolygonRegion) is matched by region at the current zoom. Returns -1 when
	 * nothing matches.
	 */
	public final int getNearestIndex(GeoPoint geoPoint) {
		int delta = 0;
		if (cursor instanceof Route) {
			delta = metrics.getIconHeight((byte)3) / 2;
		}
		int index = cursor.getOffset();
		if ((index < 0) || !isInView(cursor.getBufferAt(index), geoPoint, delta)) {
			for (index = 0; index < cursor.size(); ++index) {
				if (isInView(cursor.getBufferAt(index), geoPoint, delta)) {
					return index;
				}
			}
			for (int i = 0; i < cursor.size(); ++i) {
				PositionSource pos = cursor.getBufferAt(i);
				boolean selectable = false;
				if ((pos != null) && (pos instanceof Codec)) {
					Codec item = (Codec)pos;
					ZoomLevel zoomLevel = projector.getZoom();
					Provider region = item.provider;
					if (region != null) {
						if (region.getType() == 2) {
							selectable = Shape.contains(callback.getCache().resolveShape((Shape)region, zoomLevel), geoPoint, zoomLevel);
						}
						else if (region.getType() == 3) {
							selectable = PolygonRegion.contains(callback.getCache().resolvePolygon((PolygonRegion)region, zoomLevel), geoPoint, zoomLevel);
						}
					}
				}
				if (selectable) {
					return i;
				}
			}
			return -1;
		}
		else {
			return index;
		}
	}

	public void scheduleTimer() {
		// The queue is scanned under its lock so that at most one timer message waits. enqueue is
		// called after the lock is released and takes the lock again.
		boolean active = false;
		Vector vector = queue;
		synchronized (vector) {
			for (int i = 0; i < queue.size(); ++i) {
				Object[] input = (Object[]) queue.elementAt(i);
				if (input[0] == timerMessage[0]) {
					active = true;
					break;
				}
			}
		}
		if (!active) enqueue(timerMessage);
	}

	/**
	 * The head is removed under the lock but handled outside it, so enqueue is not blocked while
	 * eventBus works. A Throwable from one message is logged and the loop goes on; the method
	 * returns once the queue is empty.
	 */
	public void run() {
		Object[] input;
		do {
			Vector vector = queue;
			synchronized (vector) {
				if (!queue.isEmpty()) {
					input = (Object[]) queue.elementAt(0);
					queue.removeElementAt(0);
				}
				else return;
			}
			try {
				String event = (String) input[0];
				if (event == timerMessage[0]) {
					eventBus.onTimer();
				}
				else if (event == "datarequest") {
					eventBus.handleData((Storable) input[1]);
				}
				else if (event == "gpsfix") {
					eventBus.onGpsFix();
				}
				else if (event == "gpserror") {
					eventBus.onGpsError(((Integer) input[1]).intValue());
				}
				else if (event == "loginsuccessful") {
					eventBus.onLogin(true);
				}
				else if (event == "loginfailed") {
					eventBus.onLogin(false);
				}
				else if (event == "photomapcellid") {
					eventBus.onPhotoMapCellId();
				}
				else if (event == "etaRequest") {
					Route locatable = (Route) input[1];
					eventBus.dispatch(locatable, true);
				}
			} catch (Throwable err) {
				Logger.error("UI", err);
			}
		} while (true);
	}

    public final void clearSoftKeys()
    {
        if (cursor != null) {
			// Mode 0: currentItem then returns null, and paintSoftKeys enables prevButton.
			cursor.writeByte((byte)0);
		}
    }

	/**
	 * Guarded like the constructor, so each button released here exists.
	 */
	public final void updateSoftKeys() {
		if (LocationReporter.hasLeftKey()) {
			prevButton.release();
			nextButton.release();
			if (LocationReporter.hasRightKey()) {
				centerButton.release();
			}
		}
	}

	/**
	 * Sets the same positions the constructor gives, from the current metrics.
	 */
	public final void layoutSoftKeys() {
		if (LocationReporter.hasLeftKey()) {
			nextButton.setBounds(rightX(), centerX(), metrics.getKeyWidth(), metrics.getKeyHeight());
			prevButton.setBounds(leftX(), centerX(), metrics.getKeyWidth(), metrics.getKeyHeight());
			if (LocationReporter.hasRightKey()) {
				centerButton.setBounds(bottomY(), centerX(), metrics.getKeyWidth(), metrics.getKeyHeight());
			}
		}
	}

	public void handleDataRequest(Storable aLayer) {
		if (aLayer.isVisible2()) {
			enqueue("datarequest", aLayer);
		}
	}

	/**
	 * In a dialog currentLayer animates; outside one, routeLayer does, and only in mode 1. The
	 * first call after a reset only records the time. Later calls pass the elapsed milliseconds to
	 * onWheel, for example 1040 − 1000 = 40. The result reports whether detachBounds is non-null,
	 * that is, whether the animation continues.
	 */
	public final boolean updateAnimation() {
		Widget widget;
		if (!isInDialog()) {
			if (cursor == null || cursor.readByte() != 1 || routeLayer == null) {
				return false;
			}
			widget = routeLayer;
		}
		else {
			widget = currentLayer;
		}
		if (widget != null) {
			boolean running = false;
			long now = System.currentTimeMillis();
			if (lastUpdateTime != 0L) {
				widget.onWheel((int) (now - lastUpdateTime));
				running = widget.detachBounds() != null;
			}
			lastUpdateTime = now;
			return running;
		}
		return false;
	}

	public final boolean handleTouch(KeyEvent aEvent) {
		// MainController.mode records which branch handled the touch, from 100 on entry to 107 on
		// fallthrough.
		MainController.mode = 100;
		// Outside a dialog in mode 1, a hit on routeLayer (id other than -1) consumes the touch.
		if (!isInDialog()) {
			if (cursor != null && cursor.readByte() == 1) {
				MainController.mode = 106;
				if (routeLayer != null) {
					int id = routeLayer.getItemHeight(aEvent);
					if (id != -1) {
						return true;
					}
				}
			}
		}
		else {
			MainController.mode = 101;
			// In a dialog, -2 means the layer consumed the touch and -3 means a link was chosen;
			// otherwise action 8 rebuilds the route view.
			int state = currentLayer.getItemHeight(aEvent);
			if (state == -2) {
				MainController.mode = 102;
				if ((currentLayer instanceof ItemListBox) && ((aEvent.action == 4) || (aEvent.action == 3))) {
					MainController.mode = 103;
					int pos = ((ItemListBox)currentLayer).selectedIndex;
					Logger.log((short)5, "t" + pos, "" + cursor.getOffset());
				}
				return true;
			}
			else if (state == -3) {
				MainController.mode = 104;
				openLink();
				return true;
			}
			else if (aEvent.action == 8) {
				MainController.mode = 105;
				reloadRoute();
				return true;
			}
		}
		if (LocationReporter.hasLeftKey() && aEvent.action == 6) {
			if (SettingsRegistry.sizeSetting.equals(getLeftSoftKey()) || SettingsRegistry.scaleSetting.equals(getLeftSoftKey())) {
				return acceptKey(new KeyEvent(35, 35, 13, false));
			}
		}
		MainController.mode = 107;
		return acceptKey(aEvent);
	}

	/**
	 * Chooses title and body string ids for each notice; ids 1 and 2 share one pair, and any other
	 * id gets the default pair. The flag passed to showMessage is true in every case.
	 */
	public void showNotice(int noticeId, boolean cancelable) {
		Object[] parameters;
		switch(noticeId) {
			case 0:
				parameters = new Object[] {LocationReporter.getLocalizedString(314), LocationReporter.getLocalizedString(313), new Boolean(true)};
				break;
			case 1:
			case 2:
				parameters = new Object[] {LocationReporter.getLocalizedString(572), LocationReporter.getLocalizedString(564), new Boolean(true)};
				break;
			case 3:
				parameters = new Object[] {LocationReporter.getLocalizedString(318), LocationReporter.getLocalizedString(315), new Boolean(true)};
				break;
			case 4:
				parameters = new Object[] {LocationReporter.getLocalizedString(318), "", new Boolean(true)};
				break;
			case 5:
				parameters = new Object[] {LocationReporter.getLocalizedString(557), LocationReporter.getLocalizedString(556), new Boolean(true)};
				break;
			default:
				parameters = new Object[] {LocationReporter.getLocalizedString(317), LocationReporter.getLocalizedString(316), new Boolean(true)};
				break;
		}
		eventBus.showMessage((String) parameters[0], (String) parameters[1], ((Boolean) parameters[2]).booleanValue());
	}

	public final boolean handleNavKey(RenderInfo aEvent) {
		// In a dialog the layer gets the input first: -3 opens its link and -2 consumes it. With a
		// right key, the menu button then either posts the select key on result 3 or maps the two
		// other modes to KeyEvent 4 and 3. Anything else returns false.
		if ((!isNotInDialog()) && (currentLayer != null)) {
			switch (currentLayer.dispatchInput(aEvent)) {
				case -3:
					openLink();
					return true;
				case -2:
					return true;
			}
			if (LocationReporter.hasRightKey()) {
				int res = menuButton.dispatchInput(aEvent);
				switch (res) {
					case 3:
						eventBus.post(new KeyEvent(35, 35, 13, false));
						return true;
					default:
						if (!aEvent.isModeFive()) {
							if (aEvent.isModeSix()) {
								eventBus.post(KeyEvent.create(3));
								return true;
							}
						}
						else {
							eventBus.post(KeyEvent.create(4));
							return true;
						}
				}
			}
			return false;
		}
		else if (aEvent.isTap() || aEvent.isKindTwo())
		{
			// In mode 1 a tap on routeLayer stops navigation; cursor must be non-null whenever
			// routeLayer is set.
			if ((routeLayer != null) && (cursor.readByte() == 1)) {
				if (aEvent.isTap()) {
					int dx = aEvent.x - centerY();
					int dy = aEvent.y - routeLayer.y;
					if (routeLayer.containsPoint(dx, dy)) {
						return stopAndRefresh();
					}
				}
			}
			GeoPoint pos = projector.getCenter();
			// Converts the tap's offset from screen centre to a map point. For example, a tap at
			// (150, 200) on a 240×320 screen is (30, 40) pixels from the centre.
			GeoPoint point = pos.offsetBy(aEvent.x - metrics.width / 2, aEvent.y - metrics.height / 2, projector.getZoom());
			int index = getNearestIndex(point);
			if (index >= 0) {
				// A tap on a device with a right key also stops navigation on the chosen item,
				// which brings up its dialog through refreshRoute.
				boolean clear = LocationReporter.hasRightKey() && aEvent.isTap();
				return activateItem(index, clear);
			}
		}
		return handleKey(aEvent);
	}

	/**
	 * Has a side effect: whenever an item is selected, routeLayer is replaced with a fresh
	 * createScrollPane result.
	 */
	public boolean hasRoute()
    {
		PositionSource item = currentItem();
		if (item != null) {
			routeLayer = createScrollPane();
			if ((item instanceof Codec) && ((Codec)item).isPinned()) {
				routeLayer.setOutlineColors(palette);
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Moves the cursor and rebuilds the view; clearLayers comes first so refreshRoute does not
	 * keep the old item's layer.
	 */
	public final void setPosition(int index) {
		cursor.setOffset(index);
		clearLayers();
		refreshView();
	}

	/**
	 * Always returns true. With callMenu set the cursor switches to mode 2, so refreshRoute shows
	 * the item's dialog.
	 */
	public boolean activateItem(int index, boolean callMenu) {
		setPosition(index);
		PositionSource pos = cursor.getBuffer();
		eventBus.publishPosition(pos.getPosition(), false);
		if (callMenu) stopNavigation();
		return true;
	}

	public void openLink() {
		String url = getLinkUrl();
		if (url != null) {
			// A link from "/" (a place's reviews) opens in the page browser against gmm://localhost.
			if (url.startsWith("/")) {
				url = "gmm://localhost" + url;
			}
			// eventBus.pendingUrl holds the link for the event bus. In mode 2, any link that is
			// not http, tel or gmm switches to mode 1 and refreshes; "/" links were already turned
			// into gmm ones above, so they leave the mode alone.
			eventBus.pendingUrl = url;
			if (cursor.readByte() == 2 &&
					!url.startsWith("http:") &&
					!url.startsWith("tel:") &&
					!url.startsWith("gmm:")) {
				startNavigation();
				refreshView();
			}
		}
	}

	/**
	 * In mode 2 the cached route layer is reused only when the offset still equals savedIndex and
	 * setLayer accepts it; otherwise a timer is scheduled and the current state is recorded. Mode
	 * 3 reuses savedLayer or calls notifyResume. Modes 0 and 1 just clear the layers.
	 */
	private void refreshRoute() {
		if (cursor != null) {
			if (isDirty()) clearSelection();
			if (cursor.readByte() != 3) {
				if (cursor.readByte() == 2) {
					if (cursor.getOffset() != savedIndex ||
						!setLayer(savedRouteLayer, savedRouteGroup)) {
						scheduleTimer();
						savePending();
					}
				}
				else clearLayers();
			}
			else {
				if (!setLayer(savedLayer, savedGroup)) {
					notifyResume();
					savePending();
				}
			}
		}
	}

	/**
	 * left and top are the point's pixel offset from the item's anchor at the current zoom, with
	 * top shifted by bounds. Pinned Codecs hit inside an icon-sized box that extends left and up
	 * from the anchor, and boxed ones inside a box centred on it.
	 */
	private boolean isInView(PositionSource array, GeoPoint point, int bounds) {
		if (array == null) return false;
		GeoPoint position = array.getPosition();
		if (position == null) return false;

		ZoomLevel zoomLevel = projector.getZoom();
		int left = point.pixelX(zoomLevel) - position.pixelX(zoomLevel);
		int top = point.pixelY(zoomLevel) - position.pixelY(zoomLevel) - bounds;

		if (array instanceof Codec) {
			Codec item = (Codec)array;
			if (item.isPinned()) {
				if ((left >= -metrics.getWidth(array.getSignal())) && (left <= 0)
						&& (top >= -metrics.getIconHeight(array.getSignal())) && (top <= 0)) {
					return true;
				} else {
					return false;
				}
			}
			else if (item.isBoxed()) {
				if ((Math.abs(left) <= widthOf(array) / 2) && (Math.abs(top) <= heightOf(array) / 2)) {
					return true;
				} else {
					return false;
				}
			}
		}

		// Otherwise the hit area is centred horizontally and extends up by heightOf, with a
		// 20-pixel margin when a right key exists. For example, with widths of 0, left 5 and top
		// -10 hit: |5| ≤ 20 and -10 ≥ -20.
		int line = 0;
		if (LocationReporter.hasRightKey()) line = 20;
		if ((Math.abs(left) > widthOf(array) / 2 + line) ||
				(top < -heightOf(array) - line) ||
				(top > 0)) {
			return false;
		}

		return true;
	}

	/**
	 * Hooks for isInView's boxed and general cases; here they give 0.
	 */
	public int widthOf(PositionSource array) {
		return 0;
	}

	public int heightOf(PositionSource array) {
		return 0;
	}

	public ByteCursor getCursor()
    {
		return cursor;
	}

    /**
     * Needs a cursor. Mode 3 caches the current layer and group; mode 2 also records the offset
     * they belong to; other modes keep nothing.
     */
    public void savePending()
    {
        switch (cursor.readByte()) {
            case 3:
				savedGroup = currentGroup;
				savedLayer = currentLayer;
                break;

            case 2:
                savedIndex = cursor.getOffset();
                savedRouteGroup = currentGroup;
                savedRouteLayer = currentLayer;
                break;

            default:
                break;
        }
    }

	/**
	 * Without a current item, everything is dropped, including routeLayer, and the animation clock
	 * is reset, before refreshRoute runs.
	 */
	public void refreshView() {
		if (cursor != null) {
			if (!hasRoute()) {
				clearLayers();
				routeLayer = null;
				lastUpdateTime = 0;
			}
			refreshRoute();
		}
	}

	/**
	 * Draws only while eventBus is active. Soft keys show outside a dialog; in a dialog the menu
	 * label is drawn before currentLayer.
	 */
	public final void paintOverlays(PaintContext layer) {
		if (eventBus.isActive()) {
			if (isTrackingState()) this.paintCurrent(layer);
			if (isNotInDialog()) this.paintSoftKeys(layer);
			if (isInDialog()) {
                paintLabels(layer);
				currentLayer.paint(layer, 0, 0);
			}
		}
	}

	public void paintCurrent(PaintContext context) {
		// The cursor's item must be a Codec. Although isTrackingState also admits mode 2,
		// something is drawn only in mode 1, and the routeLayer marker only for a non-zero kind or
		// a highlighted item.
		Codec item = (Codec)cursor.getBuffer();
		if (item != null) {
			GeoPoint position = item.getLocation();
			if (cursor.readByte() == 1 && position != null) {
				projector.project(position, screenPoint);
				paintItem(context, item, screenPoint.x, screenPoint.y, cursor.getOffset());
				if (item.kind != 0 || item.isHighlighted()) {
					paintMarker(context, item);
				}
			}
		}
	}

	public void paintLabels(PaintContext context) {
		if (LocationReporter.hasRightKey() && ((cursor.readByte() == 3) || (cursor.readByte() == 2))) {
			// Places the menu button directly below currentLayer, at full screen width and one key
			// high.
			menuButton.setPosition(currentLayer.x, currentLayer.y + currentLayer.height);
			menuButton.setSize(metrics.getScreenWidth(), metrics.getKeyHeight());
			menuButton.paint(context, 0, 0);
		}
	}

	public void paintSoftKeys(PaintContext context) {
		if (LocationReporter.hasLeftKey()) {
			// prevButton is enabled past the first item or in mode 0, nextButton before the last;
			// with 5 items at offset 4, next is disabled.
			prevButton.enabled = cursor.getOffset() > 0 || cursor.readByte() == 0;
			nextButton.enabled = cursor.getOffset() < cursor.size() - 1;
			nextButton.paint(context, 0, 0);
			prevButton.paint(context, 0, 0);
			if (LocationReporter.hasRightKey()) {
				centerButton.enabled = true;
				centerButton.paint(context, 0, 0);
			}
		}
	}

	public void paintAll(PaintContext context) {

        // Icon bases are drawn in a first pass so every icon in the second pass lands on top.
        // cursor.readBits supplies the drawing order.
        if (!eventBus.simpleMarkers)
        {
            for (int i = 0; i < cursor.size(); ++i) {
                int index = cursor.readBits(i);
                Codec item = (Codec)cursor.getBufferAt(index);
                if ((item != null) && (!item.hasImage() || item.kind == 12)) {
                    GeoPoint position = item.getLocation();
                    if (position != null) {
                        projector.project(position, screenPoint);
                        metrics.drawIconBase(context, item.kind, screenPoint.x, screenPoint.y);
                    }
                }
            }
        }
        for (int i = 0; i < cursor.size(); ++i) {
            int index = cursor.readBits(i);
            PositionSource item = cursor.getBufferAt(index);
            // Items with signal 0 are skipped; index is passed on as the selected value for
            // drawSlot.
            if ((item != null) && (item.getSignal() != 0)) {
                GeoPoint position = item.getPosition();
                if (position != null) {
                    projector.project(position, screenPoint);
                    paintItem(context, item, screenPoint.x, screenPoint.y, index);
                }
            }
        }
    }

	public final void paintMarker(PaintContext context, PositionSource pos) {
		GeoPoint location;
		// Region providers of type 2 or 3 anchor at the map centre, since they have no single
		// point; a Codec without a provider draws no marker.
		if (pos instanceof Codec) {
			Provider provider = ((Codec)pos).provider;
			if (provider == null) location = null;
			else if (provider.getType() == 2 || provider.getType() == 3) {
				location = projector.getCenter();
			}
			else location = pos.getPosition();
		}
		else location = pos.getPosition();

		if (location != null) {
			projector.project(location, screenPoint);
			// offsetX and offsetY shift the marker, and routeLayer must be non-null.
			routeLayer.setPosition(screenPoint.x + offsetX(pos), screenPoint.y + offsetY(pos));
			int y = centerY();
			routeLayer.paint(context, y, 0);
		}
	}

	public void paintItem(PaintContext context, PositionSource pos, int x, int y, int selected) {
		// The cast requires every item to be a Codec.
		if (((Codec)pos).hasImage()) {
			Codec item = (Codec)pos;
			if (item.hasImage()) {
				ImageBuffer imageItem = item.image;
				// A pinned item draws its slot, then the image at the icon's top-left corner inset
				// by 6 and 2. A centred item draws its image bottom-centred on the point; an image
				// item that is neither draws nothing.
				if (item.isPinned()) {
					metrics.drawSlot(context, item.kind, x, y, 0);
					context.drawImage(imageItem, x - metrics.getWidth(item.kind) + 6, y - metrics.getIconHeight(item.kind) + 2);
				}
				else if (item.isCentered()) {
					context.drawImage(imageItem, x - imageItem.getWidth() / 2, y - imageItem.getHeight());
				}
			}
		}
		else {
			// Items without an image draw only their slot, keyed by signal and highlighted through
			// the selected index.
			metrics.drawSlot(context, pos.getSignal(), x, y, selected);
		}
	}

	/**
	 * Hooks for paintMarker's offset; here both give 0.
	 */
	public int offsetX(PositionSource pos)
    {
		return 0;
	}

	public int offsetY(PositionSource pos)
    {
		return 0;
	}

}
