/*
 * Shows a window of rowCount rows over itemCount items, starting at topIndex, and keeps an
 * absolute cursor in currentIndex. draw asks the ListItemRenderer to paint each visible row and
 * draws a Scene as the scroll bar. handleKey turns a touch on a row, scroll-bar events and key
 * bits into a Choice: type 2 confirm, 1 back, 3 and 4 a move up or down, 10 the end of the list. A
 * renderer and a scroll bar must be in place before the first draw, which uses both directly.
 */
package unnamed;

/**
 * Scrollable list component.
 * Draws the visible rows through a ListItemRenderer and drives a scroll bar
 * when there are more items than visible rows.
 */
public class ListBox {
    int itemCount;
    int rowCount;
    int width, height;
    int x, y;
    int topIndex;
    /**
     * Row within the visible window from the last handleClick, not an item index.
     */
    int selectedIndex;
    int colCount;
    /**
     * Absolute index of the row last pressed or scrolled to; draw paints it with drawItem, and
     * confirm keys select it.
     */
    private int downIndex = 0;
    private int currentIndex;
    Scene scrollBar;
    private ListItemRenderer renderer;
    boolean enabled = false;

    protected ListBox() {
        topIndex = 0;
        setIndex(0);
    }

    /**
     * Cursor position within the window: currentIndex 7 with topIndex 5 gives row 2.
     */
    public int getRelativeIndex() {
        return currentIndex - topIndex;
    }

    public void resetScroll() {
        scrollBar.setMode(Scene.MODE_DEFAULT);
    }

    public void setY(int a) {
        y = a;
    }

    public void setDownIndex(int a) {
        Tools.debugLog("SuperListBox setDownIndex " + a);
        downIndex = a;
    }


    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getTopIndex() {
        return topIndex;
    }


    public void setTopIndex(int a) {
        topIndex = a;
    }

    public Scene getScrollBar() {
        return scrollBar;
    }

    public ListBox(int x, int y, int width, int rowHeight, int rowCount, int count, int colCount) {
        setup(x, y, width, rowHeight, rowCount, count, colCount);
    }

    public void updateScroll(int offsetX) {
        if (scrollBar != null) {
            scrollBar.setX(this.x + width + offsetX);
        }
    }

    public void handleClick(int mouseX, int mouseY) {
        // Bounds are strict, so a pointer exactly on an edge is ignored. With y 100 and height 20,
        // a pointer at 145 gives row (145 - 100) / 20 = 2.
        if (mouseY > y && mouseY < y + getRowCount() * height) {
            if (mouseX > x && mouseX < x + width) {
                selectedIndex = (mouseY - y) / height;
            }
        }
    }

    /**
     * Resets the cursor to the top and builds a new scroll bar just right of the list, as tall as
     * rowCount rows, then registers it as the MainCanvas handler.
     */
    public void setup(int x,
                      int y,
                      int width,
                      int height,
                      int rowCount,
                      int itemCount,
                      int colCount) {
        this.x = x;
        this.y = y;
        this.rowCount = rowCount;

        this.width = width;
        this.height = height;
        this.colCount = colCount;

        this.itemCount = itemCount;

        topIndex = 0;
        setIndex(0);


        scrollBar = new Scene();

        scrollBar.configure(x + width,
                y,
                rowCount * height,
                (itemCount),
                rowCount);


        MainCanvas.getInstance().setHandler(scrollBar);
        scrollBar.setSize(width - 0);
    }

    /**
     * Returns false for every index; NearPlayerPanel checks it to pick a row's text colour.
     */
    public boolean canSelect(int a) {
        return false;
    }

    public void draw(Graphics g) {

        int cury = y;
        // Visible rows are the smaller of rowCount and the items left from topIndex: 5 rows, 7
        // items and top 4 give items 4, 5 and 6. The last touched row becomes downIndex before any
        // row is painted.
        for (int i = 0; i < rowCount && i < itemCount - topIndex; i++) {
            int id = i + topIndex;
            if (BaseCanvas.isTouched(x, y + height * i, width, height)) {
                downIndex = id;
            }
        }


        for (int i = 0; i < rowCount && i < itemCount - topIndex; i++) {
            int id = i + topIndex;
            // Each row gets these renderer calls in this order. The pressed row's drawItem is one
            // pixel shorter, and colCount goes in the renderer's last int slot.
            renderer.drawItemSelected(g, id, x, cury, width, height, colCount, this);
            if (id == downIndex) {
                renderer.drawItem(g, id, x, cury, width, height - 1, colCount);
            } else {
                renderer.drawBackground(g, id, x, cury, width, height, colCount);
            }
            renderer.drawBackgroundSelected(g, id, x, cury, width, height, colCount, this);
            cury += height;
        }

        if (rowCount < itemCount) {
            scrollBar.drawScrollBar(g);
        } else {
            scrollBar.drawScrollBarFull(g);
        }
    }

    public void setRendererStyle(ListItemRenderer itemDrawer) {
        this.renderer = itemDrawer;
    }

    public void setRenderer(ListItemRenderer itemDrawer) {
        this.renderer = itemDrawer;
    }

    public void setListener(ListItemRenderer itemDrawer) {
        this.renderer = itemDrawer;
    }

    /** A touch reaches the list as the same event bits a key does. */
    public Choice handleTouch(int event) {
        return handleKey(event);
    }

    public boolean isSelected(int index) {
        return index == currentIndex;
    }

