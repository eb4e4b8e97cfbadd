package unnamed;

// A label whose string is broken into substrings that flow across lines.
public final class WrappedLabel extends ElementWidget {
   
	// Top padding for the label, applied to the first line of the string
	private int topPad;
	
	// Extra spacing below the string's first line
	private int firstLinePad;
	
	// Extra spacing before the string's last line
	private int trailingPad;

	// The element whose text this is; its style gives font and colour
	public HtmlElement owner;

    // Flag indicating whether the label is interactive
	public boolean wrapped;
	
	// String data associated with the label
	public String text;
	
	// Array containing start index, length and x-offset for each line that the string is broken down into
	public short[] segments;

	// Indicates if the label is interactive
	public final boolean isInteractive() { return wrapped; }

    // Returns the font of the owner's style.
	public final Renderer2 getMetrics() { return owner.style.getFont(); }
	
	// Scans forward from the given position, continuing into the following labels of the paragraph,
	// and returns the position at which the line should break. 'line' is the last scanned character,
	// 'x' the accumulated width and 'offset' the last allowed break position.
	private final int findBreak(
            Cell paragraph, 
            int index, 
            char line, 
            int width, 
            int x, 
            int offset, 
            int maxWidth) {
		// Characters below the cached table's length take their width from the table; all others
		// are measured by the font.
		int[] advances = this.owner.style.getCharWidths();
		Renderer2 fontInfo = getMetrics();
		int inputLength = text.length();
		char previous;
		while (true) {
		   previous = line;
		   // A newline forces a break right after it, so the returned position includes the
		   // newline.
		   if (previous == '\n') {
		      return width;
		   }
		   // An offset of Integer.MAX_VALUE means a full-width line with no break point seen yet,
		   // so the scan runs past maxWidth until one appears. A returned Integer.MIN_VALUE tells
		   // the caller to break before the first character.
		   if (x > maxWidth && offset != Integer.MAX_VALUE) {
		      return offset;
		   }
		   if (width >= inputLength) {
		      break;
		   }
		   line = text.charAt(width);
		   // Records the position between these two characters as the latest allowed break.
		   if (VectorPath.canBreakBetween(previous, line)) {
		      offset = width;
		   }

		   ++width;
		   int h;
		   if (line < advances.length) {
		      h = advances[line];
		   } else {
		      h = fontInfo.charWidth(line);
		   }

		   x += h;
		}

		// At the end of this text the scan continues into the next paragraph item if it is a
		// label. Its positions are relative to its own text, so offset is shifted down by this
		// length and the result shifted back up, while both sentinels pass through unchanged.
		// Example: with 10 characters here, a break at 4 in the next label returns 14.
		WrappedLabel wl = nextItem(paragraph, index);
		if (wl != null) {
		   int startIx = width - inputLength;
		   int nextIndex = index + 1;
		   if (offset != Integer.MIN_VALUE && offset != Integer.MAX_VALUE) {
		      offset -= inputLength;
		   }

		   int result = wl.findBreak(paragraph, nextIndex, previous, startIx, x, offset, maxWidth);
		   if (Integer.MIN_VALUE < result && result < Integer.MAX_VALUE) {
		      return result + inputLength;
		   }
		   return result;
		}
		// Nothing follows, so Integer.MAX_VALUE means the rest fits and no break is needed.
		if (x <= maxWidth) {
		   return Integer.MAX_VALUE;
		}
		return offset;
	}

	// Finds the break position for a line starting at the given position, continuing into the
	// following labels when the position lies past this label's text.
	private int findBreakEnd(
            Cell paragraph, 
            int index, 
            int pos, 
            int ux, 
            boolean flag) {
		// A position at or past the end of this text is rebased onto the next label. With no next
		// label, nothing needs breaking.
		int inputLength = text.length();
		if (pos < inputLength) {
		   char chNext = text.charAt(pos++);
		   int nchars = getMetrics().charWidth(chNext);
		   // flag marks a line starting at full width, where the first word is kept even if it
		   // overflows (see findBreak).
		   int offset = flag ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		   return findBreak(paragraph, index, chNext, pos, nchars, offset, ux);
		} else {
		   WrappedLabel wl = nextItem(paragraph, index);
		   if (wl == null) {
		      return Integer.MAX_VALUE;
		   } else {
		      int col20 = wl.findBreakEnd(paragraph, index + 1, pos - inputLength, ux, flag);
		      if (col20 > Integer.MIN_VALUE && col20 < Integer.MAX_VALUE) {
		         col20 += inputLength;
		      }
		      return col20;
		   }
		}
	}

