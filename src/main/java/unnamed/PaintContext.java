/*
 * Combines several roles in one class, and the constructor used picks the role. Built from a
 * Graphics, it is the drawing surface: shape calls go straight to that Graphics, while text calls
 * go to its renderer. That renderer is itself a PaintContext built around a Font, and it draws
 * onto the surface's Graphics with its own font and, when colorEnabled, the colour held in kind.
 * Built from kind, state and a handler, it is a message: writeTo and buildMessage serialize those
 * fields, and readFrom either runs the listener or reports a result code. run starts or stops a
 * ScreenController depending on colorEnabled.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PaintContext implements Drawable, Renderer2, Storable, Listener, Runnable {

    private ScreenController task;
    private boolean writeExtra;
    private MapController executor;
    private Font font;
    private String text;
    private CommandTable handler;
    public Graphics graphics;
    private int state;
    private int kind;
    private Renderer2 renderer;
    private boolean colorEnabled;
    private CheckBox sourceInfo;
    private KeyBinder source;
    private Listener listener;
    public GlyphRenderer decorator;
    public Widget screenItem;
    public Recorder tileStore;
    public boolean isEnabled() {
        return false;
    }
    public boolean isSelected() {
        return false;
    }
    public boolean isVisible2() {
        return true;
    }
    public int getClipX() {
        return graphics.getClipX();
    }
    public int getClipY() {
        return graphics.getClipY();
    }
    public int getColor() {
        return graphics.getColor();
    }
    public int getClipHeight() {
        return graphics.getClipHeight();
    }
    public int getClipWidth() {
        return graphics.getClipWidth();
    }
    public int getBaseline() {
        return font.getBaselinePosition();
    }
    public int getFontHeight() {
        return font.getHeight();
    }
    public int getDescent() {
        // Descent is the part of the font height below the baseline; for example, height 16 with
        // baseline 12 gives 4.
        return font.getHeight() - font.getBaselinePosition();
    }
    public int getLeading() {
        return 0;
    }
    /**
     * As a font, the colour it draws in is kept in kind.
     */
    public int getSize() {
        return kind;
    }
    public void setSize(int color) {
        kind = color;
    }
    public int getKind() {
        return kind;
    }
    public static CommandTable getHandler(PaintContext context) {
        return context.handler;
    }
    public Renderer2 getRenderer() {
        return renderer;
    }
    public static ScreenController getTask(PaintContext context) {
        return context.task;
    }

    /**
     * Stops the task only while the friends service is still signed in.
     */
    public void runTask() {
        if (ScreenController.isSignedIn())
            ScreenController.stop(task);
    }
    public void run() {
        // colorEnabled doubles as a switch here. False hands a new ScreenController wrapping this
        // object to executor, which only the four-argument constructor sets. True stops the stored
        // task.
        if (!colorEnabled)
            executor.handleEvent(new ScreenController(this));
        else
            ScreenController.stop(task);
    }
    public void writeTo(DataOutput output) throws IOException {
        MessageWriter header = new MessageWriter(Schema.identifierDescriptor);
        header.setInt(1, kind);
        // Only the five-argument constructor sets writeExtra, so every other instance writes kind
        // alone.
        if (writeExtra) {
            header.setBoolean(2, colorEnabled);
            header.setInt(3, state);
        }
        MessageWriter root = new MessageWriter(Schema.geometryDescriptor);
        root.set(1, header);
        // The message is prefixed by its length as a four-byte int; the cast needs output to also
        // be an OutputStream, such as a DataOutputStream, or it throws ClassCastException.
        output.writeInt(root.size());
        root.writeTo((OutputStream) output);
    }
    public MessageWriter buildMessage() {
        MessageWriter message = new MessageWriter(Schema.numericRangeDescriptor);
        message.setInt(1, state);
        int code;
        // kind picks the control whose value is sent: 0 sends 1 or 0 for the checkbox, 1 sends the
        // KeyBinder's selected index, and any other kind sends -1. Each create factory sets the
        // field its branch reads.
        if (kind == 0) {
            if (!sourceInfo.checked)
                code = 0;
            else
                code = 1;
        } else
        if (kind == 1)
            code = source.getSelectedIndex();
        else
            code = -1;
        message.setInt(2, code);
        return message;
    }
    public Renderer2 createRenderer(int size, boolean bold, boolean italic, int width, boolean useWidth) {
        int fontStyle;
        if (bold)
            fontStyle = Font.STYLE_BOLD;
        else
            fontStyle = Font.STYLE_PLAIN;
        if (italic)
            fontStyle |= Font.STYLE_ITALIC;
        // Maps 1, 2 and 3 to small, medium and large; any other value goes to Font.getFont
        // unchanged, which rejects values that are not Font size constants.
        if (size != 1) {
            if (size != 2) {
                if (size == 3)
                    size = Font.SIZE_LARGE;
            } else {
                size = Font.SIZE_MEDIUM;
            }
        } else {
            size = Font.SIZE_SMALL;
        }
        Font systemFont;
        systemFont = Font.getFont(Font.FACE_SYSTEM, fontStyle, size);
        Renderer2 result;
        // The (Font, int) constructor stores width in kind, so with useWidth it becomes the colour
        // the text is drawn in; otherwise the colour is left to the Graphics.
        if (useWidth)
            result = new PaintContext(systemFont, width);
        else
            result = new PaintContext(systemFont, false);
        // Any decorator is applied before the final wrap, so the result is the wrapped font
        // renderer or the wrapped VectorPath around it.
        if (decorator != null)
            result = new VectorPath(result, decorator);
        return HttpRequest.wrap(result);
    }
    public boolean readFrom(DataInput input) {
        MessageWriter msg = MessageWriter.readMessage(Schema.coordinateDescriptor, input);
        int kindValue = MessageWriter.readInt(msg, 1, -1);
        // Field 1 of the top message selects the branch, and field 1 of submessage 2 is the code;
        // both default to -1 when absent, so a missing kind goes to reportResult.
        int codeValue = MessageWriter.readInt(msg.getMessage(2), 1, -1);
        switch (kindValue) {
        default:
            AuthManager.reportResult(codeValue, handler);
            break;
        case 0:
            if (listener != null) {
                listener.runTask();
            }
            break;
        }
        return true;
    }
    private void setupGraphics(Graphics graphics) {
        // Without colorEnabled the Graphics keeps whatever colour was set last; the font is always
        // applied.
        if (colorEnabled)
            graphics.setColor(kind);
        graphics.setFont(font);
    }
    public void drawImage(ImageBuffer imageBuffer, int x, int y) {
        javax.microedition.lcdui.Image image;
        image = imageBuffer.image;
        if (image != null)
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    public void setClipRect(int x, int y, int w, int h) {
        int clipX = getClipX();
        int clipY = getClipY();
        int right = clipX + getClipWidth();
        int bottom = clipY + getClipHeight();
        // Intersects the request with the current clip. For example, clip (0,0,100,50) and request
        // (80,40,50,30) give left 80, top 40, width min(100,130)-80=20 and height
        // min(50,70)-40=10. Disjoint rectangles give a negative size, which is clamped to 0.
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int width = Math.min(right, x + w) - left;
        int height = Math.min(bottom, y + h) - top;
        graphics.clipRect(left, top, Math.max(width, 0), Math.max(height, 0));
    }
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }
    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        // Outlines the triangle as three line segments.
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x1, y1, x3, y3);
        graphics.drawLine(x3, y3, x2, y2);
    }
    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }
    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }
    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }
    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }
    public PaintContext(MapController executor, CommandTable handler, ScreenController task, boolean colorEnabled) {
        this.executor = executor;
        this.handler = handler;
        this.task = task;
        this.colorEnabled = colorEnabled;
    }
    public PaintContext(boolean colorEnabled, int state, int kind, CommandTable handler, Listener listener) {
        this.colorEnabled = colorEnabled;
        this.state = state;
        this.kind = kind;
        this.handler = handler;
        this.listener = listener;
        writeExtra = true;
    }
    public PaintContext(int kind, CommandTable handler, Listener listener) {
        this.kind = kind;
        this.handler = handler;
        this.listener = listener;
    }
    public PaintContext(Font font, int kind) {
        colorEnabled = true;
        this.font = font;
        this.kind = kind;
    }
    public PaintContext(Font font, boolean colorOn) {
        colorEnabled = true;
        this.font = font;
        // colorOn replaces the true set above, and kind stays 0, so with colorOn true the text is
        // drawn in colour value 0.
        colorEnabled = colorOn;
    }
    public PaintContext(Font font) {
        colorEnabled = true;
        this.font = font;
    }
    private PaintContext(int state, int kind) {
        this.state = state;
        this.kind = kind;
    }
    public PaintContext(ScreenController task) {
        this.task = task;
    }

    public PaintContext(Widget screenItem) {
        this.screenItem = screenItem;
    }

    public PaintContext(Graphics graphics) {
        this.graphics = graphics;
        // The default renderer wraps a font renderer for the Graphics' current font, with
        // colorEnabled true and kind 0, so text through it is drawn in colour value 0 until
        // setRenderer replaces it.
        renderer = HttpRequest.wrap(new PaintContext(graphics.getFont()));
    }

    public static PaintContext create(int kind, CheckBox info) {
        // The private (state, kind) constructor takes the argument as state and fixes kind to 0,
        // which makes buildMessage read the checkbox.
        PaintContext context = new PaintContext(kind, 0);
        context.sourceInfo = info;
        return context;
    }
    public static PaintContext create(int kind, KeyBinder source) {
        // Same pattern with kind fixed to 1, so buildMessage sends the KeyBinder's selected index.
        PaintContext context = new PaintContext(kind, 1);
        context.source = source;
        return context;
    }
    public void setRenderer(Renderer2 renderer) {
        this.renderer = renderer;
    }
    public void setKind(int kind) {
        this.kind = kind;
    }
    public void setColor(int color) {
        graphics.setColor(color);
    }
    public int charWidth(char c) {
        return font.charWidth(c);
    }
    public int stringWidth(String text) {
        return font.stringWidth(text);
    }
    public int substringWidth(String text, int offset, int length) {
        return font.substringWidth(text, offset, length);
    }

    public void drawTo(PaintContext target, int x, int y) {
        // Replaces the target's renderer with this one, and the target keeps it after the stored
        // text is drawn.
        target.renderer = renderer;
        target.drawText(text, x, y);
    }
    public void drawText(String text, int x, int y) {
        // The renderer supplies font and colour, and this context supplies the Graphics through
        // getGraphics, so text calls need both graphics and renderer set.
        renderer.drawString(this, text, x, y);
    }
    public void drawSubstringAt(String text, int offset, int length, int x, int y) {
        renderer.drawSubstring(this, text, offset, length, x, y);
    }
    public void drawSubstring(PaintContext target, String text, int offset, int length, int x, int y) {
        Graphics graphics;
        graphics = getGraphics(target);
        setupGraphics(graphics);
        // Anchored at the top-left corner, so y is the top of the text, not its baseline.
        graphics.drawSubstring(text, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
    }
    public void drawString(PaintContext target, String text, int x, int y) {
        Graphics graphics;
        graphics = getGraphics(target);
        setupGraphics(graphics);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    public boolean drawItem(ImageBuffer imageBuffer, int srcX, int srcY, int srcW, int srcH, int dstX, int dstY, int dstW, int dstH) {
        return TileRenderer.drawDoubled(imageBuffer, this, srcX, srcY, srcW, srcH, dstX, dstY, dstW, dstH);
    }
    public int getIndex() {
        return 51;
    }
    public int getTextWidth() {
        // Measures the stored text with the renderer given to the three-argument constructor.
        return renderer.stringWidth(text);
    }
    public PaintContext() {
        this(false);
    }
    public PaintContext(boolean flag) {}
    public PaintContext(Widget screenItem, String text, Renderer2 font) {
        this(screenItem);
        this.text = text;
        renderer = font;
    }
    public boolean setColorFlag(int color) {
        // Always returns false after setting the colour.
        setColor(color);
        return false;
    }
    public void translate(int dx, int dy) {
        graphics.translate(dx, dy);
    }
    private static Graphics getGraphics(PaintContext context) {
        return context.graphics;
    }
}
