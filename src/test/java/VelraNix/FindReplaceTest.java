/*
 * Tests the find-and-replace window by building a real FindReplace, reaching its private Swing
 * parts by field name, and acting on them on the event thread. Each test gets a fresh window in
 * open() holding TEXT, and close() disposes its frame. type() commits a combo-box value, click()
 * presses a button and returns the message dialog it raised, and the assertFind and assertSelected
 * helpers check the resulting selection. In TEXT, "cat" lies at 0-3, 9-12 and 22-25, and the test
 * offsets are counted from there.
 */
package VelraNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the real window, one test for each job it offers, each click on the event thread.
 */
public class FindReplaceTest {

    /**
     * The newline is at 8, so the second "cat" starts at 9 and the last one at 22.
     */
    private static final String TEXT = "cat dog.\ncat Dog\nbird cat";
    /**
     * The expected message texts keep their trailing space, because click() compares the dialog
     * message exactly.
     */
    private static final String MISSING = "Cannot find this word. ";
    private static final String REPLACED = "Replacements are made. ";

    private FindReplace window;
    private JTextPane txtText;

    @Before
    public void open() throws Exception {
        // The window is built on the calling thread, and only later steps are moved onto the event
        // thread.
        window = new FindReplace();
        txtText = part("txtText");
        setText(TEXT);
    }

    @After
    public void close() throws Exception {
        // The frame is read through reflection because it is a private field.
        final JFrame frm = part("frm");
        SwingUtilities.invokeAndWait(() -> frm.dispose());
    }

    @Test
    public void mainShowsOneCentredFixedFrame() throws Exception {
        // Disposes the frame from open() first, so that the loop below sees only the frame main()
        // creates; otherwise the "one frame" check would fail.
        close();
        MainInterface.main(new String[0]);
        JFrame shown = null;
        for (Frame f : Frame.getFrames()) {
            // Disposed frames stay in Frame.getFrames(), so isDisplayable() leaves out the ones
            // earlier tests have closed.
            if (f instanceof JFrame && f.isDisplayable()) {
                assertNull("one frame", shown);
                shown = (JFrame) f;
            }
        }
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals("PAN Localization Cambodia (PLC) of IDRC: Find and Replace", shown.getTitle());
        assertEquals(new Dimension(600, 490), shown.getSize());
        // Centring example: on a 1920 by 1080 screen, x is (1920-600)/2 = 660 and y is
        // (1080-490)/2 = 295.
        assertEquals((screen.width - 600) / 2, shown.getX());
        assertEquals((screen.height - 490) / 2, shown.getY());
        assertTrue(shown.isShowing());
        assertFalse(shown.isResizable());
        assertEquals(JFrame.EXIT_ON_CLOSE, shown.getDefaultCloseOperation());
        SwingUtilities.invokeAndWait(shown::dispose);
    }

    @Test
    public void findStepsThroughMatchesAndStartsAgainAfterAChange() throws Exception {
        type("cboFind", "cat");
        assertFind(0, 3);
        assertFind(9, 12);
        type("cboFind", "at");
        // Changing the find text restarts the search from the top, so "at" is found at 1-3 and not
        // after 12.
        assertFind(1, 3);
        assertFind(10, 12);
        assertFind(23, 25);
        assertEquals(MISSING, click("btnFind"));
        // A failed search leaves the last match selected, and the next Find starts again from the
        // first match.
        assertSelected(23, 25);
        assertFind(1, 3);
        click("chkSpecialCharacter");
        // Toggling an option box also restarts the search from the top.
        assertFind(1, 3);
        assertFind(10, 12);
        type("cboFind", "zebra");
        assertEquals(MISSING, click("btnFind"));
    }

    @Test
    public void optionBoxesChooseHowTheFindTextMatches() throws Exception {
        type("cboFind", "c.t");
        // With the box off, the dot is taken literally, so "c.t" finds nothing.
        assertEquals(MISSING, click("btnFind"));
        click("chkSpecialCharacter");
        // With the box on, "^" matches at each line start, so only the "cat" at 0 and the one at 9
        // are found, not the one at 22.
        type("cboFind", "^c.t");
        assertFind(0, 3);
        assertFind(9, 12);
        click("chkSpecialCharacter");
        click("chkOnlyWord");
        setText("cat cafe\u0301");
        type("cboFind", "caf\u00e9");
        // The decomposed "e" plus combining accent at 7-8 matches the single composed "é", so the
        // match runs 4-9 and is five characters long.
        assertFind(4, 9);
        click("chkSame");
        assertEquals(MISSING, click("btnFind"));
        type("cboFind", "C.T");
        assertFind(0, 3);
    }

    @Test
    public void replaceChangesTheFirstMatchAndSelectsIt() throws Exception {
        type("cboFind", "cat");
        type("cboReplace", "cow");
        assertNull(click("btnReplace"));
        // Only the first "cat" is replaced, and the replacement is left selected.
        assertEquals("cow dog.\ncat Dog\nbird cat", txtText.getText());
        assertSelected(0, 3);
        type("cboFind", "zebra");
        assertEquals(MISSING, click("btnReplace"));
    }

