/*
 * Shows a caption as a stack of lines: the text is split on newlines, optionally wrapped to the
 * inner width, and the item's height is set to the lines' font heights plus padding.
 * onCaptionChanged must run before refreshHeight, since the height is summed over lines and
 * lineFonts. Painting draws a focus frame and optional badge when active, a menu image before the
 * highlight line, and each line cut to fit with "...", caching the cut text in truncatedLines
 * until the state changes. A single overlong line gets a scrolling view instead. Key handling
 * answers with negative codes.
 */
package unnamed;

import java.util.Vector;

public class TextBlock2 extends Spaced
{
	private final GlyphRenderer font;
	public final int lineLimit;
	/**
	 * Index of the line before which the menu image is painted; the shorter constructors pass
	 * lineLimit here, which is 0 in the shortest one.
	 */
	private final int highlightLine;
	/**
	 * Lines after the newline split and, when expanded, after wrapping; truncatedLines and
	 * lineFonts use the same indexes.
	 */
	public String[] lines;
	/**
	 * Each line cut to fit with "..."; null entries are filled lazily in paint and all reset on a
	 * state change.
	 */
	public String[] truncatedLines;
	/** Per-line fonts, parallel to lines */
	public Renderer2[] lineFonts;
	/**
	 * Fonts given to the constructor; onCaptionChanged restores lineFonts to these before any
	 * wrapping.
	 */
	private final Renderer2[] defaultLineFonts;
	
	public ImageWidget menu;
	public boolean enabled = true;
	/** Key that activates the item, or 0 for none */
	private char triggerKey;
	/**
	 * When true, pressing the trigger key on an inactive item returns -3 rather than -2.
	 */
	private boolean triggerHeld;
	/** Scrolling text for a single line that is wider than the item */
	private StartupScreen tooltip;
	
	/** Wrap long lines instead of truncating them */
	private boolean expanded;
	/** Placement of the lines: 4 centres them, 2 puts them at the right, anything else left */
	private int alignment;
	
	/**
	 * Set once by the constructor's flag; controls both the badge width and the -4 key result.
	 */
	private final boolean hasBadge;
	/**
	 * Width of the badge glyph, measured once in the constructor.
	 */
	private final int badgeCharWidth;
	
	//Frame visual config

	/** The skin that draws the focus frame. */
	private final CharStrings painter = CharStrings.getInstance();
	
	/**
	 * Text colour while enabled; disabled text is drawn in a fixed grey.
	 */
	private int enabledColor;
	private int badgeColor;

	public int focusColor;
	public int focusStyle;
	/** When true, draw using frame image data instead of run-time painter */
	public boolean useFrameImage;
	/**
	 * The five frame arrays are only stored by setFrameData and passed unchanged to drawFrameTiles
	 * when useFrameImage is set.
	 */
	private int[][] frameTiles;
	private int[] frameSizes;
	private int[][] frameOffsets;
	private int[][] frameIndexes;
	private int[] frameFlags;

	public TextBlock2(int x, int y, int width, int paddingX, int paddingY, Renderer2 font, String caption, boolean flag, GlyphRenderer glyph) {
		this(x, y, width, paddingX, paddingY, font, caption, flag, glyph, 0, null, null);
	}

	public TextBlock2(int x, int y, int width, int paddingX, int paddingY, Renderer2 font, String caption, boolean flag, GlyphRenderer glyph, int lineLimit, Renderer2[] lineFonts, ImageBuffer menuFont) {
		this(x, y, width, paddingX, paddingY, font, caption, flag, glyph, lineLimit, lineLimit, lineFonts, menuFont);
	}
	
