package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The main menu as the program draws it over the map when the phone's own menus are not used: a
 * column of items, each a command token with an optional keypad shortcut. The selected item is
 * marked with the arrow glyph U+ED3E in the left margin. The menu stands on the bottom edge of
 * the screen above the soft keys, at the side the anchor names (Graphics flags: 4 left, 1 centre,
 * 8 right, 0x20 bottom).
 *
 * <p>Keys move the selection (actions 1 and 2), choose it (action 7) or pick an item by its
 * shortcut; a tap on an item chooses it. A chosen item is -3 from handleKey and resolveHit, and
 * its token is then getPendingEvent.
 */
public final class ScoreLayout {

    /** Glyph drawn in front of the selected item. */
    private static final char ARROW = '\ued3e';

    private static final int TEXT_COLOR = 0xffffffff;
    private static final int DISABLED_COLOR = 0xff8c8c8c;
    private static final int SELECTED_COLOR = 0xff3b63a3;
    private static final int BORDER_COLOR = 0xff000000;

    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;
    public int selectedIndex;

    /** Colour of the menu's ground. */
    public int background;

    private final ImageBuffer header;
    private final ImageBuffer footer;
    private final Renderer2 style;
    private final int maxWidth;
    private final int bottomPadding;
    private final int anchor;
    private final int spread;
    private final int margin;

    private final Vector items = new Vector();
    private final Vector shortcuts = new Vector();
    private final Hashtable dimmed = new Hashtable();
    private Token pending;

    /**
     * header and footer are images drawn above and below the items, or null. maxWidth bounds the
     * menu's width, bottomPadding is kept free under it, spread is the space above and below
     * each item's text, and margin the width of the column before the texts.
     */
    public ScoreLayout(ImageBuffer header, ImageBuffer footer, Renderer2 style, int maxWidth,
            int bottomPadding, int anchor, int spread, int margin) {
        this.header = header;
        this.footer = footer;
        this.style = style;
        this.maxWidth = maxWidth;
        this.bottomPadding = bottomPadding;
        this.anchor = anchor;
        this.spread = spread;
        this.margin = margin;
        layout();
    }

    /** Puts an item at index; shortcut is the key that chooses it, or null. */
    public void addItem(Token item, Character shortcut, int index) {
        index = Math.max(0, Math.min(index, items.size()));
        items.insertElementAt(item, index);
        shortcuts.insertElementAt(shortcut, index);
        layout();
    }