	public final void paint(PaintContext context, int x, int y) {
		   Style hmlHelper = this.owner.style;
		   Renderer2 fontMetrics = hmlHelper.getFont();
		   int colorAttr = hmlHelper.getColor(4);
		   // An active label makes its owner dirty before the dirty state is read below, so it
		   // gets the highlight background.
		   if (this.isActiveInParent() && !this.owner.isDirty()) {
		      this.owner.invalidate();
		   }

		   boolean invalid = this.owner.isDirty();
		   if (this.segments == null) {
		      if (invalid) {
		         context.setColor(-4860423);
		         context.fillRect(x, y, fontMetrics.stringWidth(this.text), fontMetrics.getFontHeight());
		      }

		      context.setColor(colorAttr);
		      fontMetrics.drawString(context, this.text, x, y);
		   } else {
		      int pos_0 = y + this.topPad;
		      int clipTop = context.getClipY();
		      int clipHeight = context.getClipHeight();
		      int height = fontMetrics.getFontHeight();

		      // Each line uses three entries: start, length and x offset. Lines outside the
		      // vertical clip are skipped but still advance y.
		      for (int i = 0; i < this.segments.length; i += 3) {
		         if (clipTop < pos_0 + height && pos_0 < clipTop + clipHeight) {
		            short start = this.segments[i];
		            short end = this.segments[i + 1];
		            if (invalid) {
		               context.setColor(-4860423);
		               context.fillRect(x + this.segments[i + 2], pos_0, fontMetrics.substringWidth(this.text, start, end), fontMetrics.getFontHeight());
		            }

		            context.setColor(colorAttr);
		            fontMetrics.drawSubstring(context, this.text, start, end, x + this.segments[i + 2], pos_0);
		         }

		         pos_0 += height;
		         // firstLinePad follows the first line and trailingPad follows the next-to-last
		         // line, as in layout. With one line only firstLinePad applies; with two lines
		         // both follow the first.
		         if (i == 0) {
		            pos_0 += this.firstLinePad;
		         }

		         if (i == this.segments.length - 6) {
		            pos_0 += this.trailingPad;
		         }
		      }
		   }

		   int layoutWidth = HtmlPage.defaultLayoutWidth;
		   if (null == this) {
		      context.setColor(65280);
		      context.drawRect(x, y, this.width - 1, this.height - 1);
		      if (this.segmentCount() > 1) {
		         int flSegHeight = fontMetrics.getFontHeight();
		         context.setColor(16711680);
		         context.drawLine(x, y, x, y + this.topPad);
		         int pos_1 = y + this.topPad;

		         for (int i = 0; i < this.segments.length; i += 3) {
		            context.setColor(255);
		            context.drawRect(x + this.segments[i + 2], pos_1, fontMetrics.substringWidth(this.text, this.segments[i], this.segments[i + 1]), flSegHeight - 1);
		            pos_1 += flSegHeight;
		            if (i == 0) {
		               context.setColor(16711680);
		               context.drawLine(x + 2, pos_1, x + 2, pos_1 + this.firstLinePad);
		               pos_1 += this.firstLinePad;
		            }

		            if (i == this.segments.length - 6) {
		               context.setColor(16711680);
		               context.drawLine(x + 4, pos_1, x + 4, pos_1 + this.trailingPad);
		               pos_1 += this.trailingPad;
		            }
		         }
		      }
		   }

	}

