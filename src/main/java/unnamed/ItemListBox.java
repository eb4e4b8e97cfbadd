/*
 * Draws a row of tabs across the top of a bordered panel and shows the selected item's screenItem
 * widget as the panel's only child. Each item is a PaintContext that supplies its label width,
 * draws its label and carries its widget. Selection can change in three ways: pointer hits in
 * hitTest, key codes 3 and 4 in getItemHeight, or setSelectedIndex. Each of them goes through
 * recalculateScroll, which swaps the child and picks a new scroll target. onWheel then moves
 * scrollPosition toward that target, and paint lays the tabs out from the scrolled offset with the
 * scroll buttons scrollMode asks for.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ItemListBox extends OutlinedPanel
{
  /**
   * Corner pixel pattern for a selected tab, indexed by row then column. Entries of 0xFFFFFF are
   * pixels paint leaves untouched, so the first row stays open and the diagonal is shaded with
   * outline colors, mirrored on both top corners.
   */
  private final static int[][] SELECTED_SHADES =
    {
        { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF },
        { 0xFFFFFF, 0xFFFFFF, defaultOutlineColors[0] },
        { 0xFFFFFF, defaultOutlineColors[0], defaultOutlineColors[1] }
    };
  /**
   * Same corner pattern as SELECTED_SHADES but built from normalGradient; focusShades below is
   * built the same way from focusGradient.
   */
  private final int[][] unselectedShades;
  /**
   * Four border colors used in place of outlineColors while an unselected tab is drawn: the
   * highlight first, then the background three times.
   */
  private final int[] normalGradient;
  private final int[] focusGradient;
  private final int[][] focusShades;
  /**
   * Tab strip height: font height plus a border on top and bottom; it also marks where the content
   * area starts.
   */
  private final int rowHeight;
  /**
   * Four less than rowHeight; sizes the scroll buttons (innerPadding / 2 + 4 wide) and the zones
   * hitTest treats as those buttons.
   */
  private final int innerPadding;
  public final Renderer2 font;

  private final int scrollDarkColor;
  private final int scrollLightColor;
  private final int selectedTextColor;
  private final int normalBackground;
  private final int itemTextColor;
  private final int focusColor;

  private Vector items;
  private boolean arrowsEnabled;
  public int selectedIndex;

  /**
   * Current horizontal offset of the tab row, moved by onWheel toward targetScroll and turned into
   * pixels by UiUtil.getInset.
   */
  private int scrollPosition = 0;
  /**
   * 0 shows only the right scroll button, 1 only the left, 2 both, and 3 none because all tabs
   * fit; set by recalculateScroll.
   */
  private int scrollMode;
  /**
   * Zero or negative: the negated x at which the visible window of tabs should start.
   */
  private int targetScroll = 0;

  /**
   * Index of the tab under a non-selecting pointer event, or -1; paint draws it with focusColor.
   */
  private int focusedIndex = -1;

  private ItemListBox(int screenX, int screenY, int width, int height,
    Renderer2 fontRenderer, boolean showScrollArrows, int selectedText,
    int arrow1, int arrow2, int focusHighlightHi, int focusTextColor,
    int bg, int hilight)
  {
    super(screenX, screenY, width, height);
    font = fontRenderer;
    rowHeight = font.getFontHeight() + BORDER_WIDTH * 2;
    innerPadding = rowHeight - 4;
    items = new Vector();
    arrowsEnabled = showScrollArrows;
    selectedTextColor = selectedText;
    scrollLightColor = arrow1;
    scrollDarkColor = arrow2;
    focusColor = focusHighlightHi;
    focusGradient = new int[]
    {
        hilight, focusHighlightHi, focusHighlightHi, focusHighlightHi
    };
    focusShades = new int[][]
    {
        { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF }, { 0xFFFFFF, 0xFFFFFF, focusGradient[0] },
        { 0xFFFFFF, focusGradient[0], focusGradient[1] }
    };
    itemTextColor = focusTextColor;
    normalBackground = bg;
    normalGradient = new int[]
    {
        hilight, bg, bg, bg
    };
    unselectedShades = new int[][]
    {
        { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF },
        { 0xFFFFFF, 0xFFFFFF, normalGradient[0] },
        { 0xFFFFFF, normalGradient[0], normalGradient[1] }
    };
  }

  public ItemListBox(int screenX, int screenY, int width, int height,
    Renderer2 fontRenderer, boolean showScrollArrows)
  {
    // Fills in a fixed palette; the selected tab's label is drawn in opaque black.
    this(screenX, screenY, width, height, fontRenderer, showScrollArrows,
      0xFF000000, 0xFF999C9F, 0xFFFFFFFF, 0xFF025EC6, 0xFFEDEDED, 0xFF999C9F, 0xFF2A4568);
  }

  public final int findTargetAt(RenderInfo info, int targetX, int targetY)
  {
    // Clear the hover before the search; only hitTest sets focusedIndex again, so a pointer
    // outside the tab row leaves no tab highlighted.
    focusedIndex = -1;
    return super.findTargetAt(info, targetX, targetY);
  }

  public final int hitTest(RenderInfo info, int targetX, int targetY)
  {
    // Only the tab row reacts; anything below it returns -1 and is left to the content widget.
    if (targetY < rowHeight)
    {
      if (info.isActive())
      {
        int offset;
        // The scroll-button zones are tested before the tabs, so a tap on a visible button never
        // selects the tab beneath it. At the first or last tab, the tap falls through to the hover
        // check without changing anything.
        if ((scrollMode == 1 || scrollMode == 2) &&
          targetX < innerPadding / 2 + 4)
        {
          if (selectedIndex > 0)
          {
            selectedIndex--;
            recalculateScroll();
            notifyFocusChanged();
            return -2;
          }
        }
        else if ((scrollMode == 0 || scrollMode == 2) &&
          targetX > width - innerPadding / 2 - 2 - 2)
        {
          if (selectedIndex < items.size() - 1)
          {
            selectedIndex++;
            recalculateScroll();
            notifyFocusChanged();
            return -2;
          }
        }
        else
        {
          // Walk the tabs left to right, adding each tab's width plus the 4-pixel gap; the first
          // right edge at or past targetX is the hit. Example: inset 0 with widths 50 and 60 gives
          // edges 54 and 118, so x = 80 selects tab 1. A tap past the last tab falls through.
          offset = UiUtil.getInset(scrollPosition);
          for (int i = 0; i < items.size(); i++)
          {
            offset += getItemWidth(i) + 4;
            if (targetX > offset)
            {
              continue;
            }
            if (i != selectedIndex)
            {
              selectedIndex = i;
              recalculateScroll();
              notifyFocusChanged();
            }
            return -2;
          }
        }
      }
      // Pointer kinds other than the two excluded ones record a hover target with the same edge
      // walk, without changing the selection.
      if (!info.isKindNone() && !info.isKindTwo())
      {
        int offset = UiUtil.getInset(scrollPosition);
        for (int i = 0; i < items.size(); i++)
        {
          offset += getItemWidth(i) + 4;
          if (targetX > offset)
          {
            continue;
          }
          focusedIndex = i;
          return -2;
        }
      }
    }
    return -1;
  }

  /**
   * Keys are offered to the superclass first; only when it returns -1 do codes 3 and 4 step the
   * selection left or right. Both codes are consumed with -2 even at the first or last tab.
   */
  public final int getItemHeight(KeyEvent ev)
  {
    int val = super.getItemHeight(ev);
    if (val == -1)
    {
      switch (ev.keyCode)
      {
      case 3:
        if (selectedIndex > 0)
        {
          selectedIndex--;
          recalculateScroll();
          notifyFocusChanged();
        }
        break;
      case 4:
        if (selectedIndex < items.size() - 1)
        {
          selectedIndex++;
          recalculateScroll();
          notifyFocusChanged();
          return -2;
        }
        break;
      default:
        return -1;
      }
      return -2;
    }
    return val;
  }

  private int getItemWidth(int n)
  {
    // Tab width: label width, a border on each side, 4 pixels of padding and 8 more for the
    // indicators when arrowsEnabled. Example: a label 40 wide with arrows gives 52 + 2 *
    // BORDER_WIDTH.
    return ((PaintContext)items.elementAt(n)).getTextWidth() + BORDER_WIDTH * 2 +
      4 + (arrowsEnabled ? 8 : 0);
  }

  private void notifyFocusChanged()
  {
    // Repaints the focusable widget inside the current content when there is one, otherwise the
    // content itself; does nothing before any content has been added.
    Widget current = getContent();
    if (current != null)
    {
      Widget focusable = current.getFocusable();
      if (focusable == null)
      {
        current.requestRepaint();
      }
      else
      {
        focusable.requestRepaint();
      }
    }
  }

  public final void paint(PaintContext g, int x, int y)
  {
    // Save the caller's clip so it can be restored before super.paint, then clip to this panel
    // plus one pixel for the right and bottom outline.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.setClipRect(x, y, width + 1, height + 1);
    // Content area below the tab row: filled with the innermost outline color, then BORDER_WIDTH
    // nested rectangles drawn from outer to inner.
    g.setColor(outlineColors[BORDER_WIDTH]);
    g.fillRect(x, y + rowHeight, width, height -
      rowHeight);
    for (int i = 0; i < BORDER_WIDTH; i++)
    {
      g.setColor(outlineColors[i]);
      g.drawRect(x + i, y + i + rowHeight, width - i * 2,
        height - rowHeight - i * 2);
    }
    // Tabs start at the scrolled offset and advance by width plus a 4-pixel gap, the same layout
    // hitTest walks.
    int px = x + UiUtil.getInset(scrollPosition);
    for (int i = 0; i < items.size(); i++)
    {
      int w = getItemWidth(i);
      int[][] shades;
      int[] gradient;
      if (i != selectedIndex)
      {
        if (i != focusedIndex)
        {
          g.setColor(normalBackground);
          shades = unselectedShades;
          gradient = normalGradient;
        }
        else
        {
          g.setColor(focusColor);
          shades = focusShades;
          gradient = focusGradient;
        }
      }
      else
      {
        // -1 has every color bit set; the selected tab uses the panel's own outlineColors for its
        // border.
        g.setColor(-1);
        shades = SELECTED_SHADES;
        gradient = outlineColors;
      }
      g.fillRect(px, y + BORDER_WIDTH, w,
        rowHeight - BORDER_WIDTH);
      // The selected tab gets a vertical gradient over its top half; the others are filled to the
      // full row height in the color chosen above.
      if (i == selectedIndex)
      {
        UiUtil.fillVerticalGradient(g, scrollLightColor, scrollDarkColor, px + BORDER_WIDTH,
          y, w - BORDER_WIDTH * 2, rowHeight / 2);
      }
      else
      {
        g.fillRect(px + BORDER_WIDTH,
        y,
        w - BORDER_WIDTH * 2,
        rowHeight);
      }
      // Swap in the tab's gradient so outlineColors[j] below yields the tab's colors, and restore
      // it afterwards; the gradient needs at least three entries.
      int[] oldGradient = outlineColors;
      setOutlineColors(gradient);
      for (int j = 0; j < 3; j++)
      {
        for (int k = 0; k < 3; k++)
        {
          // Entries of 0xFFFFFF are skipped, so the background shows through there; each pixel is
          // mirrored at px + w - k for the right corner.
          int color = shades[j][k];
          if (color != 0xFFFFFF)
          {
            g.setColor(color);
            g.fillRect(px + k, y + j, 1, 1);
            g.fillRect(px + w - k, y + j, 1, 1);
          }
        }
        g.setColor(outlineColors[j]);
        // Left and right border lines. On the selected tab they end 3 - j short of the row's
        // bottom instead of 4, reaching lower so the tab joins the content border.
        g.drawLine(px + j, y + BORDER_WIDTH, px + j, y +
          BORDER_WIDTH + rowHeight - (i == selectedIndex ? 3 - j :
          4));
        g.drawLine(px + BORDER_WIDTH, y + j, px + w -
          BORDER_WIDTH, y + j);
        g.drawLine(px + w - j, y + BORDER_WIDTH, px + w - j,
          y + BORDER_WIDTH + rowHeight -
          (i == selectedIndex ? 3 - j : 4));
      }
      // Paint over the content border under the selected tab so the tab opens into the content
      // area.
      if (i == selectedIndex)
      {
        g.setColor(-1);
        g.fillRect(px + BORDER_WIDTH,
          y + rowHeight, w - BORDER_WIDTH * 2 +
          1, BORDER_WIDTH);
      }
      setOutlineColors(oldGradient);
      // One-pixel highlight line just under the tab's top edge.
      g.setColor(i != selectedIndex ? 0xA9BAC2 : 0xD4F2FF);
      g.fillRect(px + BORDER_WIDTH,
        y + 1, w - BORDER_WIDTH * 2,
        1);
      font.setSize(i != selectedIndex ? itemTextColor :
        selectedTextColor);
      g.setColor(i != selectedIndex ? itemTextColor :
        selectedTextColor);
      // Center the label horizontally in the tab, 4 pixels below the top.
      int xx = px + (w - ((PaintContext)items.elementAt(i)).getTextWidth()) / 2;
      g.setRenderer(font);
      ((PaintContext)items.elementAt(i)).drawTo(g, xx, y + 4);
      // Indicators appear only on the selected tab, and only toward a side that has another tab.
      if (arrowsEnabled)
      {
        if (i > 0 && i == selectedIndex)
        {
          paintScrollIndicator(g, px, y + rowHeight, w, false);
        }
        if (i + 1 < items.size() && i == selectedIndex)
        {
          paintScrollIndicator(g, px, y + rowHeight, w, true);
        }
      }
      px += w + 4;
    }
    switch (scrollMode)
    {
    case 0:
      paintScrollButtons(g, x, y, true);
      break;
    case 1:
      paintScrollButtons(g, x, y, false);
      break;
    case 2:
      paintScrollButtons(g, x, y, true);
      paintScrollButtons(g, x, y, false);
      break;
    default:
      break;
    }
    // Restore the saved clip before super.paint.
    g.setClip(clipX, clipY, clipW, clipH);
    super.paint(g, x, y);
  }

  private void paintScrollIndicator(PaintContext g, int px, int py, int w, boolean right)
  {
    g.setColor(0xFF000000);
    // The chevron tip sits BORDER_WIDTH + 2 in from the tab edge; each of its three columns widens
    // by one pixel up and down, pointing outward.
    int xx = right ? px + w - BORDER_WIDTH - 2 : px + BORDER_WIDTH + 2;
    int yy = py - font.getFontHeight() / 2 - BORDER_WIDTH;
    for (int i = 0; i < 3; i++)
    {
      g.drawLine(xx + (right ? -i : i), yy + i, xx + (right ? -i : i),
        yy - i);
    }
  }

  private void paintScrollButtons(PaintContext g, int px, int py, boolean right)
  {
    if (right)
    {
      // The right button's x matches its hit zone in hitTest: width - innerPadding / 2 - 4.
      paintScrollButton(g, px + width - innerPadding / 2 -
        2 - 2, py, right);
    }
    else
    {
      paintScrollButton(g, px, py, right);
    }
  }

  private void paintScrollButton(PaintContext g, int px, int py, boolean right)
  {
    int x1 = px + 2;
    g.setColor(-1);
    // The box is innerPadding / 2 + 4 wide and innerPadding + 4 tall, with a triangle of
    // innerPadding / 2 - 1 columns centered vertically. Example: innerPadding 16 gives a 12 by 20
    // box and 7 columns; a right-pointing triangle has its tip shifted by halfHeight to x1 + 8.
    g.fillRect(px, py, innerPadding / 2 + 4, innerPadding + 4);
    g.setColor(0xFF000000);
    g.drawRect(px, py, innerPadding / 2 + 4, innerPadding + 4);
    g.setColor(outlineColors[1]);
    g.drawRect(px + 1, py + 1, innerPadding / 2 + 4 - 2,
      innerPadding + 4 - 2);
    int color = 0xFF2A4568;
    g.setColor(color);
    int halfHeight = innerPadding / 2;
    int y1 = py + innerPadding / 2 + 2;
    for (int i = 0; i < innerPadding / 2 - 1; i++)
    {
      g.drawLine(x1 + (right ? -i : i) + (right ? halfHeight : 0), y1 + i,
        x1 + (right ? -i : i) + (right ? halfHeight : 0), y1 - i);
    }
  }

  private void recalculateScroll()
  {
    // Requires selectedIndex to be within items; the selected item's widget becomes the only
    // child.
    Widget selected = ((PaintContext)items.elementAt(
      selectedIndex)).screenItem;
    removeAllChildren();
    add(selected);
    // leadingWidth sums the tabs before the selection and trailingWidth the whole row less its
    // final gap, so mid is the center of the selected tab.
    int leadingWidth = 0;
    int trailingWidth = 0;
    for (int i = 0; i < items.size(); i++)
    {
      if (i < selectedIndex)
      {
        leadingWidth += 4 + getItemWidth(i);
      }
      trailingWidth += 4 + getItemWidth(i);
    }
    trailingWidth -= 4;
    int mid = (leadingWidth + (leadingWidth + getItemWidth(
      selectedIndex))) / 2;
    // Example: three tabs of width 50 in a panel 100 wide with tab 1 selected give leading 54,
    // total 158 and mid 79. Since 79 + 50 < 158, targetX is 29, mode is 2 and targetScroll is -29.
    // With tab 2 selected, mid is 133, so the row is pinned to its end: targetX 58, mode 1.
    if (trailingWidth >= width)
    {
      int targetX;
      if (mid + width / 2 < trailingWidth)
      {
        targetX = Math.max(0, mid - width / 2);
        if (targetX == 0)
        {
          scrollMode = 0;
        }
        else
        {
          scrollMode = 2;
        }
      }
      else
      {
        targetX = trailingWidth - width;
        scrollMode = 1;
      }
      int baseX = 0;
      // targetScroll is written only when targetX falls inside a tab or its gap; otherwise the
      // previous target stays.
      for (int i = 0; i < items.size(); i++)
      {
        int w = getItemWidth(i);
        if (targetX >= baseX && targetX < baseX + w + 4)
        {
          targetScroll = -targetX;
          break;
        }
        baseX += w + 4;
      }
    }
    else
    {
      targetScroll = 0;
      scrollMode = 3;
    }
    refreshBounds();
  }

  public final void onWheel(int delta)
  {
    super.onWheel(delta);
    // Each call moves scrollPosition toward the clamped target by UiUtil.approach with delta, and
    // re-lays out only when the position actually moved.
    int val = UiUtil.clampOffset(targetScroll);
    if (scrollPosition != val)
    {
      scrollPosition = UiUtil.approach(scrollPosition, val, delta);
      refreshBounds();
    }
  }

  public final void onSizeChanged(int w, int h)
  {
    // Every item's widget is resized to the content area, not only the selected one, so switching
    // tabs needs no resize.
    setSize(w, h);
    for (int i = 0; i < items.size(); i++)
    {
      ((PaintContext)items.elementAt(i)).screenItem.onSizeChanged(
        getInnerWidth(), computeHeight());
    }
  }

  public final Vector getItems()
  {
    // Returns a shallow copy; changing it does not change the tabs.
    Vector ret = new Vector();
    for (Enumeration en = items.elements(); en.hasMoreElements();)
    {
      ret.addElement(en.nextElement());
    }
    return ret;
  }

  public final void setItems(Vector content)
  {
    // Keeps its own copy of the vector; selectedIndex, the child and the scroll target are not
    // updated here, which setSelectedIndex does.
    Vector copy = new Vector();
    for (Enumeration en = content.elements(); en.hasMoreElements();)
    {
      copy.addElement(en.nextElement());
    }
    items = copy;
  }

  public final Widget getContent()
  {
    if (childCount() > 0)
    {
      return getChild(0);
    }
    return null;
  }

  public final Widget getSelectedCommand()
  {
    // Reads the same widget recalculateScroll installs as the child; items must not be empty.
    return ((PaintContext)items.elementAt(selectedIndex)).screenItem;
  }

  public final void setSelectedIndex(int newSelected)
  {
    selectedIndex = newSelected;
    recalculateScroll();
  }

  public final int getPriority()
  {
    return 750;
  }

  public final int getOffsetY()
  {
    // Content starts below the tab row and the top border.
    return rowHeight + BORDER_WIDTH;
  }

  public final int computeHeight()
  {
    // Content height: panel height less the tab row and both borders.
    return height - rowHeight - BORDER_WIDTH * 2;
  }
}
