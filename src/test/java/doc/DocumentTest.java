/*
 * Checks that putText writes characters with one attribute per cell and drops whatever falls
 * outside the 5 by 2 grid, and that clear turns every cell back to a space with NORMAL.
 */
package doc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DocumentTest
    {
    private static String row(Document doc, int row)
        {
        StringBuilder text = new StringBuilder();
        for (int col = 0; col < doc.getCols(); col++) text.append(doc.getChar(row, col));
        return text.toString();
        }

    @Test
    public void writesTextClippedAtTheEdges()
        {
        Document doc = new Document(5, 2);
        doc.putText(0, 3, Document.INPUT, "abcd");
        // Starting at column -2 puts x and y off the left edge, so only z lands, in column 0.
        doc.putText(1, -2, Document.BOLD, "xyz");
        doc.putText(2, 0, Document.BOLD, "gone");
        doc.putText(-1, 0, Document.BOLD, "gone");
        assertEquals("   ab", row(doc, 0));
        assertEquals("z    ", row(doc, 1));
        assertEquals(Document.INPUT, doc.getAttr(0, 4));
        assertEquals(Document.NORMAL, doc.getAttr(0, 2));
        assertEquals(Document.BOLD, doc.getAttr(1, 0));

        doc.clear();
        assertEquals("     ", row(doc, 0));
        assertEquals(Document.NORMAL, doc.getAttr(1, 0));
        }
    }