    /** Puts replacement where item is, keeping its shortcut; nothing happens without item. */
    public void replaceItem(Token item, Token replacement) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.setElementAt(replacement, index);
            if (dimmed.remove(item) != null) {
                dimmed.put(replacement, replacement);
            }
            layout();
        }
    }

    /** The item can be chosen again. */
    public void highlight(Token item) {
        dimmed.remove(item);
    }

    /** The item is drawn grey and cannot be chosen. */
    public void unhighlight(Token item) {
        dimmed.put(item, item);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
    }

    /** The token of the item chosen last. */
    public Object getPendingEvent() {
        return pending;
    }

    /** Whether the point, relative to the menu's corner, lies on the menu. */
    public boolean containsPoint(int px, int py) {
        return px >= 0 && py >= 0 && px < width && py < height;
    }

    private int itemHeight() {
        return style.getFontHeight() + 2 * spread;
    }

    private int headerHeight() {
        return header == null ? 0 : header.getHeight();
    }

    private int shortcutWidth(int index) {
        Character c = (Character) shortcuts.elementAt(index);
        return c == null ? 0 : style.charWidth(c.charValue()) + 4;
    }

    private void layout() {
        int textWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            Token item = (Token) items.elementAt(i);
            textWidth = Math.max(textWidth, style.stringWidth(item.name) + shortcutWidth(i));
        }
        width = Math.min(maxWidth, margin + textWidth + 6);
        height = items.size() * itemHeight() + 4 + headerHeight()
                + (footer == null ? 0 : footer.getHeight());
        if ((anchor & 1) != 0) {
            x = (CharStrings.width - width) / 2;
        } else if ((anchor & 8) != 0) {
            x = CharStrings.width - width - CharStrings.margin;
        } else {
            x = CharStrings.margin;
        }
        if ((anchor & 0x20) != 0) {
            y = CharStrings.height - bottomPadding - height;
        } else {
            y = CharStrings.margin;
        }
    }

    private boolean choose(int index) {
        if (index < 0 || index >= items.size()) {
            return false;
        }
        Token item = (Token) items.elementAt(index);
        if (dimmed.containsKey(item)) {
            return false;
        }
        selectedIndex = index;
        pending = item;
        DurationPalette.describeType(item);
        return true;
    }

    /**
     * -3 when the key chose an item, -2 when it moved the selection, -1 otherwise.
     */
    public int handleKey(KeyEvent event) {
        char c = event.getChar();
        if (c != 0) {
            for (int i = 0; i < shortcuts.size(); i++) {
                Character shortcut = (Character) shortcuts.elementAt(i);
                if (shortcut != null && shortcut.charValue() == c) {
                    return choose(i) ? -3 : -2;
                }
            }
        }
        if (items.isEmpty()) {
            return -1;
        }
        switch (event.action) {
            case 1:
                selectedIndex = (selectedIndex + items.size() - 1) % items.size();
                return -2;
            case 2:
                selectedIndex = (selectedIndex + 1) % items.size();
                return -2;
            case 7:
                return choose(selectedIndex) ? -3 : -2;
            default:
                return -1;
        }
    }

    /**
     * -3 when a tap chose an item, -2 when a press only selected it, -1 when the pointer is
     * off the items.
     */
    public int resolveHit(RenderInfo event) {
        int py = event.height - y - 2 - headerHeight();
        if (!containsPoint(event.width - x, event.height - y) || py < 0) {
            return -1;
        }
        int index = py / itemHeight();
        if (index >= items.size()) {
            return -1;
        }
        if (event.isActive()) {
            return choose(index) ? -3 : -2;
        }
        selectedIndex = index;
        return -2;
    }

    public void paint(PaintContext g, int dx, int dy) {
        int left = x + dx;
        int top = y + dy;
        g.setColor(background);
        g.fillRect(left, top, width, height);
        g.setColor(BORDER_COLOR);
        g.drawRect(left, top, width - 1, height - 1);
        int rowY = top + 2;
        if (header != null) {
            g.drawImage(header, left + (width - header.getWidth()) / 2, rowY);
            rowY += header.getHeight();
        }
        int rowHeight = itemHeight();
        for (int i = 0; i < items.size(); i++) {
            Token item = (Token) items.elementAt(i);
            if (i == selectedIndex) {
                g.setColor(SELECTED_COLOR);
                g.fillRect(left + 1, rowY, width - 2, rowHeight);
                CharStrings.glyphRenderer.drawGlyph(ARROW, g, left + 2,
                        rowY + (rowHeight - CharStrings.glyphRenderer.getCharHeight(ARROW)) / 2);
            }
            // A style that brings no colour of its own draws in the context's colour.
            int color = style.getSize();
            int textColor = dimmed.containsKey(item) ? DISABLED_COLOR : TEXT_COLOR;
            style.setSize(textColor);
            g.setColor(textColor);
            style.drawString(g, item.name, left + margin, rowY + spread);
            Character shortcut = (Character) shortcuts.elementAt(i);
            if (shortcut != null) {
                String key = String.valueOf(shortcut.charValue());
                style.drawString(g, key, left + width - 3 - style.stringWidth(key), rowY + spread);
            }
            style.setSize(color);
            rowY += rowHeight;
        }
        if (footer != null) {
            g.drawImage(footer, left + (width - footer.getWidth()) / 2, rowY);
        }
    }
}