	public TextBlock2(int x, int y, int width, int paddingX, int paddingY, Renderer2 font, String caption, boolean flag, GlyphRenderer glyph, int lineLimit, int highlightLine, Renderer2[] lineFonts, ImageBuffer menuFont) {
		// The starting height is one font line plus padding on both sides; refreshHeight below
		// replaces it once the caption is split.
		super(x, y, width, font.getFontHeight() + defaultPadding()*2, paddingX, paddingY, font);
		enabledColor = 0xff025ec6;
		this.focusColor = 0xfffff581;
		this.focusStyle = 0xfffff9dd;
		this.badgeColor = 0xff000000;
		hasBadge = flag;
		triggerKey = 0;
		this.font = glyph;
		this.lineLimit = lineLimit;
		this.highlightLine = highlightLine;
		defaultLineFonts = lineFonts;
		menu = new ImageWidget(menuFont);
		badgeCharWidth = glyph.getCharWidth('\ued23');
		// The caption must be split first, because refreshHeight reads lines and lineFonts.
		onCaptionChanged(caption);
		refreshHeight(false);
	}

	/**
	 * Cached truncations are dropped because the badge space depends on the active state; an
	 * expanded item also rewraps, since wrapping asks getLineFont with the active state.
	 */
	public void onStateChanged(boolean selected) {
		int vec = truncatedLines.length;
		for (int n = 0; n < vec; n++) {
			truncatedLines[n] = null;
		}
		if (expanded) {
			onCaptionChanged(caption);
			refreshHeight(selected);
		}
		super.onStateChanged(selected);
	}
	
	/**
	 * Glyph width plus 8 plus 4 plus the caption width: a 10-pixel glyph with a 30-pixel caption
	 * gives 52. It is 0 without a badge or on a narrow screen.
	 */
	private int getBadgeWidth() {
		if (!hasBadge || LocationReporter.isNarrowScreen())
			return 0;
		return badgeCharWidth + 8 + 4 + icon.stringWidth(LocationReporter.getLocalizedString(83));
	}
	
	/**
	 * Only an item with a trigger key counts as hoverable.
	 */
	public final boolean isHoverable() {
		return triggerKey != 0;
	}
	
	/**
	 * The tooltip only scrolls while the item is active and its single line is too wide.
	 */
	private boolean hasTooltip() {
		return isActiveInParent() && tooltip != null;
	}

	public final boolean isInteractive() {
		return enabled;
	}

	public final String getCaption() {
		return caption;
	}

	/** Same as {@link #getCaption()}. */
	public final String getText() {
		return caption;
	}

	/**
	 * Shows new text: the caption is split again and the height refitted.
	 */
	public final void setText(String text) {
		onCaptionChanged(text);
		refreshHeight(isActiveInParent());
		refreshBounds();
	}

	/** Same as {@link #activate()}. */
	public final boolean focus() {
		return activate();
	}

	/** Sets the left padding, the space before the text. */
	public final void setStyle(int paddingLeft) {
		setPaddingLeft(paddingLeft);
	}

	public final void setAlignment(int alignment) {
		this.alignment = alignment;
		refreshBounds();
	}

	public ImageWidget getMenu() {
		return menu;
	}

	/**
	 * Only a width different from the stored one resplits the caption; this method changes neither
	 * the width nor the height.
	 */
	public final void onPositionChanged(int x, int width) {
		if (width != this.width) {
			onCaptionChanged(caption);
		}
	}

	public void onWheel(int notches) {
		if (hasTooltip()) {
			refreshBounds();
		}
	}

	/**
	 * -3 when the info reports itself active, else -1.
	 */
	public final int resolveHit(RenderInfo info) {
		if (info.isActive()) {
			return -3;
		}
		return -1;
	}

	/**
	 * A trigger key press activates the item and returns -2 if it was inactive and the key is not
	 * marked held, else -3. On an active item, action 7 gives -3, actions 4 and 11 give -4 with a
	 * badge or -1 without, and other keys go to super, as do all keys on an inactive item.
	 */
	public int getItemHeight(KeyEvent ke) {
		if (triggerKey != 0 && ke.getChar() == triggerKey) {
			boolean wasActive = isActiveInParent();
			activate();
			if (!triggerHeld && !wasActive) {
				return -2;
			}
		} else if (isActiveInParent()) {
			switch (ke.action) {
			case 7:
				return -3;
			case 4:
			case 11:
				if (hasBadge) {
					return -4;
				}
				return -1;
			default:
				return super.getItemHeight(ke);
			}
		} else {
			return super.getItemHeight(ke);
		}
		return -3;
	}

