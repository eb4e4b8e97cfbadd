package unnamed;

import java.util.Vector;

public final class TextWrapper {

	static { 
		new LongList(32);
	}

	public static void drawText(PaintContext paintcontext, Renderer2 renderer2, String text, int x, int y, final int[] arr, final GlyphRenderer glyphRenderer) {
		drawRich(paintcontext, renderer2, text, 0, text.length(), x, y, arr, glyphRenderer);
	}

	public static int[] drawLines(final PaintContext paintcontext, final Renderer2 renderer2, final String[] lines, final int x, final int y, final GlyphRenderer glyphRenderer) {
		return drawLinesMeasured(paintcontext, renderer2, lines, x, y, glyphRenderer, new int[2]);
	}

	public static boolean intersects(final PaintContext paintcontext, final int x, final int y, final int width, final int height) {
		final int clipY = paintcontext.getClipY();
		if (clipY < y + height && y < clipY + paintcontext.getClipHeight()) {
			final int clipX = paintcontext.getClipX();
			return clipX < x + width && x < clipX + paintcontext.getClipWidth();
		}
		return false;
	}

	private static boolean isSpace(final char c) {
		return c == ' ';
	}

	public static String[] wrapText(final Renderer2 renderer2, final String text, final int maxWidth, final int maxLines, final GlyphRenderer glyphRenderer) {
		return wrapLines(renderer2, text, maxWidth, maxLines, glyphRenderer, false);
	}

	public static String truncateWithSuffix(final String str, final Renderer2 renderer2, final int maxWidth, final String suffix) {
		if (renderer2.stringWidth(str) > maxWidth) {
			final int breakIndex = findBreakIndex(str, renderer2, maxWidth, suffix);
			final StringBuffer sb = new StringBuffer();
			sb.append(str.substring(0, breakIndex));
			sb.append(suffix);
			return sb.toString();
		}
		return str;
	}

	public static void drawTruncated(final PaintContext paintContext, final int x, final int y, final String str, final int maxWidth) {
		if (maxWidth > 0) {
			final Renderer2 renderer = paintContext.getRenderer();
			if (renderer.stringWidth(str) > maxWidth) {
				final String s = "...";
				final int breakIndex = findBreakIndex(str, renderer, maxWidth, s);
				final int suffixX = x + renderer.substringWidth(str, 0, breakIndex);
				paintContext.drawSubstringAt(str, 0, breakIndex, x, y);
				paintContext.drawText(s, suffixX, y);
				return;
			}
			paintContext.drawText(str, x, y);
		}
	}