	// Breaks the text into line segments for the given line state and returns the break position
	// relative to the end of this label's text.
	public final int
		layout(int index, LineState lineState, int pos, int y, int ends) {
			// Pads from an earlier layout are cleared; adjust adds trailingPad only later.
			this.topPad = this.firstLinePad = this.trailingPad = 0;
			Cell paragraph = (Cell) parent;
			Renderer2 fontMetrics = this.getMetrics();
			int maxWidth = this.width;
			int flSegHeight = fontMetrics.getFontHeight();
			int remaining = lineState.remainingWidth(flSegHeight);
			// -1 asks for the first break to be found here. Integer.MIN_VALUE becomes 0, giving an
			// empty first segment so the text starts on the next line.
			if (pos == -1) {
			   pos = Math.max(0, this.findBreakEnd(paragraph, index, 0, remaining, remaining == maxWidth));
			}

			int inputLen = this.text.length();
			// A break inside or at the end of this text splits it into segments. A break beyond it
			// keeps the whole text on the current line.
			if (pos <= inputLen) {
			   StringBuffer segmentsBuffer = new StringBuffer();
			   int lineHeight = Math.max(lineState.maxLineWidth, flSegHeight);
			   int lineStart = 0;
			   // lineState.maxLineWidth is raised to at least the font height, and topPad plus
			   // font height plus firstLinePad equals it. Example: 20 with font 14 and
			   // verticalOffset giving 2 makes topPad 2 and firstLinePad 4.
			   lineState.maxLineWidth = lineHeight;
			   this.topPad = lineState.verticalOffset(lineHeight - flSegHeight);
			   this.firstLinePad = lineHeight - flSegHeight - this.topPad;

			   int segmentEnd;
			   while (true) {
			      segmentEnd = pos;
			      int textEnd = segmentEnd;
			      // A single trailing space or control character is left out of the segment
			      if (segmentEnd > lineStart && this.text.charAt(segmentEnd - 1) <= ' ') {
			         textEnd = segmentEnd - 1;
			      }

			      // Values pass through 16-bit chars and are cast back to short, so each must fit
			      // in a short to read back unchanged.
			      segmentsBuffer.append((char) lineStart);
			      segmentsBuffer.append((char) (textEnd - lineStart));
			      int width = Math.min(fontMetrics.substringWidth(this.text, lineStart, textEnd - lineStart), maxWidth);
			      // The paragraph adjustment runs at most once, on the first line, since y is then
			      // set to ends.
			      if (y != ends) {
			         paragraph.adjust(y, ends, lineState);
			         y = ends;
			      }

			      lineState.placeBox(width, flSegHeight, lineState.maxLineWidth, 0);
			      segmentsBuffer.append((char) (lineState.lineEnd + lineState.horizontalOffset(remaining - width)));
			      lineState.advanceLine(lineState.maxLineWidth);
			      remaining = lineState.remainingWidth(flSegHeight);
			      // Math.max keeps the next break at or after segmentEnd, turning
			      // Integer.MIN_VALUE into an empty line.
			      pos = Math.max(segmentEnd, this.findBreakEnd(paragraph, index, segmentEnd, remaining, remaining == maxWidth));
			      // The height ends as the first line's height plus one font height per following
			      // line.
			      lineHeight += flSegHeight;
			      if (pos > inputLen) {
			         break;
			      }
			      lineStart = segmentEnd;
			   }

			   // The rest of the text becomes the final segment. It is placed without the
			   // horizontal offset given to full lines, and adjust later adds y to its x entry.
			   segmentsBuffer.append((char) segmentEnd);
			   segmentsBuffer.append((char) (this.text.length() - segmentEnd));
			   lineState.placeBox(Math.min(fontMetrics.substringWidth(this.text, segmentEnd, this.text.length() - segmentEnd), lineState.remainingWidth(flSegHeight)), flSegHeight, 0, 0);
			   segmentsBuffer.append((char) lineState.lineEnd);
			   this.segments = new short[segmentsBuffer.length()];

			   for (int i = 0; i < this.segments.length; ++i) {
			      this.segments[i] = (short) segmentsBuffer.charAt(i);
			   }

			   this.setHeight(lineHeight);
			} else {
			   // The whole text stays on the current line; null segments make paint draw it at
			   // once and segmentCount report 1.
			   int width = Math.min(fontMetrics.stringWidth(this.text), maxWidth);
			   lineState.placeBox(width, flSegHeight, 0, 0);
			   this.segments = null;
			   this.setX(this.x + lineState.lineEnd);
			   this.setWidth(width);
			   this.setHeight(flSegHeight);
			}

			// The break rebased onto the following label's text; a positive value means the break
			// lies in a later label.
			return pos - inputLen;
		}

	// Invalidates the owner when an interactive label becomes active and refreshes the root's bounds.
	public final void onStateChanged(boolean state) {
	   if (this.wrapped && state) {
		      this.owner.invalidate();
		   }

	   this.getRoot().refreshBounds();
	}

	// Creates the label and invalidates the owner if the label is interactive and active.
	public WrappedLabel(HtmlElement owner, String text, boolean parent) {
	   super(owner);
	   this.owner = owner;
	   this.text = text;
	   this.wrapped = parent;
	   if (parent && this.isActiveInParent()) {
	      owner.invalidate();
	   }
	}

	// Returns the number of line segments the string is broken down into
	public final int segmentCount() { return this.segments != null ? this.segments.length / 3 : 1; }

	// Returns the item following the given index in the paragraph if it is a label, otherwise null.
	private static WrappedLabel nextItem(Cell paragraph, int index) {
	   // Only the immediately following item is checked, so any other kind of item ends the
	   // continuation.
	   if (index + 1 < paragraph.items.size()) {
	      Object obj = paragraph.items.elementAt(index + 1);
	      if (obj instanceof WrappedLabel) {
	         return (WrappedLabel) obj;
	      }
	   }

	   return null;
	}

	// Computes and adjusts the trailing padding, height and the x-offset of the last segment
	// for the given line state.
	public final void adjust(int y, int ends, LineState lineState) {
	   // Requires segments to be non-null. The last entry is the x offset of the last line.
	   this.trailingPad = lineState.verticalOffset(ends - this.getMetrics().getFontHeight());
	   this.setHeight(this.height + this.trailingPad);
	   this.segments[this.segments.length - 1] += y;
	}
}
