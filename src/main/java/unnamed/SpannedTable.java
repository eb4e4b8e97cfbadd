/*
 * Lays out an HTML table. The constructor walks the element tree once, putting row elements at the
 * front of the item list and cells after them in document order. layoutCells assigns each cell a
 * grid column using a per-column occupancy buffer, derives column widths from the cells'
 * preferred, maximum and minimum widths, and shares out any spare width. It then places and sizes
 * every cell and stretches the rows so that cells ending in the same row share one bottom edge.
 * select runs the full layout when the width or validity changes, while setIndex runs only the
 * measuring part and stores minWidth and minHeight.
 */
package unnamed;

/**
 * Table element that places its nested cells on a grid of rows and columns, honouring the
 * rowspan and colspan attributes. Row elements are kept in front of the cells in the item list
 * and are sized to the height of their row.
 */
public final class SpannedTable extends Cell {

  /**
   * Colspan is clamped to 1..1000, which also bounds how far one cell can grow the column buffer.
   */
  private static final int MAX_COLSPAN = 1000;
  /**
   * Rowspan is clamped to 1..65534, so a remaining span always fits in one char of the column
   * buffer.
   */
  private static final int MAX_ROWSPAN = 65534;

  /**
   * Number of row elements at the front of items; cells start at this index.
   */
  private int headerCount;

  /**
   * Computes the summed column widths for the given width without placing the cells.
   */
  public final void setIndex(int index) {
    super.dirty = true;
    this.layoutCells(index, false, true);
  }

  public SpannedTable(HtmlElement node) {
    super(node, false);
    this.collectCells(node);
  }

  /**
   * Relayout is skipped when the previous layout is valid for the same width and no listener is
   * passed; a listener always forces it and then receives the new extent.
   */
  public final void select(int wm, LayoutListener cl, boolean dirty) {
    if (!super.layoutValid || wm != super.currentWidth || cl != null) {
      super.layoutValid = true;
      super.currentWidth = wm;
      this.layoutCells(wm, dirty, false);
      if (cl != null) {
        cl.onLayout(super.extent);
      }
    }
  }

  /**
   * Only children of node type 1 are looked at. Keyword 1214 children become cells and are not
   * descended into; keyword 1208 children are inserted as row elements after those already
   * collected and then searched for cells, as is any other element.
   */
  private void collectCells(HtmlElement node) {
    int i;
    HtmlElement child;
    int id;
    for (i = 0; i < node.childCount(); ++i) {
      if (node.nodeType(i) == 1) {
        child = node.childAt(i);
        id = child.style.getKeyword(5);
        if (id == 1214) {
          super.items.addElement(new Cell(child, new boolean[]{false, true}));
        } else {
          if (id == 1208) {
            super.items.insertElementAt(new Cell(child, false), this.headerCount++);
          }
          this.collectCells(child);
        }
      }
    }

  }

  /**
   * Called at each row boundary. A char of 1 marks a cell whose span ends in this row, and the row
   * height is the largest part of such a cell's extent not already covered by the rows it spans;
   * yPositions holds those covered heights. Example: a cell of extent 50 spanning two rows, the
   * first 20 high, needs 50-20 = 30, so the second row is at least 30.
   */
  private static int advanceColumns(Cell[] columns, StringBuffer buffer, int[] yPositions) {
    int maxHeightChange = 0;
    int i;
    char c;
    Cell cell;
    for (i = 0; i < columns.length; ++i) {
      c = buffer.charAt(i);
      cell = columns[i];
      if (c == 1 && cell != null) {
        maxHeightChange = Math.max(maxHeightChange, cell.extent - yPositions[i]);
      }
    }

    for (i = 0; i < columns.length; ++i) {
      c = buffer.charAt(i);
      cell = columns[i];
      // Each ending cell is stretched so its bottom meets the row's bottom, and then its column
      // slot is freed.
      if (c == 1 && cell != null) {
        int heightDiff = cell.extent;
        cell.extent = maxHeightChange + yPositions[i];
        cell.adjustHeight(cell.extent - heightDiff);
        cell.setHeight(cell.height + cell.extent - heightDiff);
        columns[i] = null;
      }

      // Every occupied column loses one row of span and adds this row's height to its covered
      // offset.
      if (c > 0) {
        buffer.setCharAt(i, (char) (c - 1));
        yPositions[i] += maxHeightChange;
      }
    }

    return maxHeightChange;
  }

