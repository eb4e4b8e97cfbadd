/*
 * Arranges children in row-major order on a grid with a set number of columns, where 0 puts every
 * child in one row, and a fixed gap between cells. Each column is as wide as its widest child and
 * each row as tall as its tallest. computeMaxSizes gathers these from the children's own sizes.
 * onSizeChanged then sizes every child within an even share of the offered space and places it
 * after the summed widths and heights before it. The four size arrays are grown in insertChild and
 * refilled on each measure, and getNextIndex maps four directions to a neighbouring child index.
 */
package unnamed;

/**
 * A grid container class for tiling multiple components.
 */
public final class TileGrid extends ComponentGroup {

  private int spacing;
  private int columns;
  private int[] colWidths;
  private int[] rowHeights;
  private int[] colMaxWidths;
  private int[] rowMaxHeights;

  private TileGrid(int flags, int columns) {
    super();
    this.columns = columns;
  }

  /**
   * Builds a one-column grid that stacks children vertically with the given gap.
   */
  public static TileGrid withSpacing(int spacing) {
    TileGrid TileGrid = new TileGrid(0, 1);
    TileGrid.spacing = spacing;
    return TileGrid;
  }

  // The mask is always empty, so no wrap-around flag is ever set.
  private boolean hasFlag2(int flag) {
    return (0 & flag) != 0;
  }

  /**
   * Fewer children than columns narrows the grid: 2 children with 3 columns give 2 columns.
   */
  private int columnCount() {
    int count = childCount();
    return columns != 0 ? Math.min(count, columns) : count;
  }

  /**
   * Rounds up, so 5 children in 2 columns need 3 rows.
   */
  private int rowCount() {
    return columns != 0 ? (childCount() + columns - 1) / columns : 1;
  }

  /**
   * Rows and columns never exceed the child count, so arrays of childCount()+1 entries hold them;
   * doubling leaves room for later inserts, and old values need no copying because each layout
   * refills them.
   */
  public final boolean insertChild(Widget child, int index) {
    int capacity = childCount() + 1;
    if (colWidths == null || colWidths.length < capacity) {
      colWidths = new int[capacity * 2];
    }

    if (rowHeights == null || rowHeights.length < capacity) {
      rowHeights = new int[capacity * 2];
    }

    if (colMaxWidths == null || colMaxWidths.length < capacity) {
      colMaxWidths = new int[capacity * 2];
    }

    if (rowMaxHeights == null || rowMaxHeights.length < capacity) {
      rowMaxHeights = new int[capacity * 2];
    }

    return super.insertChild(child, index);
  }

  /**
   * Directions 1 and 2 move to the previous or next row, 3 and 4 to the previous or next column,
   * and other values give -1. Example: with 5 children in 2 columns, index 3 is row 1, column 1;
   * direction 2 gives index 5, past the last child, so -1.
   */
  public final int getNextIndex(int direction, int childIndex) {
    int rows = rowCount();
    int columnCount = columnCount();
    int row = childIndex / columnCount;
    int column = childIndex % columnCount;
    switch (direction) {
    case 1:
      row--;
      break;
    case 2:
      row++;
      break;
    case 3:
      column--;
      break;
    case 4:
      column++;
      break;
    default:
      return -1;
    }

    row = hasFlag2(1) ? (row + rows) % rows : row;
    column = hasFlag2(2) ? (column + columnCount) % columnCount : column;
    if (0 <= row && row < rows && 0 <= column && column < columnCount) {
      int nextIndex = row * columnCount + column;
      return nextIndex < childCount() && nextIndex != childIndex ? nextIndex : -1;
    } else {
      return -1;
    }
  }

  private void computeMaxSizes() {
    int count = childCount();
    int rows = rowCount();
    int columnCount = columnCount();
    TileQueue.fillRange(this.colMaxWidths, 0, 0, columnCount);
    TileQueue.fillRange(this.rowMaxHeights, 0, 0, rows);

    for (int k = 0; k < count; k++) {
      Widget child = this.getChild(k);
      int row = k / columnCount;
      int column = k % columnCount;
      this.colMaxWidths[column] = Math.max(this.colMaxWidths[column], child.getWidth());
      this.rowMaxHeights[row] = Math.max(this.rowMaxHeights[row], child.getHeight());
    }

  }