	public static int[] drawLinesMeasured(final PaintContext paintcontext, final Renderer2 renderer2, final String[] lines, final int x, final int y, final GlyphRenderer glyphRenderer, final int[] emptySize) {
		int maxWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < lines.length; ++i) {
			drawText(paintcontext, renderer2, lines[i], x, y + totalHeight, emptySize, glyphRenderer);
			maxWidth = Math.max(maxWidth, emptySize[0]);
			totalHeight += emptySize[1];
		}
		emptySize[0] = maxWidth;
		emptySize[1] = totalHeight;
		return emptySize;
	}

	public static String[] wrapLines(final Renderer2 renderer2, final String str, final int maxWidth, int maxLines, final GlyphRenderer glyphRenderer, final boolean keepNewlines) {
		if (renderer2 != null && str != null && maxWidth > 0 && str.length() != 0) {
			if (maxLines <= 0) {
				maxLines = Integer.MAX_VALUE;
			}
			// widths[0] is the total width, widths[i] the width of character i - 1
			final int[] widths = measureChars(renderer2, str, glyphRenderer);
			if (!keepNewlines && widths[0] <= maxWidth) {
				return new String[]{str};
			}
			final Vector vector = new Vector();
			final int length = str.length();
			// first position where the text may be broken, -1 if there is none
			int idx = 1;
			while (true) {
				if (idx >= str.length()) {
					idx = -1;
					break;
				}
				if (VectorPath.canBreakBetween(str.charAt(idx - 1), str.charAt(idx))) {
					break;
				}
				idx++;
			}
			if (keepNewlines || idx >= 0 && vector.size() <= maxLines) {
				// break at word boundaries
				int start = 0;
				for (int next = 1; next < widths.length; next = start + 1) {
					boolean newline = false;
					int lineWidth = 0;
					int end;
					while (true) {
						end = next;
						if (end >= widths.length || lineWidth + widths[end] > maxWidth && (!keepNewlines || str.charAt(end - 1) != '\n') && end - 1 != start) {
							break;
						}
						if (keepNewlines && str.charAt(end - 1) == '\n') {
							end++;
							newline = true;
							break;
						}
						next = end + 1;
						lineWidth += widths[end];
					}
					int pos = end - 1;
					int lineEnd;
					if (newline && pos > start) {
						lineEnd = pos - 1;
					}
					else {
						lineEnd = pos;
					}
					String substring = str.substring(start, lineEnd);
					while (pos < length && isSpace(str.charAt(pos))) {
						pos++;
					}
					if (!newline && pos == end - 1 && end < widths.length) {
						// the line ends inside a word: move the break back to the last allowed position
						final char nextChar = str.charAt(pos);
						int cut = -1;
						if (VectorPath.canBreakBetween(substring.charAt(substring.length() - 1), nextChar)) {
							cut = substring.length();
						}
						else {
							for (int k = substring.length() - 1; k >= 1; --k) {
								if (VectorPath.canBreakBetween(substring.charAt(k - 1), substring.charAt(k))) {
									cut = k;
									break;
								}
							}
						}
						if (cut >= 0) {
							pos = start + cut;
							substring = str.substring(start, pos);
						}
					}
					start = pos;
					while (substring.length() > 0 && isSpace(substring.charAt(substring.length() - 1))) {
						substring = substring.substring(0, substring.length() - 1);
					}
					vector.addElement(substring);
				}
			}
			if (!keepNewlines && (idx < 0 || vector.size() > maxLines)) {
				// break anywhere the width runs out
				int next = 1;
				int start = 0;
				vector.removeAllElements();
				while (next < widths.length) {
					int lineWidth = 0;
					int end;
					while (true) {
						end = next;
						if (end >= widths.length || lineWidth + widths[end] > maxWidth && end - 1 != start) {
							break;
						}
						lineWidth += widths[end];
						next = end + 1;
					}
					int pos = end - 1;
					final String substring = str.substring(start, pos);
					while (pos < length && isSpace(str.charAt(pos))) {
						pos++;
					}
					start = pos;
					next = start + 1;
					vector.addElement(substring);
				}
			}
			final String[] array = new String[vector.size()];
			vector.copyInto(array);
			return array;
		}
		return new String[0];
	}

	/**
	 * Breaks text into lines no wider than width, the first one starting firstIndent pixels in,
	 * as for text that continues a line already begun. Lines break after a space or where
	 * VectorPath allows a break, and anywhere the width runs out when a word alone is too wide;
	 * with keepNewlines a '\n' always ends a line. Spaces at a break are dropped. A first word
	 * that does not fit beside the indent leaves the first line empty. At most maxLines lines are
	 * returned; null text gives one empty line.
	 */
	public static String[] wrapToLines(final int width, final int maxLines, final Renderer2 renderer2, String text, final int firstIndent, final boolean keepNewlines) {
		if (text == null) {
			text = "";
		}
		final Vector vector = new Vector();
		// widths[i] is the width of character i - 1; a glyph escape counts on its first character
		final int[] widths = measureChars(renderer2, text, null);
		final int length = text.length();
		int start = 0;
		int available = width - firstIndent;
		while (vector.size() < maxLines) {
			int lineWidth = 0;
			int end = start;
			int lastBreak = -1;
			boolean newline = false;
			while (end < length) {
				final char c = text.charAt(end);
				if (keepNewlines && c == '\n') {
					newline = true;
					break;
				}
				if (lineWidth + widths[end + 1] > available && !isSpace(c)) {
					break;
				}
				lineWidth += widths[end + 1];
				end++;
				if (end < length && text.charAt(end - 1) != '\u0001'
						&& (isSpace(text.charAt(end - 1)) || VectorPath.canBreakBetween(text.charAt(end - 1), text.charAt(end)))) {
					lastBreak = end;
				}
			}
			if (end < length && !newline) {
				if (lastBreak > start) {
					end = lastBreak;
				}
				else if (end == start) {
					// nothing fits: an indented first line is left empty, a full line takes one
					// character so the text always advances
					if (available == width) {
						end = start + (text.charAt(start) == '\u0001' && start + 1 < length ? 2 : 1);
					}
				}
				else if (available != width) {
					// a word too wide beside the indent goes to the next line whole
					end = start;
				}
			}
			int lineEnd = end;
			while (lineEnd > start && isSpace(text.charAt(lineEnd - 1))) {
				lineEnd--;
			}
			vector.addElement(text.substring(start, lineEnd));
			if (newline) {
				end++;
			}
			else {
				while (end < length && isSpace(text.charAt(end))) {
					end++;
				}
			}
			if (end >= length && !(newline && end == length)) {
				break;
			}
			start = end;
			available = width;
		}
		final String[] array = new String[vector.size()];
		vector.copyInto(array);
		return array;
	}

	private static int findBreakIndex(final String str, final Renderer2 renderer2, final int maxWidth, final String suffix) {
		int length = 0;
		final int available = maxWidth - renderer2.stringWidth(suffix);
		int i;
		if (available > 0) {
			length = str.length();
			final int stringWidth = renderer2.stringWidth(str);
			if (stringWidth > available) {
				if (stringWidth > 2 * available) {
					i = 0;
					while (i < length) {
						final int substringWidth = renderer2.substringWidth(str, 0, i);
						if (substringWidth >= available) {
							if (substringWidth != available) {
								i--;
							}
							break;
						}
						++i;
					}
				}
				else {
					for (i = length; i > 0 && renderer2.substringWidth(str, 0, i) > available; --i) {}
				}
			}
			else {
				i = length;
			}
		}
		else {
			i = 0;
		}
		while (i > 0 && StringUtil.isWhitespace(str.charAt(i - 1))) {
			--i;
		}
		return i;
	}

	public static int[] measureChars(final Renderer2 renderer2, final String s, final GlyphRenderer glyphRenderer) {
		int total = 0;
		final int length = s.length();
		final int[] widths = new int[length + 1];
		for (int i = 1; i <= length; ++i) {
			final char c = s.charAt(i - 1);
			if (c == '\u0001') {
				// '\u0001' marks a glyph; the following character selects it
				if (i < length) {
					int width;
					if (glyphRenderer == null) {
						width = renderer2.stringWidth(s.substring(i - 1, i + 1));
					}
					else {
						width = glyphRenderer.getCharWidth(s.charAt(i));
					}
					total += (widths[i] = width);
					widths[++i] = 0;
				}
				else {
					widths[i] = 0;
				}
			}
			else {
				final int charWidth = renderer2.charWidth(c);
				total += charWidth;
				widths[i] = charWidth;
			}
		}
		widths[0] = total;
		return widths;
	}

	public static void drawRich(final PaintContext paintContext, final Renderer2 renderer, String s, int start, final int count, final int x, final int y, final int[] array, final GlyphRenderer glyphRenderer) {
		final int end = start + count;
		int width = 0;
		int charHeight = renderer.getFontHeight();
		if (paintContext != null) {
			paintContext.setRenderer(renderer);
		}
		while (true) {
			final int index = s.indexOf('\u0001', start);
			if (index < 0 || index >= end) {
				break;
			}
			final String substring = s.substring(start, index);
			if (paintContext != null) {
				paintContext.drawText(substring, x + width, y);
			}
			width += renderer.stringWidth(substring);
			if (index + 1 < end) {
				final char glyph = s.charAt(index + 1);
				if (glyphRenderer.isSupported(glyph)) {
					charHeight = Math.max(charHeight, glyphRenderer.getCharHeight(glyph));
					if (paintContext != null) {
						glyphRenderer.drawGlyph(glyph, paintContext, x + width, y + (charHeight - glyphRenderer.getCharHeight(glyph)) / 2);
					}
					width += glyphRenderer.getCharWidth(glyph);
				}
			}
			start = index + 2;
		}
		if (start < end) {
			if (start != 0 || end != s.length()) {
				s = s.substring(start, end);
			}
			if (paintContext != null) {
				paintContext.drawText(s, x + width, y);
			}
			if (array != null) {
				width += renderer.stringWidth(s);
			}
		}
		if (array != null) {
			array[0] = width;
			array[1] = charHeight;
		}
	}
}