    /** The row last pressed, which the confirm key also reports. */
    public int getKeyResult() {
        return downIndex;
    }

    public void setPosition(int pointerX, int pointerY) {
        handleClick(pointerX, pointerY);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (scrollBar != null) {
            scrollBar.setEnabled(this.enabled);
        }
    }

    public int getIndex() {
        return currentIndex;
    }

    /**
     * Without a scroll bar yet, one is made only if the rows no longer hold every item; unlike in
     * setup, it is not registered with MainCanvas.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        if (scrollBar != null) {
            scrollBar.setRowCount(rowCount);
        } else {
            if (rowCount < itemCount) {
                scrollBar = new Scene();
                scrollBar.setEnabled(enabled);

                scrollBar.configure(x + width,
                        y,
                        height * rowCount,
                        (itemCount),
                        rowCount);
                scrollBar.setTotal(height * rowCount);
                scrollBar.setRowCount(rowCount);
            }

        }
    }

    public void setIndex(int curIndex) {
        Tools.debugLog("super list set index = " + curIndex);
        this.currentIndex = curIndex;
    }

    public int getRemaining() {
        return itemCount - 1 - currentIndex;
    }

    /**
     * Claims the MainCanvas panel slot for this list and frees it only when a touched row is
     * confirmed. Checks run in order: a touch on the clicked row, then the scroll bar, then the
     * key bits. Scroll moves that return nothing fall through to the keys.
     */
    public Choice handleKey(int keyCode) {
        boolean ok = false;

        Choice ret = Choice.NONE;
        MainCanvas canvas = MainCanvas.getInstance();
        canvas.setPanel(this);

        // A touch inside the row picked by handleClick confirms that item at once. A row past the
        // visible rows returns NONE; an item past the end falls through.
        if (BaseCanvas.isTouchInRect(x, y + selectedIndex * height, width, height)) {
            if (selectedIndex >= rowCount) {
                return Choice.NONE;
            }
            setIndex(selectedIndex + topIndex);
            setDownIndex(selectedIndex + topIndex);
            if (currentIndex < itemCount) {
                Tools.debugLog("Superlistbox return ok, index = " + currentIndex);
                canvas.setPanel(null);
                ret = new Choice(2, currentIndex);
                return ret;
            }
        }

        if (rowCount < itemCount) {
            //条目多于可见行数时，交给滚动条处理
            Choice c = scrollBar.handleKey(keyCode);
            // Types 3, 4 and 11 give a new top row, which also becomes the pressed row. Type 10,
            // and 11 on the last page (top = itemCount - rowCount, so 7 for 12 items and 5 rows),
            // return Choice 10 with the item count.
            if (c.type == 3) {
                topIndex = c.value;
                setDownIndex(topIndex);
            } else if (c.type == 4) {
                topIndex = c.value;
                setDownIndex(topIndex);
            } else if (c.type == 11) {
                topIndex = c.value;
                setDownIndex(topIndex);
                if (topIndex == itemCount - rowCount) {
                    ret = new Choice(10, itemCount);
                    return ret;
                }
            } else if (c.type == 10) {
                ret = new Choice(10, itemCount);
                return ret;
            }
        }

        if (keyCode == 0) {

        } else if ((keyCode & 0x8000) != 0) {
            //下移一行
            currentIndex++;
            // Moving past the last item clamps the cursor and returns no move Choice.
            if (currentIndex >= itemCount) {
                setIndex(itemCount - 1);
                ok = true;
            }
            //根据下移的情况，可能涉及到是否要翻下一页
            if ((currentIndex >= topIndex + rowCount)) {
                // Scrolls so the cursor is the bottom row: 5 rows, top 0 and a cursor moving to 5
                // give top 1.
                topIndex = currentIndex - rowCount + 1;
            }
            if (rowCount < itemCount) {
                scrollBar.scrollTo(topIndex);
            }
            if (!ok) {
                ret = new Choice(4, currentIndex);
            }
        } else if ((keyCode & 0x1000) != 0) {
            //上移一行
            currentIndex--;
            if (currentIndex < 0) {
                setIndex(0);
                ok = true;
            }
            //根据上移的情况，可能涉及到是否要翻上一页
            if ((currentIndex < topIndex)) {
                if (topIndex > 0) {
                    topIndex--;
                }
            }
            if (rowCount < itemCount) {
                scrollBar.scrollTo(topIndex);
            }
            if (!ok) {
                ret = new Choice(3, currentIndex);
            }
        } else if ((keyCode & 0x20000) != 0
                || (keyCode & 0x10000) != 0) {
            //确认当前按下的行
            Tools.debugLog("Superlistbox return ok, index = " + currentIndex);
            // Confirm selects the pressed row rather than the cursor, so keys and touch report the
            // same item.
            setIndex(downIndex);
            ret = new Choice(2, currentIndex);
        } else if ((keyCode & 0x40000) != 0) {
            ret = new Choice(1, currentIndex);
        }

        return ret;

    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;

        if (scrollBar != null) {
            scrollBar.setItemCount(itemCount);
        } else {
            if (rowCount < itemCount) {
                scrollBar = new Scene();
                scrollBar.setEnabled(enabled);

                scrollBar.configure(x + width,
                        y,
                        rowCount * height,
                        (itemCount),
                        rowCount);
                scrollBar.setTotal(rowCount * height);
                scrollBar.setRowCount(rowCount);
            }
        }
    }

    public int getRowCount() {
        return rowCount;
    }
}
