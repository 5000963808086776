/*
 * Holds the screen state that the session draws: a rows-by-cols grid of characters with one
 * attribute per cell, a cursor position, and a bit set of features sent at login. IOHandler's
 * reading thread writes it while the view's painting reads it, so every accessor of mutable state
 * is synchronized on the instance. The grid starts blank with NORMAL attributes, and clear
 * restores that state.
 */
package doc;

import java.util.Arrays;

/**
 * The screen that the server sends: a grid of characters with an attribute each, a cursor, and
 * the features that the client forces on at login.
 */
public class Document
    {
    public static final int NORMAL = 0;
    public static final int BOLD = 1;
    public static final int INPUT = 2;

    private final int cols;
    private final int rows;
    private final char[][] chars;
    private final int[][] attrs;
    private int cursorRow = 0;
    private int cursorCol = 0;
    private int forceFeatures = 0;

    public Document(int cols, int rows)
        {
        this.cols = cols;
        this.rows = rows;
        chars = new char[rows][cols];
        attrs = new int[rows][cols];
        clear();
        }

    public int getCols()
        {
        return cols;
        }

    public int getRows()
        {
        return rows;
        }

    public synchronized void clear()
        {
        for (int r = 0; r < rows; r++)
            {
            Arrays.fill(chars[r], ' ');
            Arrays.fill(attrs[r], NORMAL);
            }
        }

    /** Writes text from (row, col) on, clipped at the grid's edge. */
    public synchronized void putText(int row, int col, int attr, String text)
        {
        // A row outside the grid drops the whole text.
        if (row < 0 || row >= rows) return;
        for (int i = 0; i < text.length(); i++)
            {
            int c = col + i;
            // With 80 columns, col -2 and "Menu" skip M and e and write "nu" into columns 0 and 1,
            // while col 78 writes "Me" and stops at the edge.
            if (c < 0) continue;
            if (c >= cols) break;
            chars[row][c] = text.charAt(i);
            attrs[row][c] = attr;
            }
        }

    public synchronized char getChar(int row, int col)
        {
        return chars[row][col];
        }

    public synchronized int getAttr(int row, int col)
        {
        return attrs[row][col];
        }

    public synchronized void setCursor(int row, int col)
        {
        cursorRow = row;
        cursorCol = col;
        }

    public synchronized int getCursorRow()
        {
        return cursorRow;
        }

    public synchronized int getCursorCol()
        {
        return cursorCol;
        }

    public synchronized void addForceFeature(int feature)
        {
        // ORed in, so adding the same feature twice changes nothing and features add up until
        // login reads them.
        forceFeatures |= feature;
        }

    public synchronized int getForceFeatures()
        {
        return forceFeatures;
        }
    }