	/**
	 * Draws the cached cut text, so paint fills truncatedLines at this index before calling it.
	 */
	public void drawLine(PaintContext gfx, int x, int y, int lineIndex, Renderer2 renderer) {
		renderer.drawString(gfx, truncatedLines[lineIndex], x, y);
	}

	/**
	 * Uses lineFonts while it covers the index, else the base font icon; the highlight flag is not
	 * read here.
	 */
	public Renderer2 getLineFont(int line, boolean highlight) {
		if (lineFonts != null && line < lineFonts.length)
			return lineFonts[line];
		return icon;
	}

	public final void setExpanded(boolean expand) {
		if (expanded != expand) {
			expanded = expand;
			onCaptionChanged(caption);
			refreshHeight(isActiveInParent());
		}
	}

	/**
	 * Height is twice the padding plus each line's font height, so padding 3 and three 12-pixel
	 * lines give 42. The selected flag is not read here.
	 */
	public void refreshHeight(boolean selected) {
		int size = defaultPadding() * 2;
		for (int itr = 0; itr < lines.length; itr++) {
			if (lineFonts == null || itr >= lineFonts.length) {
				size += icon.getFontHeight();
			} else {
				size += lineFonts[itr].getFontHeight();
			}
		}
		setHeight(size);
	}

	public final void onCaptionChanged(String text) {
		caption = text;
		lines = StringUtil.split(text, '\n');
		lineFonts = defaultLineFonts;
		// Inner width is taken before wrapping, and the same width decides on the tooltip below.
		int width = getInnerWidth();
		if (expanded) {
			Vector eVec = new Vector();
			Vector mVec = new Vector();
			for (int i = 0; i < lines.length; i++) {
				Renderer2 sWrap = getLineFont(i, isActiveInParent());
				// Only lines wider than the inner width are wrapped; each piece keeps its source
				// line's font, so lines and lineFonts stay parallel.
				if (sWrap.stringWidth(lines[i]) > width) {
					String[] tempArray = TextWrapper.wrapText(sWrap, lines[i], width, 0x7fffffff, font);
					for (int mStat = 0; mStat < tempArray.length; mStat++) {
						eVec.addElement(tempArray[mStat]);
						mVec.addElement(sWrap);
					}
				}
				else {
					eVec.addElement(lines[i]);
					mVec.addElement(sWrap);
				}
			}
			lines = new String[eVec.size()];
			lineFonts = new Renderer2[mVec.size()];
			for (int byteCount = 0; byteCount < eVec.size(); byteCount++) {
				lines[byteCount] = (String) eVec.elementAt(byteCount);
				lineFonts[byteCount] = (Renderer2) mVec.elementAt(byteCount);
			}
		}
		// A fresh, all-null cache sized to the new line count.
		truncatedLines = new String[lines.length];
		// Measured with the base font only; the scrolling view gets the inner width minus the
		// badge width.
		if (lines.length == 1 && icon.stringWidth(lines[0]) > width) {
			tooltip = new StartupScreen(icon, caption, width - getBadgeWidth(), 0xff2a4568);
		} else {
			tooltip = null;
		}
	}

	public final void setColors(int enabled, int badge) {
		enabledColor = enabled;
		badgeColor = badge;
	}

	public final void setTrigger(char keyCode, boolean held) {
		triggerKey = keyCode;
		triggerHeld = held;
	}
	
	public final void setFrameData(int[][] tiles, int[] widths, int[][] offsets, int[][] indexes, int[] flags) {
		frameTiles = tiles;
		frameSizes = widths;
		frameOffsets = offsets;
		frameIndexes = indexes;
		frameFlags = flags;
	}