  /**
   * Each child is offered an equal share after the gaps, e.g. width 200, gap 10 and 3 columns give
   * (200-20)/3 = 60. Without the stretch flag (bit 8 for width, bit 9 for height), the share is
   * capped at the column's widest or the row's tallest child; with it, the child gets the full
   * share and the track keeps at least that size.
   */
  public final void onSizeChanged(int width, int height) {
    if (this.visible) {
      int count = childCount();
      int columnCount = columnCount();
      int rows = rowCount();
      int childWidth = (width - (columnCount - 1) * this.spacing) / columnCount;
      int childHeight = (height - (rows - 1) * this.spacing) / rows;
      boolean stretchWidth = this.hasFlag(1 << 8);
      boolean stretchHeight = this.hasFlag(1 << 9);
      this.computeMaxSizes();
      TileQueue.fillRange(this.colWidths, 0, 0, columnCount);
      TileQueue.fillRange(this.rowHeights, 0, 0, rows);

      for (int k = 0; k < count; k++) {
        Widget child = this.getChild(k);
        int row = k / columnCount;
        int column = k % columnCount;
        int clampedWidth = !stretchWidth ? Math.min(childWidth, this.colMaxWidths[column]) : childWidth;
        int clampedHeight = !stretchHeight ? Math.min(childHeight, this.rowMaxHeights[row]) : childHeight;
        child.onSizeChanged(clampedWidth, clampedHeight);
        int measuredWidth = !stretchWidth ? child.width : Math.max(clampedWidth, child.width);
        int measuredHeight = stretchHeight ? Math.max(clampedHeight, child.height) : child.height;
        this.colWidths[column] = Math.max(this.colWidths[column], measuredWidth);
        this.rowHeights[row] = Math.max(this.rowHeights[row], measuredHeight);
      }

      // The second pass places each child only after all column widths and row heights are final.
      for (int ik = 0; ik < count; ++ik) {
        Widget child = this.getChild(ik);
        int row = ik / columnCount;
        int column = ik % columnCount;
        child.alignInRect(TileQueue.sumRange(this.colWidths, 0, column) + this.spacing * column, TileQueue.sumRange(this.rowHeights, 0, row) + this.spacing * row, this.colWidths[column], this.rowHeights[row]);
      }

      this.setSize(TileQueue.sumRange(this.colWidths, 0, columnCount) + (columnCount - 1) * this.spacing, TileQueue.sumRange(this.rowHeights, 0, rows) + (rows - 1) * this.spacing);
    } else {
      // While hidden the grid can only shrink: getWidth and getHeight return 0 unless the stretch
      // flag is set, so for non-negative offers the size becomes 0 or, with the flag, the offered
      // size.
      this.setSize(Math.min(width, this.getWidth()), Math.min(height, this.getHeight()));
    }

  }

  /**
   * A stretch flag, or any entry of the row array equal to Integer.MAX_VALUE, returns
   * Integer.MAX_VALUE instead of summing it with the gaps.
   */
  public final int getHeight() {
    if (!this.hasFlag(1 << 9)) {
      if (this.visible) {
        this.computeMaxSizes();

        for (int k = 0; k < this.rowMaxHeights.length; ++k) {
          if (this.rowMaxHeights[k] == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
          }
        }

        int rows = this.rowCount();
        return TileQueue.sumRange(this.rowMaxHeights, 0, rows) + this.spacing * (rows - 1);
      } else {
        return 0;
      }
    } else {
      return Integer.MAX_VALUE;
    }
  }

  /**
   * Same rule as getHeight, applied to column widths and bit 8.
   */
  public final int getWidth() {
    if (!this.hasFlag(1 << 8)) {
      if (this.visible) {
        this.computeMaxSizes();

        for (int k = 0; k < this.colMaxWidths.length; ++k) {
          if (this.colMaxWidths[k] == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
          }
        }

        int columnCount = this.columnCount();
        return TileQueue.sumRange(this.colMaxWidths, 0, columnCount) + this.spacing * (columnCount - 1);
      } else {
        return 0;
      }
    } else {
      return Integer.MAX_VALUE;
    }
  }
}
