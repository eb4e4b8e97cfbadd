package unnamed;

public class ScoreElement implements ByteCursor, ResultListener, TextSink {
    private LocationHistoryView owner;
    private TimeoutGuard timer;

    public String text;
    private boolean pendingFlag;

    /**
     * Set while an insert is pending; cleared when the timer reports back.
     */
    public boolean active;

    /** Index of the current child. */
    public int index;

    /** State information stored for this element. */
    public byte state;

    public static int noIndex = -1;
    private static ScoreElement instance;

    /**
     * Constructs an element with empty text and the index set to noIndex.
     */
    public ScoreElement() {
        text = "";
        index = noIndex;
    }

    private ScoreElement(boolean created) {
        // Only this constructor creates a child list; the others leave children null until attach,
        // and size, hasPlaceholder and startInsert need one.
        children = new ChildList(CharStrings.getInstance().listCapacity);
        children.readPlaces();
    }

    public ScoreElement(LocationHistoryView p, boolean entry) {
        owner = p;
        index = noIndex;
    }

    public ScoreElement(LocationHistoryView parent) {
        owner = parent;
        index = noIndex;
    }

    public void onResult(TimeoutGuard client) {
        active = false;

        client.cancel();
    }

    /**
     * Sets the index. A non-negative index turns a state of 0 into 1; a
     * negative one resets the state to 0.
     */
    public void setOffset(int n) {
        this.index = n;
        
        // A state already above 0 is kept, so 3 stays 3.
        if (n >= 0) {
            if (this.state == 0) {
                this.state = 1;
            }  
        }
        else {
            this.state = 0;
        }
    }

    /**
     * Updates and returns the status text: one text while active, another
     * once right after that, else null.
     */
    public String readText() {
        // Example: while active the text is string 119; the first call after that yields 105, and
        // later calls yield null, which getText reports as "".
        if (!active) {
            String retVal = null;

            if (pendingFlag) {
                retVal = LocationReporter
                        .getLocalizedString(105);
            }
            
            text = retVal;
            pendingFlag = false;
        }
        else {
            text = LocationReporter.getLocalizedString(119);
            pendingFlag = true;
        }
        return text;
    }

    /**
     * Gets the type stored in this object.
     */
    public final String tagName() {
        // Classes not listed get "".
        return (this instanceof Codec ? "p" : (this instanceof Directions ? "dd"
                : (this instanceof TimedEntry ? "dt"
                        : (this instanceof RouteSummary ? "dw" : ""))));
    }

    /**
     * Appends the given element to the children and arms a 2000 ms timer.
     */
    public boolean startInsert(ScoreElement o) {
        // active is set and the timer armed even when the append fails; onResult clears active.
        this.active = true;
        timer = new TimeoutGuard(this);
        timer.start(2000);

        // A Codec gets mode 6 before it joins the children.
        if (o instanceof Codec) {
            ((Codec) o).mode = 6;
        }

        // Append given object to the end of the children.
        final boolean appended = this.children.add(o, this.children.count());
        // index moves to the appended child only if the add succeeded.
        if (appended) {
            this.index = this.children.count() - 1;
        }

        return appended;
    }

    public boolean hasPlaceholder() {
        for (int i = 0; i < this.children.count(); i++) {
            if (this.children.get(i) instanceof Codec) {
                return true;
            }
        }
        return false;
    }

    public ByteCursor nextSibling() {
        // With no current child there is no cursor; a Route child is reset to offset 0 and
        // returned, and any other child makes this element the cursor.
        if (index != -1) {
            final Object from = childAt(this.index, true);
            if (from instanceof Route) {
                Route mr = (Route) from;
                mr.setOffset(0);
                return mr;
            }
            return this;
        }
        return null;
    }

    /**
     * Not supported.
     */
    public void writeText(String i) {
        throw new IllegalStateException();
    }

    /**
     * Returns the current child if it is a Codec, else null.
     */
    public PositionSource getBuffer() {
        return getBufferAt(index);
    }

    public ScoreElement getSelected() {
        return childAt(index, false);
    }

    public final void insertChild(ScoreElement object) {
        // The insert happens only while a Codec child exists, and goes at the current index.
        if (hasPlaceholder()) {
            this.children.add(object, this.index);
        }
    }

    public final void attach(int target, ChildList parent) {
        this.index = target;
        this.children = parent;
    }

    public final void detach() {
        this.index = noIndex;
        this.children = null;
    }

    public void writeLabel(final String type) {
        owner.eventBus.showMessage(
                LocationReporter
                        .getLocalizedString(228),
                2);

        String name = type;

        owner.findEntryByName(name);
        LocationHistoryView.reloadEntries(owner);
    }

    public void playPrevious() {
        owner.eventBus.showMessage(
                LocationReporter
                        .getLocalizedString(176),
                2);
    }

    public void writeCode(int type) {
        owner.eventBus.showMessage(
                LocationReporter
                        .getLocalizedString(152),
                0);
    }

    public ChildList children;
    
    public String getLabel() {
        if (!hasPlaceholder()) {
            return LocationReporter.getLocalizedString(420);
        }
        return LocationReporter.getLocalizedString(84);
    }

    /**
     * Returns the child at the given index if it is a Codec, else null.
     */
    public PositionSource getBufferAt(int location) {
        if (location >= 0) {
            final Object from = childAt(location, false);
            if (from instanceof Codec) {
                return (Codec) from;
            }
        }
        return null;
    }

    public ScoreElement childAt(int order, boolean normalize) {
        if (this.children instanceof ChildList) {
            return (normalize ? this.children.get(order)
                    : this.children.getDirect(order));
        }
        return this.children.get(order);
    }

    /**
     * Returns the stored text, or an empty string if there is none.
     */
    public String getName() {
        if (text != null) {
            return text;
        }
        return "";
    }

    /**
     * Returns the state byte held in this element.
     */
    public byte readByte() {
        return state;
    }
    
    public int getOffset() {
        return index;
    }

    /**
     * Gets the number of children.
     */
    public int size() {
        return this.children.count();
    }

    /**
     * Returns the given value unchanged.
     */
    public int readBits(int type) {
        return type;
    }

    /**
     * Gets the shared instance, creating it on first use.
     */
    public static ScoreElement sharedInstance() {
        // The instance is created on first call and then reused, with a child list of
        // listCapacity.
        if (instance == null) {
            instance = new ScoreElement(false);
        }
        return instance;
    }

    public void flush() {
        throw new IllegalStateException();
    }

    public void writeByte(byte s) {
        this.state = s;
    }

    /**
     * Sets the stored text.
     */
    public void setText(String i) {
        this.text = i;
    }

    public void setName(String i) {
        setText(i);
    }
}