	public void paint(PaintContext gfx, int x, int y) {
		int padding = defaultPadding();
		int w = width;
		int h = height;
		int badgeOffset = 0;
		
		// The frame and badge are drawn only on the active item.
		if (isActiveInParent()) {
			if (useFrameImage) {
				painter.drawFrameTiles(gfx, x, y, w, h, frameTiles, frameSizes, frameOffsets, frameIndexes, frameFlags);
				painter.drawFocusRing(gfx, focusStyle, focusColor, x + 3, y + 3, w - 6, h - 6);
			} else {
				painter.drawFrame(gfx, x, y, this);
			}
			if (hasBadge && !LocationReporter.isNarrowScreen()) {
				icon.setSize(badgeColor);
				int badge = getBadgeWidth();
				// badgeOffset reserves the badge width plus 2, so later truncation and alignment
				// leave room for it.
				badgeOffset += badge + 2;
				icon.drawString(
					gfx, LocationReporter.getLocalizedString(83),
					x + width - badge,
					y + padding);
				// Centres the badge glyph vertically in the item.
				int iconY = y + (height - font.getCharHeight('\ued23')) / 2;
				font.drawGlyph('\ued23', gfx, x + width - badgeCharWidth - 4, iconY);
			}
		} else if (useFrameImage) {
			// The inactive frame-image ring passes focusColor and focusStyle in the opposite order
			// to the active one.
			painter.drawFocusRing(gfx, focusColor, focusStyle, x, y, w, h);
		} else if (tooltip != null) {
			tooltip.resetDeadline();
		}

		// icon.setSize receives the text colour here, enabledColor or grey; it is set back to 0 at
		// the end of paint.
		icon.setSize(enabled ? enabledColor : 0xffc8c8c8);
		int frameX = x;
		int frameY = y;
		x += paddingLeft;
		y += padding;
		
		// An active single overlong line scrolls instead of being cut.
		if (lines.length == 1 && hasTooltip()) {
			tooltip.paintScrollingText(gfx, x, y);
		} else {
			int align = 0;
			for (int itr = 0; itr < lines.length; itr++) {
				if (itr == highlightLine) {
					if (!getMenu().isEmpty()) {
						// The current clip is saved, narrowed to the item frame for the menu image
						// and then restored, so it does not cut later drawing.
						int slot = gfx.getClipX();
						int flex = gfx.getClipY();
						int iconHeight = gfx.getClipWidth();
						int loc = gfx.getClipHeight();
						gfx.setClipRect(frameX, frameY, w, h);
						getMenu().paint(gfx, align + x, y);
						gfx.setClip(slot, flex, iconHeight, loc);
						// Later lines shift right by the menu height plus 4 and lose that much
						// truncation width.
						int prefix = getMenu().getHeight() + 4;
						badgeOffset += prefix;
						align += prefix;
					}
				}
				Renderer2 hook = getLineFont(itr, isActiveInParent());
				if (hook != null) {
					if (truncatedLines[itr] == null) {
						// Cut to the line's width minus badgeOffset and cached until the next
						// state change.
						truncatedLines[itr] = TextWrapper.truncateWithSuffix(lines[itr], hook, getWidthFor(itr) - badgeOffset, "...");
					}
					int lineX = x + align;
					// With 100 pixels free width, no badge and 60-pixel text, free is 40:
					// alignment 4 adds 20, alignment 2 adds 40.
					if (alignment == 4 || alignment == 2) {
						int free = getWidthFor(itr) - badgeOffset - hook.stringWidth(truncatedLines[itr]);
						lineX += alignment == 4 ? free / 2 : free;
					}
					drawLine(gfx, lineX, y, itr, hook);
					// Advances by the same per-line font height that refreshHeight sums.
					y += hook.getFontHeight();
				}
			}
		}
		icon.setSize(0);
	}
}