  // Each char of buffer holds the remaining rowspan of the cell occupying that column.
  private void layoutCells(int availableWidth, boolean useExactWidth, boolean fullup) {
    int w = availableWidth;
    StringBuffer buffer = new StringBuffer();
    Style cs = super.body.style;
    // Each side's decoration is the sum of three style lengths resolved against the given width.
    int leftDec = cs.getLength(41, w) + cs.getLength(46, w) + cs.getLength(27, w);
    int rightDec = cs.getLength(39, w) + cs.getLength(44, w) + cs.getLength(25, w);
    int topDec = cs.getLength(38, w) + cs.getLength(43, w) + cs.getLength(24, w);
    int bottomDec = cs.getLength(40, w) + cs.getLength(45, w) + cs.getLength(26, w);
    int insideWidth;
    // The inner width is the width less both side decorations, or the table's own property 52
    // length when set, or the minimum width when exact sizing is asked for.
    if (!useExactWidth) {
      if (!cs.hasValue(52, true)) {
        insideWidth = w - leftDec - rightDec;
      } else {
        insideWidth = cs.getLength(52, w);
      }
    } else {
      insideWidth = this.getMinWidth(w);
    }

    // The first pass assigns columns. Example: row 1 holds A with rowspan 2, then B, so the buffer
    // becomes [2,1]; at row 2 it drops to [1,0], column 0 is skipped as taken, and the first cell
    // of row 2 lands in column 1.
    int rindex = 0;
    HtmlElement currentRowNode = null;
    int cell = super.items.size() - this.headerCount;
    int[] startIndexes = new int[cell];
    int[] rowIndexes = new int[cell];
    int[] colspans = new int[cell];
    int[] rowspans = new int[cell];
    int rowIndex = 0;

    int cellIndex;
    int tmpStartIndex;
    int x;
    Cell cell1;
    for (cellIndex = 0; cellIndex < cell; ++cellIndex) {
      HtmlElement cellNode = ((Cell) super.items.elementAt(this.headerCount + cellIndex)).body;
      // A new row is detected only when a cell's parent element differs from the previous cell's
      // parent.
      if (currentRowNode == null) {
        currentRowNode = cellNode.parent;
      } else if (currentRowNode != cellNode.parent) {
        ++rowIndex;
        rindex = 0;
        currentRowNode = cellNode.parent;
        for (int i = 0; i < buffer.length(); ++i) {
          char rowspan1 = buffer.charAt(i);
          if (rowspan1 > 0) {
            buffer.setCharAt(i, (char) (rowspan1 - 1));
          }
        }
      }

      // skip columns still taken by cells spanning down from earlier rows
      for (; rindex < buffer.length() && buffer.charAt(rindex) > 0; ++rindex) {
      }

      int rowspan = Math.min(Math.max(cellNode.getIntAttribute("rowspan", 1), 1), MAX_ROWSPAN);
      int colspan1 = Math.min(Math.max(cellNode.getIntAttribute("colspan", 1), 1), MAX_COLSPAN);
      startIndexes[cellIndex] = rindex;
      rowIndexes[cellIndex] = rowIndex;
      colspans[cellIndex] = colspan1;
      rowspans[cellIndex] = rowspan;

      // append(1) adds the digit character, but the added positions always lie inside the span
      // written just below, so their value never survives.
      while (buffer.length() < rindex + colspan1) {
        buffer.append(1);
      }
      for (int i = 0; i < colspan1; ++i) {
        buffer.setCharAt(rindex, (char) rowspan);
        rindex++;
      }
    }

    int columnCount = buffer.length();
    int[] colWidths = new int[columnCount];
    int[] colMaxWidths = new int[columnCount];
    int[] colMinWidths = new int[columnCount];
    boolean[] colFixed = new boolean[columnCount];

    // Only single-column cells set per-column widths; a cell with style property 52 marks its
    // column fixed.
    for (cellIndex = 0; cellIndex < cell; ++cellIndex) {
      if (colspans[cellIndex] == 1) {
        cell1 = (Cell) super.items.elementAt(this.headerCount + cellIndex);
        tmpStartIndex = startIndexes[cellIndex];
        colWidths[tmpStartIndex] = Math.max(colWidths[tmpStartIndex], cell1.getPreferredWidth(insideWidth));
        colMaxWidths[tmpStartIndex] = Math.max(colMaxWidths[tmpStartIndex], cell1.getMaxWidth(insideWidth));
        colMinWidths[tmpStartIndex] = Math.max(colMinWidths[tmpStartIndex], cell1.getMinWidth(insideWidth));
        Style ricsCell = cell1.body.style;
        colFixed[tmpStartIndex] |= ricsCell.hasValue(52, false);
      }
    }

    // Spanning cells then add any shortfall, rounded up and divided over the span's non-fixed
    // columns, or over all of them when every one is fixed. Example: free columns of 30 and 40
    // under a cell preferring 101 each get (101-70+1)/2 = 16, giving 46 and 56.
    for (cellIndex = 0; cellIndex < cell; ++cellIndex) {
      Cell cell2 = (Cell) super.items.elementAt(this.headerCount + cellIndex);
      if (colspans[cellIndex] > 1) {
        int tmpRemainingWidth = 0;
        int minCellWidth = startIndexes[cellIndex];
        int remainderColumns = colspans[cellIndex];
        int currentColumnWidths = 0;
        int currentMinWidths = 0;

        int totalSpaceNeeded;
        for (tmpStartIndex = 0; tmpStartIndex < remainderColumns; ++tmpStartIndex) {
          currentColumnWidths += colWidths[minCellWidth + tmpStartIndex];
          currentMinWidths += colMinWidths[minCellWidth + tmpStartIndex];
          if (!colFixed[minCellWidth + tmpStartIndex]) {
            ++tmpRemainingWidth;
          }
        }

        if (tmpRemainingWidth == 0) {
          totalSpaceNeeded = remainderColumns;
        } else {
          totalSpaceNeeded = tmpRemainingWidth;
        }

        int extraWidth = Math.max((cell2.getPreferredWidth(insideWidth) - currentColumnWidths + totalSpaceNeeded - 1) / totalSpaceNeeded, 0);
        int res2 = Math.max((cell2.getMinWidth(insideWidth) - currentMinWidths + totalSpaceNeeded - 1) / totalSpaceNeeded, 0);

        for (int colIndex = 0; colIndex < remainderColumns; ++colIndex) {
          if (totalSpaceNeeded == remainderColumns || !colFixed[minCellWidth + colIndex]) {
            colWidths[minCellWidth + colIndex] += extraWidth;
            colMinWidths[minCellWidth + colIndex] += res2;
          }
        }
      }
    }

    int minimumRemainingWidth = 0;
    int preferredWidth = 0;
    int maxWidth = 0;

    int col;
    for (col = 0; col < columnCount; ++col) {
      preferredWidth += colWidths[col];
      colMaxWidths[col] = Math.max(colWidths[col], colMaxWidths[col]);
      maxWidth += colMaxWidths[col];
      // A fixed column uses its maximum width as its minimum.
      colMinWidths[col] = colFixed[col] ? colMaxWidths[col] : colMinWidths[col];
      minimumRemainingWidth += colMinWidths[col];
    }

    // In full layout, when the summed minimums fit, the widths start from the minimums and the
    // spare width is handed out afterwards.
    if (!fullup) {
      if (minimumRemainingWidth < insideWidth) {
        preferredWidth = minimumRemainingWidth;
        System.arraycopy(colMinWidths, 0, colWidths, 0, columnCount);
      }

      int minimumWidth;
      if (insideWidth > preferredWidth && maxWidth > preferredWidth) {
        minimumWidth = preferredWidth;
        int lWidth = insideWidth - preferredWidth;

        for (col = 0; col < columnCount; ++col) {
          // Spare width goes to each column in proportion to how far it is below its maximum.
          // Example: inside width 300, minimums 50 and 50, maximums 150 and 250, so the spare 200
          // splits into 100*200/300 = 66 and 200*200/300 = 133, with 1 pixel lost to integer
          // division. maxWidth > preferredWidth keeps the divisor above zero.
          int extra = (colMaxWidths[col] - colWidths[col]) * lWidth / (maxWidth - preferredWidth);
          minimumWidth += extra;
          colWidths[col] += extra;
        }
      } else {
        minimumWidth = preferredWidth;
      }

      // Spreads width beyond the summed maximums over the non-fixed columns, in proportion to
      // their minimum widths.
      if (insideWidth > maxWidth && minimumRemainingWidth > preferredWidth) {
        int surplus = insideWidth - maxWidth;

        for (col = 0; col < columnCount; ++col) {
          if (!colFixed[col]) {
            int extra = colMinWidths[col] * surplus / minimumRemainingWidth;
            minimumWidth += extra;
            colWidths[col] += extra;
          }
        }
      }

      // When the table itself has property 52, the rest is split equally over all columns and the
      // remainder is dropped; minimumRemainingWidth > 0 implies at least one column, so
      // columnCount is not zero here.
      if (cs.hasValue(52, true) && minimumRemainingWidth > 0 && insideWidth > minimumWidth) {
        int share = (insideWidth - minimumWidth) / columnCount;

        for (col = 0; col < columnCount; ++col) {
          minimumWidth += share;
          colWidths[col] += share;
        }
      }

      this.contentWidth = minimumWidth + leftDec + rightDec;
      this.leftInset = cs.getLength(41, w);
      this.rightInset = cs.getLength(39, w);
      // With keyword 1001 on both properties 41 and 39, the leftover width is split evenly into
      // both insets, centring the table.
      if (!useExactWidth && cs.getKeyword(41) == 1001 && cs.getKeyword(39) == 1001) {
        this.rightInset = this.leftInset = (w - leftDec - rightDec - minimumWidth) / 2;
        this.contentWidth += this.leftInset + this.rightInset;
      }

      Cell[] rowCells = new Cell[columnCount];
      int y = 0;
      int[] cellOffsets = new int[columnCount];
      int currentRow = 0;
      x = this.leftInset;
      rindex = 0;

      // The second pass reuses the buffer, which now holds for each column the remaining rowspan
      // of the cell placed there.
      for (int i = 0; i < buffer.length(); ++i) {
        buffer.setCharAt(i, (char) 0);
      }

      this.clearChildren();
      StringBuffer heightBuffer = new StringBuffer();

      for (tmpStartIndex = 0; tmpStartIndex < cell; ++tmpStartIndex) {
        cell1 = (Cell) super.items.elementAt(this.headerCount + tmpStartIndex);
        this.addChild(cell1);
        // Row heights are stored as chars in heightBuffer, so each must fit in 0..65535.
        if (currentRow != rowIndexes[tmpStartIndex]) {
          int rowHeight = advanceColumns(rowCells, buffer, cellOffsets);
          heightBuffer.append((char) rowHeight);
          y += rowHeight;
          rindex = 0;
          x = this.leftInset;
          currentRow = rowIndexes[tmpStartIndex];
        }

        int column;
        // x moves past columns that are left empty or taken by spans from above.
        for (column = rindex; column < startIndexes[tmpStartIndex]; ++column) {
          x += colWidths[column];
        }

        // Only the first column of a span records the cell, so advanceColumns stretches each cell
        // once.
        rowCells[column] = cell1;
        cellOffsets[column] = 0;
        cell1.setX(leftDec - cs.getLength(41, w) + x);
        int spanWidth = 0;
        cell1.setY(topDec + y);

        for (int i = 0; i < colspans[tmpStartIndex]; ++i) {
          spanWidth += colWidths[column + i];
          buffer.setCharAt(column + i, (char) rowspans[tmpStartIndex]);
        }

        // Each cell is laid out at the sum of its spanned column widths.
        cell1.select(spanWidth, null, false);
        rindex = column + colspans[tmpStartIndex];
        x += spanWidth;
      }

      int totalHeight = 0;
      // The last row has no following row change, so it is closed here.
      heightBuffer.append((char) advanceColumns(rowCells, buffer, cellOffsets));

      for (int row = 0; row < heightBuffer.length(); ++row) {
        int rowHeight = heightBuffer.charAt(row);
        // Row elements are matched to rows by position: the k-th row element gets the full table
        // width, the k-th row's height and its vertical offset.
        if (row < this.headerCount) {
          Cell rowCell = (Cell) super.items.elementAt(row);
          rowCell.contentX = 0;
          rowCell.contentY = 0;
          rowCell.contentWidth = minimumWidth;
          rowCell.extent = rowHeight;
          rowCell.setBounds(0, totalHeight, minimumWidth, rowHeight);
          this.insertCell(rowCell, row);
        }

        totalHeight += rowHeight;
      }

      super.extent = topDec + totalHeight + bottomDec;
      this.setWidth(this.contentWidth);
      this.setHeight(super.extent);
    } else {
      // In measuring-only mode, minWidth gets the summed column widths after spanning cells are
      // added, and minHeight gets the summed minimum widths.
      this.minWidth = preferredWidth;
      this.minHeight = minimumRemainingWidth;
    }

  }
}