    @Test
    public void replaceAllFollowsTheOptionBoxes() throws Exception {
        type("cboFind", ".");
        type("cboReplace", "!");
        assertEquals(REPLACED, click("btnReplaceAll"));
        // The dot is literal here, so only the full stop at 7 changes.
        assertEquals("cat dog!\ncat Dog\nbird cat", txtText.getText());
        click("chkSame");
        type("cboFind", "CAT");
        type("cboReplace", "cow");
        assertEquals(REPLACED, click("btnReplaceAll"));
        // After chkSame is clicked, the upper-case "CAT" replaces all three lower-case matches.
        assertEquals("cow dog!\ncow Dog\nbird cow", txtText.getText());
        type("cboFind", "zebra");
        assertEquals(MISSING, click("btnReplaceAll"));
        // A failed Replace All leaves the text as it was.
        assertEquals("cow dog!\ncow Dog\nbird cow", txtText.getText());
    }

    @Test
    public void historyKeepsEachTextOnceAndEmptyFindDisablesReplace() throws Exception {
        setText("cat CAT");
        type("cboFind", "cat");
        click("btnFind");
        click("btnFind");
        type("cboReplace", "dog");
        click("btnReplace");
        type("cboFind", "CAT");
        click("btnFind");
        type("cboReplace", "DOG");
        assertEquals(REPLACED, click("btnReplaceAll"));
        // Texts entered more than once, "cat" and "CAT", "dog" and "DOG", end up as a single
        // history item in each box.
        assertEquals(1, this.<JComboBox>part("cboFind").getItemCount());
        assertEquals(1, this.<JComboBox>part("cboReplace").getItemCount());
        type("cboFind", "");
        assertFalse(this.<AbstractButton>part("btnReplace").isEnabled());
        assertFalse(this.<AbstractButton>part("btnReplaceAll").isEnabled());
        type("cboFind", "dog");
        assertTrue(this.<AbstractButton>part("btnFind").isEnabled());
        assertTrue(this.<AbstractButton>part("btnReplace").isEnabled());
        assertTrue(this.<AbstractButton>part("btnReplaceAll").isEnabled());
    }

    @Test
    public void pasteTextInsertsTheClipboard() throws Exception {
        setText("");
        // Uses the shared system clipboard, so the test depends on it being writable in the test
        // environment.
        clipboard().setContents(new StringSelection("pasted"), null);
        click("btnPaste");
        assertEquals("pasted", txtText.getText());
    }

    @Test
    public void textPaneMenuCopiesCutsAndPastes() throws Exception {
        setText("cat dog");
        SwingUtilities.invokeAndWait(() -> txtText.dispatchEvent(
                new MouseEvent(txtText, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        assertSame(part("jpum"), txtText.getComponentPopupMenu());
        // select() runs directly on the test thread, unlike setText(), which goes through the
        // event thread.
        txtText.select(0, 3);
        click("jmiCopy");
        assertEquals("cat", clipboard().getData(DataFlavor.stringFlavor));
        txtText.select(4, 7);
        click("jmiCut");
        assertEquals("dog", clipboard().getData(DataFlavor.stringFlavor));
        assertEquals("cat ", txtText.getText());
        txtText.setCaretPosition(0);
        click("jmiPaste");
        // The caret at 0 puts the cut "dog" in front of "cat ".
        assertEquals("dogcat ", txtText.getText());
    }

    @SuppressWarnings("unchecked")
    private <T> T part(String name) throws Exception {
        // Throws NoSuchFieldException if the field is renamed; a wrong T shows up as a
        // ClassCastException at the caller.
        Field field = FindReplace.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(window);
    }

    private Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    private void setText(final String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> txtText.setText(text));
    }

    /** Commits the text as typing it into the editable combo box and pressing Enter does. */
    private void type(String combo, final String text) throws Exception {
        final JComboBox box = part(combo);
        // On an editable combo box this sets the edited text, which is how type() commits a value.
        SwingUtilities.invokeAndWait(() -> box.setSelectedItem(text));
    }

    /**
     * Clicks the button on the event thread; returns the message it shows, after closing it, or
     * null when it shows none.
     */
    private String click(String button) throws Exception {
        final AbstractButton pressed = part(button);
        // invokeLater rather than invokeAndWait, so that a modal dialog opened by the click does
        // not block this thread.
        SwingUtilities.invokeLater(pressed::doClick);
        final JDialog[] shown = new JDialog[1];
        // Runs once the click is done, or inside the modal loop of the message it shows.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    shown[0] = (JDialog) w;
                }
            }
        });
        if (shown[0] == null) {
            return null;
        }
        // Relies on the dialog's content pane holding the JOptionPane as its first child.
        final JOptionPane pane = (JOptionPane) shown[0].getContentPane().getComponent(0);
        // Setting the value closes the dialog, which ends its modal loop.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        // An empty task flushes the queue, so the click handler finishes before the message is
        // returned.
        SwingUtilities.invokeAndWait(() -> { });
        return String.valueOf(pane.getMessage());
    }

    private void assertFind(int start, int end) throws Exception {
        assertNull(click("btnFind"));
        assertSelected(start, end);
    }

    private void assertSelected(int start, int end) {
        // Start and end are joined into one string so that a failure shows both offsets together.
        assertEquals(start + "-" + end, txtText.getSelectionStart() + "-" + txtText.getSelectionEnd());
    }
}
