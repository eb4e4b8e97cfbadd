package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public final class VectorPath implements Storable, RouteData, GlyphRenderer, Runnable, SizeSpec, PositionSource, Renderer2 {
    static {
        // The first character holds the table length, the rest are the packed bytes. An absent
        // table gives no ranges.
        String data = ""
                ;
        char count = data.length() == 0 ? 0 : data.charAt(0);
        byte[] bytes = new byte[count];
        int pos = 1;
        for (int i = 0; i < count; i++) {
            int value = data.charAt(pos++);
            bytes[i] = (byte) (value > 0x7f ? 0x7f - value : value);
        }

        encodedTable = bytes;
    }

    private GlyphRenderer primary, secondary;
    private LocationReporter pathSource;
    public VectorPath sibling, last, next;
    public String name;
    public int version;
    public int mode;
    public int pointCount;
    /** A step row's distance in m and duration in s. */
    public int distance;
    public int duration;
    public int contourCount;
    public int width;
    public int slope;
    public int position;
    public int fixedPosition;
    private TimedEntry context;
    public GeoPoint paint;
    public Step descriptor;
    private ChildList[] entries;
    public SetupScreen listener;
    public volatile boolean dirty;
    public int[] xs;
    public int[] ys;
    public byte[] opcodes;
    public int[] pixels;
    public int[] auxValues;
    private Renderer2 delegate;

    private static final int[] scratchInts = new int[2];
    private static final byte[] encodedTable;
    private static boolean tablesLoaded;
    public static char[] rangeStarts;
    public static byte[] rangeClasses;
    private static int lastCharPair;


    public void addContour(int[] values, int[] aux, int count) {
        addContour(values, aux, count, count);
    }

    public void blendSpan(Bounds region, int alpha, int startX, int endX, int y) {
        int width = endX - startX;

        int si = startX + contourCount;
        boolean filled = region.filled;
        switch (0) {
            case 0: {
                int color = region.left;
                int colorAlpha = color >>> 24 & 0xff;

                // Adjust alpha based on the color's alpha in ARGB format
                if (colorAlpha != 255) {
                    alpha = alpha * colorAlpha >> 8;
                }

                // If we're not fully transparent or opaque, blend the color over the pixels
                if (alpha != 255) {
                    if (alpha != 0) {
                        for (; width > 0; si++) {
                            --width;
                            int existing = pixels[si];
                            if (existing != 0) {
                                // Pixel already has content, perform blending
                                pixels[si] = 0xff000000 |
                                        (existing >> 16 & 0xff) + (((color >> 16 & 0xff) - (existing >> 16 & 0xff)) * alpha + 128 >> 8) << 16 |
                                        (existing >> 8 & 0xff) + (((color >> 8 & 0xff) - (existing >> 8 & 0xff)) * alpha + 128 >> 8) << 8 |
                                        (existing & 0xff) + (((color & 0xff) - (existing & 0xff)) * alpha + 128 >> 8);
                            } else {
                                // Pixel is empty, set it directly with new alpha
                                pixels[si] = (alpha << 24) | (color & 0xffffff);
                            }
                        }
                    }
                    break;
                }
                while (true) {
                    int remaining = width;
                    width--;
                    if (remaining > 0) {
                        pixels[si++] = color;
                    } else {
                        return;
                    }
                }
            }
            case 1: {
                ChildList tmpPos = cursor;
                cursor.y = 0;
                tmpPos.x = 0;

                if (width > 0) {
                    tmpPos.x = ((startX + 0) << 8);
                    tmpPos.y = (y << 8);
                    region.painter.apply(tmpPos);
                    region.fillAt(tmpPos.x, tmpPos.y);
                    int length = ((Object[]) null).length;
                }
                break;
            }
            case 2: {
                ChildList tmpPos = cursor;
                cursor.y = 0;
                tmpPos.x = 0;

                if (width > 0) {
                    tmpPos.x = ((startX + 0) << 8);
                    tmpPos.y = (y << 8);
                    region.painter.apply(tmpPos);
                    region.strokeAt(tmpPos.x, tmpPos.y);
                    int length = ((Object[]) null).length;
                    return;
                }
                break;
            }
            case 3:
            case 4: {
                ChildList tmpPos = cursor;
                cursor.y = 0;
                tmpPos.x = 0;
                ChildList detail = region.detail;

                if (width > 0) {
                    tmpPos.x = ((startX + 0) << 8);
                    tmpPos.y = (y << 8);
                    detail.apply(tmpPos);
                    int transformedX = tmpPos.x;
                    int transformedY = tmpPos.y;
                    int length = ((Object[]) null).length;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    private ChildList cursor;

    public boolean readFrom(DataInput input) {
        MessageWriter view = MessageWriter.readMessage(Schema.contactDescriptor,input);
        version = view.readInt(1);

        switch (version) {
            case 0:
                int count = view.count(2);
                entries = new ChildList[count];
                for (int i = 0; i < count; i++) {
                    MessageWriter child = view.getMessageAt(2, i);
                    int type = child.getMessage(1).readInt(1);

                    String label = MessageWriter.readString(2, 0, child);
                    String extra = MessageWriter.readString(2, 1, child);

                    ChildList entry = new ChildList(type, new String[]{label, extra});

                    entries[i] = entry;
                }

                break;

            default:
                break;
        }

        dirty = true;

        if (listener != null) {
            listener.onDataChanged();
        }

        return true;
    }


    public boolean isStale() {
        if (this.version != 0 && !this.dirty && hasTypeTwoDescriptor())
            return true;

        return false;
    }

    public boolean hasWaypoints() {
        if (this.context != null && getWaypoints() != null && this.context.dirty && (getWaypoints()).length > 0) {
            return true;
        }
        return false;
    }


    public boolean isStateTwo() {
        if (this.mode == 2)
            return true;
        return false;
    }

    public boolean isStateOne() {
        if (this.mode == 1)
            return true;
        return false;
    }

    public boolean isStateFour() {
        if (this.mode == 4)
            return true;
        return false;
    }

    public boolean isStateThree() {
        return (this.mode != 3) ? false : true;
    }

    public boolean isStateZero() {
        return (this.mode != 0) ? false : true;
    }

    /**
     * A step row without main text shows its secondary text instead.
     */
    public boolean isSecondary() {
        return this.descriptor != null && StringUtil.isEmpty(this.descriptor.getMainText());
    }

    public boolean hasStreetView() {
        return this.descriptor != null && this.descriptor.hasImagery();
    }

    /** A step row without an icon. */
    public boolean isHidden() {
        return this.descriptor == null || !this.descriptor.attributes.has(12);
    }

    /** The last step row of a trip, the arrival. */
    public boolean isSpecial() {
        return this.descriptor != null && this.next == null;
    }

    /** A walk or transfer row, marked by a separator instead of a vehicle icon. */
    public boolean isMarked() {
        return this.descriptor != null && this.descriptor.getKind() == 2;
    }

    /** The row kind (mode) of a step. */
    public static int stateOf(Step leg) {
        return leg.getMode();
    }

    /** 1 for a step with intermediate stops, whose row can be collapsed; else 0. */
    public static int versionOf(Step leg) {
        return leg.getStepCount() > 0 ? 1 : 0;
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean hasName() {
        return !StringUtil.isEmpty(this.name);

    }

    public int getEntryCount() {
        if (this.entries != null)
            return this.entries.length;
        return 0;
    }


    public boolean hasTypeTwoDescriptor() {
        if (this.descriptor.getKind() == 2) {
            return true;
        }
        return false;
    }


    public void removeContour(int contourIndex) {
        if (contourIndex < 0 || contourIndex > contourCount - 1) {
            return;
        }

        int start = xs[contourIndex];
        int length = ys[contourIndex];
        int tail = pointCount - start - length;
        if (tail > 0) {
            System.arraycopy(pixels, start + length, pixels, start, tail);
            System.arraycopy(auxValues, start + length, auxValues, start, tail);
        }

        int k;
        for (k = contourIndex + 1, pointCount -= length; k < contourCount; k++) {
            xs[k] -= length;
        }

        k = contourCount - contourIndex - 1;
        if (k > 0) {
            System.arraycopy(xs, contourIndex + 1, xs, contourIndex, k);
            System.arraycopy(ys, contourIndex + 1, ys, contourIndex, k);
        }

        contourCount--;
    }

    public void insertPoints(int insertAfter, int[] x, int[] y, int count) {
        int i = contourCount - 1, j = ys[i];
        insertAfter = insertAfter >= j - 1 ? j - 1 : insertAfter;
        int k = xs[i] + insertAfter, l = j - insertAfter - 1;

        ensureCapacity(count);
        System.arraycopy(pixels, k + 1, pixels, k + 1 + count, l);
        System.arraycopy(auxValues, k + 1, auxValues, k + 1 + count, l);
        for (i = 0; i < count; i++) {
            pixels[k + 1 + i] = x[i];
            auxValues[k + 1 + i] = y[i];
        }

        ys[contourCount - 1] += count;
        pointCount += count;
    }

    public void fillRegion(int argb, Bounds region) {
        int spanWidth = region.right - region.left;
        int rows = region.bottom - region.top;
        int rowOffset = region.top * width;

        while (rows--> 0) {
            int remaining = spanWidth;
            int index = region.left + rowOffset;
            while (remaining-- > 0) {
                pixels[index++] = argb;
            }
            rowOffset += width;
        }

    }

    // Unpacks the encoded table into range start characters and their classes
    private static synchronized void loadTables() {
        if (!tablesLoaded) {
            rangeStarts = new char[1664];
            rangeClasses = new byte[1664];

            int entryIndex = 0;
            int pos = 0;
            while (pos < encodedTable.length) {
                switch (encodedTable[pos] & 0xc0) {
                    case 0: {
                        int repeatCount = encodedTable[pos] & 0x3f;
                        pos++;

                        for (int i = 0; i < repeatCount; i++, entryIndex++) {
                            rangeStarts[entryIndex] = rangeStarts[entryIndex - repeatCount];
                            rangeClasses[entryIndex] = rangeClasses[entryIndex - repeatCount];
                        }
                        break;
                    }
                    case 64: {
                        rangeStarts[entryIndex] = '\u0001';
                        rangeClasses[entryIndex] = (byte) (encodedTable[pos++] & 0x3f);

                        entryIndex++;
                        break;
                    }
                    case 128: {
                        rangeStarts[entryIndex] = '\u0002';
                        rangeClasses[entryIndex] = (byte) (encodedTable[pos++] & 0x3f);

                        entryIndex++;
                        break;
                    }
                    default: {
                        char delta = 0;
                        rangeClasses[entryIndex] = (byte) (encodedTable[pos++] & 0x3f);

                        int shift = 0;
                        boolean cont;
                        do {
                            delta += (encodedTable[pos] & 0x7f) << shift;
                            shift += 7;
                            cont = (encodedTable[pos] & 0x80) != 0;
                            pos++;
                        } while (cont);

                        rangeStarts[entryIndex] = delta;
                        entryIndex++;
                        break;
                    }
                }
            }

            for (int i = 1; i < rangeStarts.length; i++) {
                rangeStarts[i] += rangeStarts[i - 1];
            }

            tablesLoaded = true;
        }
    }

    // Binary search for the range containing c, then maps some classes onto others
    private static int classify(char c) {
        int row = 0;
        int lower = 0;
        int upper = rangeStarts.length;
        while (upper - lower > 1) {
            row = lower + (upper - lower) / 2;
            if (c >= rangeStarts[row]) {
                lower = row;
            } else {
                upper = row;
            }
        }
        if (rangeStarts.length == 0 || c < rangeStarts[lower]) {
            row = -1;
        } else {
            row = lower;
        }

        int cls = rangeClasses[row];
        switch (cls) {
            case 19:
            case 21:
            case 33:
            case 34:
                cls = 8;
                break;
            case 35:
                cls = 30;
                break;
        }

        if (c >= '\u3033' && c <= '\u3035') {
            cls = 28;
        }

        return cls;
    }


    // Utility methods
    private void addCurve(int x1, int y1, int x2, int y2, int x3, int y3) {
        addOp(x1, y1, (byte) 4);
        addOp(x2, y2, (byte) 4);
        addOp(x3, y3, (byte) 4);
    }

    public void addOp(int x, int y, byte op) {
        if (pointCount == opcodes.length - 1) {
            final int CHUNK = 16;

            int[] xs2 = new int[opcodes.length + CHUNK];
            int[] ys2 = new int[xs2.length];
            byte[] types2 = new byte[xs2.length];
            System.arraycopy(this.xs, 0, xs2, 0, pointCount);
            System.arraycopy(this.ys, 0, ys2, 0, pointCount);
            System.arraycopy(opcodes, 0, types2, 0, pointCount);

            this.xs = xs2;
            this.ys = ys2;
            opcodes = types2;
        }

        xs[pointCount] = x;
        ys[pointCount] = y;
        opcodes[pointCount] = op;
        pointCount++;
    }

    public void addContour(int[] values, int[] aux, int len, int extra) {
        int cont = contourCount;

        if (contourCount + 1 > xs.length) {
            final int CHUNK = 16;

            int i = MathUtil.grow(1, CHUNK);
            int[] temp;

            // grow arrays
            temp = new int[contourCount + i];
            System.arraycopy(xs, 0, temp, 0, contourCount);
            xs = temp;

            temp = new int[contourCount + i];
            System.arraycopy(ys, 0, temp, 0, contourCount);
            ys = temp;
        }

        xs[cont] = pointCount;
        ys[cont] = len;

        contourCount++;
        ensureCapacity(extra);
        pointCount += extra;

        System.arraycopy(values, 0, pixels, xs[cont], ys[cont]);
        System.arraycopy(aux, 0, auxValues, xs[cont], ys[cont]);
    }

    public void addPoint(int y, int x) {
        if (pointCount + 1 > ys.length) {
            final int CHUNK = 16;

            int i = MathUtil.grow(1, CHUNK);
            int[] temp;

            // grow arrays
            temp = new int[pointCount + i];
            System.arraycopy(ys, 0, temp, 0, pointCount);
            ys = temp;

            temp = new int[pointCount + i];
            System.arraycopy(xs, 0, temp, 0, pointCount);
            xs = temp;
        }

        ys[pointCount] = y;
        xs[pointCount] = x;
        pointCount++;
    }

    public void appendPoint(int px, int py) {
        ensureCapacity(1);

        pixels[pointCount] = px;
        auxValues[pointCount] = py;
        pointCount++;
        ys[contourCount - 1]++;
    }

    public void setPoint(int index, int px, int py) {
        index += xs[contourCount - 1];

        pixels[index] = px;
        auxValues[index] = py;
    }

    private void ensureCapacity(int extra) {
        if (pointCount + extra > pixels.length) {
            final int CHUNK = 64;

            int i = MathUtil.grow(extra, CHUNK);
            int[] temp;

            // grow arrays
            temp = new int[pointCount + i];
            System.arraycopy(pixels, 0, temp, 0, pointCount); // copy old values
            pixels = temp;

            temp = new int[pointCount + i];
            System.arraycopy(auxValues, 0, temp, 0, pointCount); // copy old values
            auxValues = temp;
        }
    }


    public boolean isContourClosed(int index) {
        if (ys[index] > 1 && pixels[xs[index] + ys[index] - 1] == pixels[xs[index]] &&
                auxValues[xs[index] + ys[index] - 1] == auxValues[xs[index]]) {
            return true;
        }
        return false;

    }

    public boolean isClosed() {
        if (pointCount > 1 && ys[pointCount - 1] == ys[0] && xs[pointCount - 1] == xs[0]) {
            return true;
        }
        return false;

    }

    public static int toInt(boolean value) {
        if (value) {
            return 1;
        }
        return 0;
    }

    public static int selectColor(boolean selected) {
        if (selected) {
            return -1475408113;
        }
        return -1476374273;
    }

    public int getSlotIndex(ZoomLevel info) {
        if (info.level > 11) {
            return 5;
        }
        return 4;
    }

    // Returns whether a line may break between the two characters
    public static boolean canBreakBetween(char first, char second) {
        if (!tablesLoaded) {
            loadTables();
        }

        int i;
        if ((lastCharPair & 0xFFFF) == first) {
            i = lastCharPair >> 16;
        } else {
            i = VectorPath.classify(first);
        }

        int j = VectorPath.classify(second);
        lastCharPair = j << 16 | second;
        if (i != 3) {
            if (i != 4 || j != 2) {
                if (i == 4 || i == 2 || i == 17) {
                    return true;
                }
                if (j != 3 && j != 4 && j != 2 && j != 17 && j != 5 && j != 26) {
                    if (i == 26) {
                        return true;
                    }

                    if (i == 0) {
                        i = 8;
                    }

                    if (j == 0) {
                        j = 8;
                    }

                    if (j != 29 && i != 29 && (i == 5 || j != 18) && i != 18 && j != 12 && j != 6 && j != 13
                            && j != 15 && i != 11 && (i != 7 || j != 11) && (i != 12 || j != 25)
                            && (i != 27 || j != 27) && (i == 5 || j != 7 && i != 7 && (j == 35 || i == 35 || j
                            != 1 && j != 14 && j != 25 && i != 20
                            && (i != 8 && i != 30 && i != 28 && i != 16 || j != 28) && (i != 30 || j != 10)
                            && (i != 8 || j != 16) && (i != 16 || j != 8) && (i != 9 || j != 30 && j != 8)
                            && (i != 10 || j != 8) && (i != 12 && i != 16 || j != 10 && j != 9)
                            && (i != 10 && i != 9 || j != 11 && j != 16)
                            && (i != 14 && i != 13 && i != 16 && i != 15 || j != 16)
                            && (i != 22 || j != 22 && j != 23 && j != 31 && j != 32)
                            && (i != 23 && i != 31 || j != 23 && j != 24) && (i != 24 && i != 32 || j != 24)
                            && (i != 22 && i != 23 && i != 24 && i != 31 && i != 32 || j != 28 && j != 10)
                            && (i != 9 || j != 22 && j != 23 && j != 24 && j != 31 && j != 32)
                            && (i != 8 || j != 8) && (i != 13 || j != 8) && (i == 12 && j == 8
                            && (first == '\u3001' || first == '\u3002')
                            || (i != 8 && i != 16 || j != 11) && (i != 12 || j != 8 && j != 16))))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    public VectorPath(Renderer2 renderer2, GlyphRenderer glyphRenderer) {
        delegate = renderer2;
        this.secondary = glyphRenderer;
    }

    public VectorPath(GlyphRenderer primary, GlyphRenderer secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public boolean merge(GlyphRenderer glyphRenderer2) {
        boolean success = false;

        String glyphRendererName = glyphRenderer2.getFontName();

        if (!primary.getFontName().equals(glyphRendererName)) {
            if (!secondary.getFontName().equals(glyphRendererName)) {
                if (primary instanceof VectorPath) {
                    success = ((VectorPath) primary).merge(glyphRenderer2);
                }
            } else {
                secondary = glyphRenderer2;
                success = true;
            }
        } else {
            primary = glyphRenderer2;
            success = true;
        }

        return success;

    }

    public int stringWidth(String text) {
        synchronized (scratchInts) {
            TextWrapper.drawText(null, delegate, text, 0, 0, scratchInts, this.secondary);
            return scratchInts[0];
        }
    }

    public int substringWidth(String text, int start, int end) {
        synchronized (scratchInts) {
            TextWrapper.drawRich(null, delegate, text, start, end, 0, 0, scratchInts, this.secondary);
            return scratchInts[0];
        }
    }

    public void drawSubstring(PaintContext paintContext, String text, int start, int end, int x, int y) {
        Renderer2 oldTarget = paintContext.getRenderer();
        try {
            TextWrapper.drawRich(paintContext, delegate, text, start, end, x, y, null, this.secondary);
        } finally {
            paintContext.setRenderer(oldTarget);
        }

    }

    public void drawString(PaintContext paintContext, String text, int x, int y) {
        Renderer2 oldTarget = paintContext.getRenderer();
        try {
            TextWrapper.drawText(paintContext, delegate, text, x, y, null, this.secondary);
        } finally {
            paintContext.setRenderer(oldTarget);
        }
    }

    public VectorPath(boolean assign) {
        width = 1;
    }

    public static VectorPath createBeveledRect(int x, int y, int rectWidth, int rectHeight) {
        int halfWidth = rectWidth / 2;
        int halfHeight = rectHeight / 2;
        VectorPath result = new VectorPath(18);

        int radiusX = MathUtil.clampCorner(rectWidth / 2, halfWidth);
        int right = x + rectWidth;
        int bottom = y + rectHeight;
        int radiusY = MathUtil.clampCorner(rectHeight / 2, halfHeight);
        if (radiusX != 0 && radiusY != 0) {
            // Control point offsets for a quarter circle drawn as a cubic curve (16.16 fixed point)
            int controlX = MathUtil.fixedMultiply(29341, radiusX);
            int controlY = MathUtil.fixedMultiply(29341, radiusY);
            result.moveTo(right - radiusX, y);
            result.addCurve(right - controlX, y, right, y + controlY, right, y + radiusY);
            result.lineTo(right, bottom - radiusY);
            result.addCurve(right, bottom - controlY, right - controlX, bottom, right - radiusX, bottom);
            result.lineTo(x + radiusX, bottom);
            result.addCurve(x + controlX, bottom, x, bottom - controlY, x, bottom - radiusY);
            result.lineTo(x, y + radiusY);
            result.addCurve(x, y + controlY, x + controlX, y, x + radiusX, y);
            result.closeContour();
            return result;
        }

        result.moveTo(x, y);
        result.lineTo(right, y);
        result.lineTo(right, bottom);
        result.lineTo(x, bottom);
        result.closeContour();
        return result;
    }

    public Bounds computeBounds() {
        int maxX = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        int i1 = 0;
        while (i1 < pointCount) {
            switch (opcodes[i1]) {
                case 1:
                case 2:
                case 3:
                case 4:
                    minX = xs[i1] < minX ? xs[i1] : minX;
                    maxX = xs[i1] > maxX ? xs[i1] : maxX;
                    minY = ys[i1] < minY ? ys[i1] : minY;
                    maxY = ys[i1] > maxY ? ys[i1] : maxY;
                    break;
                default:
                    break;
            }

            i1++;
        }

        return new Bounds(minX, minY, maxX, maxY);
    }

    public void run() {
        CellInfo cellinfo = CellInfo.getCurrent();
        ReportRecord reportrecord = ReportRecord.getEmpty();

        if (cellinfo.isKnown() || reportrecord.isValid() || pathSource != null) {
            HttpRequest request = new HttpRequest(paint, width, pointCount, cellinfo, reportrecord, pathSource, name, mode, dirty, null);
            (Dispatcher.getInstance()).submit(request);
        }
    }

    public void initInterpolation(int i) {
        slope = (((mode - contourCount) << 16) / (version - pointCount));
        fixedPosition = contourCount << 16;
        int j = i - pointCount;
        if (j != 0) {
            fixedPosition += (slope * j);
        }
        position = (fixedPosition + 32768 >> 16);
    }

    public void stepInterpolation() {
        fixedPosition += slope;
        position = (fixedPosition + 32768 >> 16);
    }

    public void ensureClosed() {
        if (!isClosed() && pointCount > 1) {
            addPoint(ys[0], xs[0]);
        }
    }

    public void closeContour() {
        if (pointCount <= 0 || opcodes[pointCount - 1] != 5) {
            addOp(0, 0, (byte) 5);
        }
    }

    public void reset() {
        if (pixels.length - 1024 > 64) {
            pixels = new int[1024];
            auxValues = new int[1024];
        }

        if (pixels.length - 128 > 16) {
            xs = new int[128];
            ys = new int[128];
        }

        pointCount = 0;
        contourCount = 0;

    }

    public VectorPath(int capacity) {
        xs = new int[capacity];
        this.ys = new int[capacity];
        opcodes = new byte[capacity];
    }

    public VectorPath(boolean first, boolean second) {
        pixels = new int[1024];
        auxValues = new int[1024];
        xs = new int[128];
        this.ys = new int[128];
    }

    public VectorPath(int capacity, boolean flag) {
        this.ys = new int[capacity];
        xs = new int[capacity];
    }

    public VectorPath(int[] ySource, int[] xSource, int count, int capacity) {
        pointCount = count;
        this.ys = new int[capacity];
        xs = new int[capacity];
        System.arraycopy(ySource, 0, ys, 0, pointCount);
        System.arraycopy(xSource, 0, xs, 0, pointCount);
    }

    public VectorPath(LocationReporter pathSource, GeoPoint paint, int width, int pointCount, String name, int mode, boolean dirty) {
        this.pathSource = pathSource;
        this.paint = paint;
        this.width = width;
        this.pointCount = pointCount;
        this.name = name;
        this.mode = mode;
        this.dirty = dirty;
    }

    public VectorPath(Step descriptor, int pointCount, int mode, int width, GeoPoint paint, String name) {
        this.descriptor = descriptor;
        this.pointCount = pointCount;
        this.mode = mode;
        this.width = width;
        this.paint = paint;
        this.name = name;
    }

    public VectorPath(GeoPoint paint, int width, int pointCount, int mode) {
        this.paint = paint;
        this.width = width;
        this.pointCount = pointCount;
        this.mode = mode;
    }

    public VectorPath(int width, int height) {
        cursor = new ChildList(false, false, false, false, false, false, false, false, false, false, false, false, false, false,
                false);
        this.width = width;
        this.pointCount = height;
        mode = width * height;
        pixels = new int[mode];
    }


    public VectorPath(TimedEntry context, int mode, int width, int pointCount) {
        this.context = context;
        this.mode = mode;
        this.width = width;
        this.pointCount = pointCount;
    }

    public int getCount() {
        return version;
    }

    public int getWidth() {
        return mode;
    }

    public GeoPoint getPosition() {
        return paint;
    }

    public GeoPoint[][] getGroups() {
        return null;
    }

    public int getBaseline() {
        return delegate.getBaseline();
    }

    public int getDescent() {
        return delegate.getDescent();
    }

    public int getLeading() {
        return delegate.getLeading();
    }

    public int getFontHeight() {
        return delegate.getFontHeight();
    }

    public int getHeight() {
        return context.getHeight();
    }

    public GeoPoint[] getSteps() {
        return context.getSteps();
    }

    public GeoPoint[] getWaypoints() {
        return context.getWaypoints(width, pointCount);
    }

    public String getFontName() {
        return primary.getFontName() + secondary.getFontName();
    }

    public int charWidth(char c) {
        if (c != '\001') {
            return delegate.charWidth(c);
        }
        return 0;

    }

    public boolean isSupported(char c) {
        return (primary.isSupported(c)) || (this.secondary.isSupported(c));
    }

    /**
     * The image glyph c is drawn from, when a part draws it from an icon image; else null.
     */
    public ImageBuffer findImage(char c) {
        if (primary instanceof IconCache && primary.isSupported(c)) {
            return ((IconCache) primary).findImage(c);
        }
        if (secondary instanceof IconCache && secondary.isSupported(c)) {
            return ((IconCache) secondary).findImage(c);
        }
        return null;
    }

    public int getCharWidth(char c) {
        if (!primary.isSupported(c)) {
            return this.secondary.getCharWidth(c);
        }
        return primary.getCharWidth(c);
    }

    public int getCharHeight(char c) {
        if (!primary.isSupported(c)) {
            return this.secondary.getCharHeight(c);
        }
        return primary.getCharHeight(c);
    }

    public boolean drawGlyph(char c, PaintContext paintContext,
                             int x, int y) {
        if ((!primary.drawGlyph(c, paintContext, x, y)) &&
                (!this.secondary.drawGlyph(c, paintContext, x, y))) {
            return false;
        }
        return true;
    }


    public ChildList getEntry(int index) {
        if ((index >= 0) && (index < entries.length)) {
            return entries[index];
        }
        return null;
    }

    public int getCostAt(int index) {
        switch (index) {
            case 0:
                return -16711936;
            default:
                if (index == getSteps().length - 1) {
                    return -65536;
                }
                break;
        }
        return -16384;

    }

    public void writeTo(DataOutput output) throws IOException {
        MessageWriter message = new MessageWriter(Schema.addressDescriptor);

        message.set(1, paint.encode());

        message.set(3, ChildList.encodeRange(paint, width, pointCount, mode));
        message.setBoolean(4, false);

        output.writeInt(message.size());

        message.writeTo((OutputStream) output);

    }

    public byte getSignal() {
        return 3;
    }

    public boolean isVisible() {
        return false;
    }

    public void setSize(int param) {
        delegate.setSize(param);
    }

    public boolean isSelected() {
        return false;
    }

    public boolean isVisible2() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public void clearDirty() {
        dirty = false;
    }

    public void markDirty() {
        dirty = true;
    }

    public void clearPoints() {
        pointCount = 0;
    }

    public int getPadding() {
        return -1;
    }

    public int getSize() {
        return -16777216;
    }

    public int getIndex() {
        return 50;
    }

    public static VectorPath createRect(int left, int top, int right, int bottom) {
        VectorPath result = new VectorPath(6);
        result.moveTo(left, top);
        result.lineTo(right, top);
        result.lineTo(right, bottom);
        result.lineTo(left, bottom);
        result.closeContour();
        return result;

    }

    public VectorPath() {
    }

    public void lineTo(int x, int y) {
        addOp(x, y, (byte) 2);
    }

    public void moveTo(int x, int y) {
        addOp(x, y, (byte) 1);
    }

}
