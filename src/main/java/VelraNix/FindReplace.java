/*
 * Builds a fixed-size find-and-replace window around a text pane and wires its buttons, check
 * boxes and popup menu to regex searches over the pane's text. Each search action compiles a
 * Pattern through getPattern, whose flags come from the three check boxes, and runs a Matcher over
 * the whole current text. Find steps through matches across clicks using isFirstFind, countFind
 * and the static startpos/endpos. Replace and Replace All rebuild the text with appendReplacement
 * and appendTail. Any change to a check box or to the find combo sets isFirstFind, so the next
 * Find starts again from the top.
 */
package VelraNix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FindReplace {

    private javax.swing.JFrame frm;
    private javax.swing.JComboBox cboFind;
    private javax.swing.JComboBox cboReplace;
    private javax.swing.JButton btnFind;
    private javax.swing.JButton btnReplace;
    private javax.swing.JButton btnReplaceAll;
    private javax.swing.JButton btnPaste;
    private javax.swing.JCheckBox chkOnlyWord;
    private javax.swing.JCheckBox chkSame;
    private javax.swing.JCheckBox chkSpecialCharacter;
    private javax.swing.JTextPane txtText;
    private javax.swing.JScrollPane jsp;
    private javax.swing.JLabel lblFind;
    private javax.swing.JLabel lblReplace;
    private javax.swing.JLabel lblCondition;
    private java.awt.Font fon, fon2, fon3, fon4, fon5;
    private javax.swing.JPopupMenu jpum;
    private javax.swing.JMenuItem jmiCut, jmiCopy, jmiPaste;
    /**
     * When true, the next Find click takes the first-match branch, which clears the counter and
     * selected range. The first Find sets it false, and the check box and find-combo listeners set
     * it back to true.
     */
    private boolean isFirstFind = true;
    /**
     * Static, so the range is shared by every instance. A Find that misses reselects whatever
     * range was stored by the last successful Find.
     */
    private static int startpos, endpos;
    /**
     * Number of matches already shown in the current cycle of Find clicks. Each later click skips
     * this many matches before looking for the next one.
     */
    private static int countFind = 0;
    /**
     * Guards the one-time conversion of '\r' characters in the Find handler; nothing shown sets it
     * back to true.
     */
    private boolean isNewText = true;

    /**
     * Any exception raised while building the window or wiring listeners is rethrown as a plain
     * Exception that carries only the original message.
     */
    public FindReplace() throws Exception {
        try {
            frm = new JFrame();
            Toolkit kit = Toolkit.getDefaultToolkit();
            Dimension d = kit.getScreenSize();
            int w = d.width;
            int h = d.height;
            // create new font fon
            fon = new Font("Limon S1", Font.PLAIN, 26);

            jpum = new javax.swing.JPopupMenu();
            jmiCut = new JMenuItem("Cut");
            jmiCopy = new JMenuItem("Copy");
            jmiPaste = new JMenuItem("Paste");

            jpum.add(jmiCut);
            jpum.add(jmiCopy);
            jpum.add(jmiPaste);

            //create panel for find label, find combobox and find button
            JPanel p1 = new JPanel();
            p1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
            cboFind = new JComboBox();
            // Editable, so typed text becomes the selected item that the handlers read through
            // getSelectedItem().toString().
            cboFind.setEditable(true);
            fon3 = new Font("Khmer Kep", Font.PLAIN, 16);
            cboFind.setFont(fon3);
            btnFind = new JButton("EsVgrk");
            btnFind.setFont(fon);
            lblFind = new JLabel("EsVgrk");
            fon4 = new Font("Limon S1", Font.BOLD, 24);
            lblFind.setFont(fon4);
            p1.add(lblFind);
            p1.add(cboFind);
            p1.add(btnFind);

            JPanel p2 = new JPanel();
            // Stacks Replace above Replace All. The panel is nested into p3, so both buttons sit
            // to the right of the replace combo.
            p2.setLayout(new java.awt.GridLayout(2, 1));
            btnReplace = new JButton("CMnYs");
            btnReplace.setFont(fon);
            btnReplaceAll = new JButton("CMnYsTaMgGs;");
            btnReplaceAll.setFont(fon);
            p2.add(btnReplace);
            p2.add(btnReplaceAll);

            JPanel p3 = new JPanel();
            p3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
            cboReplace = new JComboBox();
            cboReplace.setEditable(true);
            cboReplace.setFont(fon3);
            lblReplace = new JLabel("   CMnYs");
            lblReplace.setFont(fon4);
            p3.add(lblReplace);
            p3.add(cboReplace);

            p3.add(p2);

            JPanel p4 = new JPanel();
            p4.setLayout(new GridLayout(2, 1));
            p4.add(p1);
            p4.add(p3);

            JPanel p5 = new JPanel();
            // Five rows: the red heading label, the three option check boxes, then the paste
            // button.
            p5.setLayout(new GridLayout(5, 1));
            fon5 = new Font("Limon S1", Font.BOLD, 26);
            lblCondition = new JLabel("Binit\u00fclk\u00e7x\u00bdN\u00d1 \u00b3");
            lblCondition.setFont(fon5);
            lblCondition.setForeground(Color.red);
            p5.add(lblCondition);
            chkOnlyWord = new JCheckBox("EtBak\u00fcTaMgmUl");
            chkOnlyWord.setFont(fon);
            chkSame = new JCheckBox("krNI dMNUc");
            chkSame.setFont(fon);
            chkSpecialCharacter = new JCheckBox("kenSamniy\u00bdt");
            chkSpecialCharacter.setFont(fon);
            p5.add(chkOnlyWord);
            p5.add(chkSame);
            p5.add(chkSpecialCharacter);
            
            // add button paste
            btnPaste = new JButton("Paste Text");
            btnPaste.setMnemonic('P');
            p5.add(btnPaste);


            JPanel p6 = new JPanel();
            p6.setLayout(new FlowLayout(FlowLayout.LEFT));
            p6.add(p4);
            // A label of spaces used only as a horizontal gap between the search fields and the
            // options column.
            p6.add(new JLabel("                      "));
            p6.add(p5);

            JPanel p = new JPanel();
            p.setLayout(new GridLayout(2, 1));
            txtText = new JTextPane();
            fon2 = new Font("Khmer Kep", Font.PLAIN, 16);
            txtText.setFont(fon2);
            txtText.setSelectionColor(Color.BLUE);
            txtText.setSelectedTextColor(Color.WHITE);

            txtText.add(jpum);
            // With horizontal scrolling off, the pane wraps long lines instead of widening.
            jsp = new JScrollPane(txtText, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            p.add(p6);
            p.add(jsp);

            JPanel pp = new JPanel();
            pp.setLayout(new BorderLayout());
            pp.add(p, BorderLayout.CENTER);
            pp.add(new JLabel("   "), BorderLayout.EAST);
            pp.add(new JLabel("   "), BorderLayout.WEST);
            pp.add(new JLabel("   "), BorderLayout.NORTH);
            pp.add(new JLabel("   "), BorderLayout.SOUTH);

            frm.getContentPane().add(pp);
            frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frm.setTitle("PAN Localization Cambodia (PLC) of IDRC: Find and Replace");
            frm.setSize(600, 490);
            // Centres the 600x490 frame; on a 1920x1080 screen the top-left corner lands at (660,
            // 295).
            frm.setLocation((w-600)/2, (h-490)/2);
            frm.setResizable(false);
            frm.setVisible(true);

            btnFind.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // This runs only on the first Find click, so text typed or pasted afterwards
                    // is not converted here.
                    if (isNewText) {
                        // replace carriage returns with zero-width spaces
                        for (int i = 0; i < txtText.getText().length(); i++) {
                            if (txtText.getText().charAt(i) == '\r') {
                                // String.replace(char, char) swaps every '\r' at once, so the loop
                                // changes the text on its first hit and later passes find none.
                                // The zero-width space has the same length as '\r', so the text
                                // length does not change.
                                txtText.setText(txtText.getText().replace(txtText.getText().charAt(i), '\u200b'));
                            }
                        }
                        isNewText = false;
                    }
                ChkCombo(cboFind);
                
                // Later clicks re-run the pattern from the start of the current text rather than
                // keeping a Matcher between clicks.
                if (isFirstFind != true) {
                    Pattern p = getPattern(cboFind.getSelectedItem().toString());
                    Matcher m = p.matcher(txtText.getText());
                    StringBuffer sb = new StringBuffer();
                    boolean found = false;
                    // skip the matches already shown
                    for (int i = 0; i < countFind; i++) {
                        m.find();
                    }
                    // Trace for text "a b a" and find "a": the first click selects 0..1 with count
                    // 1. The second skips one match and selects 4..5 with count 2. The third finds
                    // nothing and resets the count to 0. The fourth selects 0..1 again.
                    countFind++;
                    if (m.find()) {
                        found = true;

                        startpos = m.start();
                        endpos = m.end();
                    }
                    m.appendTail(sb);


                    // The reset lets the next click wrap to the first match. Because startpos and
                    // endpos are not touched on a miss, the previous selection is shown again.
                    if (!found) {
                        countFind = 0;
                        JOptionPane.showMessageDialog(null, "Cannot find this word. ", "Find and Replace", JOptionPane.INFORMATION_MESSAGE);
                    }

                    txtText.grabFocus();
                    // The focus has to be in the pane before select, or the highlight is not
                    // shown.
                    txtText.select(startpos, endpos);
                } else {
                    Pattern p = getPattern(cboFind.getSelectedItem().toString());
                    Matcher m = p.matcher(txtText.getText());
                    StringBuffer sb = new StringBuffer();
                    boolean found = false;
                    // Reset first, so a miss selects an empty range at offset 0 and the count starts
                    // afresh.
                    startpos = 0;
                    endpos = 0;
                    countFind = 0;
                    // Only the first match is used here; countFind becomes 1, so the next click
                    // skips it.
                    if (m.find()) {
                        found = true;
                        countFind++;
                        m.appendReplacement(sb, "");
                        startpos = m.start();
                        endpos = m.end();
                    }
                    m.appendTail(sb);
                    if (!found) {
                        JOptionPane.showMessageDialog(null, "Cannot find this word. ", "Find and Replace", JOptionPane.INFORMATION_MESSAGE);
                    }

                    txtText.grabFocus();
                    txtText.select(startpos, endpos);

                    // Set after the first search whether or not it matched, so the next click
                    // always takes the stepping branch.
                    isFirstFind = false;
                }

            }
            });

            btnReplace.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    // Adds the replace text to its combo's history. The find text is read but not
                    // added here.
                    ChkCombo(cboReplace);
                    Pattern p = getPattern(cboFind.getSelectedItem().toString());
                    Matcher m = p.matcher(txtText.getText());
                    StringBuffer sb = new StringBuffer();
                    boolean found = false;

                    // These locals shadow the static fields, so Replace leaves Find's stored range
                    // unchanged.
                    int startpos = 0;
                    int endpos = 0;
                    // Always acts on the first match from the top of the text, regardless of which
                    // match Find last selected. On a miss the rebuilt text equals the original,
                    // and the selection is 0..0.
                    if (m.find()) {
                        found = true;
                        // appendReplacement treats '$' and '\' in the replacement string as group
                        // references and escapes, not as literal characters.
                        m.appendReplacement(sb, cboReplace.getSelectedItem().toString());
                        startpos = m.start();
                        // After appendReplacement, sb holds the text before the match plus the
                        // replacement, so its length is the replacement's end offset. For
                        // "abcabc", find "b" and replace "XY", sb is "aXY", so 1..3 is selected.
                        endpos = sb.length();
                    }
                    m.appendTail(sb);
                    if (!found) {
                        JOptionPane.showMessageDialog(null, "Cannot find this word. ", "Find and Replace", JOptionPane.INFORMATION_MESSAGE);
                    }
                    txtText.setText("");
                    txtText.setText(String.valueOf(sb));


                    txtText.grabFocus();
                    txtText.select(startpos, endpos);
                }
            });

            btnReplaceAll.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    ChkCombo(cboReplace);
                    Pattern p = getPattern(cboFind.getSelectedItem().toString());
                    Matcher m = p.matcher(txtText.getText());
                    StringBuffer sb = new StringBuffer();
                    boolean found = false;
                    // Collects every match into sb in one pass; the pane is only rewritten when at
                    // least one match was found.
                    while (m.find()) {
                        found = true;
                        m.appendReplacement(sb, cboReplace.getSelectedItem().toString());
                    }
                    m.appendTail(sb);
                    if (found) {
                        JOptionPane.showMessageDialog(null, "Replacements are made. ", "Find and Replace", JOptionPane.INFORMATION_MESSAGE);
                        txtText.setText("");
                        txtText.setText(String.valueOf(sb));
                    } else {
                        JOptionPane.showMessageDialog(null, "Cannot find this word. ", "Find and Replace", JOptionPane.INFORMATION_MESSAGE);
                    }
                    
                    txtText.grabFocus();
                    
                }
            });

            chkOnlyWord.addChangeListener(new ChangeListener() {

                // Changing an option changes how getPattern compiles the pattern, so the Find
                // cycle restarts.
                public void stateChanged(ChangeEvent ce) {
                    isFirstFind = true;
                }
            });

            chkSame.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent ce) {
                    isFirstFind = true;
                }
            });

            chkSpecialCharacter.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent ce) {
                    isFirstFind = true;
                }
            });

            cboFind.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent ie) {
                    isFirstFind = true;
                    // An empty find text disables both replace buttons; picking or typing a
                    // non-empty entry enables all three buttons.
                    if (cboFind.getSelectedItem().toString().equalsIgnoreCase("")) {
                        btnReplace.setEnabled(false);
                        btnReplaceAll.setEnabled(false);
                    } else {
                        btnFind.setEnabled(true);
                        btnReplace.setEnabled(true);
                        btnReplaceAll.setEnabled(true);
                    }
                }
            });

            txtText.addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent me) {
                    // The popup is attached as the pane's component menu on the first click, so
                    // right-clicks before any click show no menu.
                    txtText.setComponentPopupMenu(jpum);
                }

                public void mousePressed(MouseEvent me) {
                }

                public void mouseReleased(MouseEvent me) {
                }

                public void mouseEntered(MouseEvent me) {
                }

                public void mouseExited(MouseEvent me) {
                }
            });


            jmiCopy.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    txtText.copy();
                }
            });
            jmiCut.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    txtText.cut();
                }
            });
            jmiPaste.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    txtText.paste();
                    // Pasted text can bring new '\r' characters, so the same conversion as in the
                    // first Find is repeated after each paste.
                    for (int i = 0; i < txtText.getText().length(); i++) {
                        if (txtText.getText().charAt(i) == '\r') {
                            txtText.setText(txtText.getText().replace(txtText.getText().charAt(i), '\u200b'));
                        }
                    }
                }
            });
            
            btnPaste.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent ae) {
                    txtText.paste();
                    for (int i = 0; i < txtText.getText().length(); i++) {
                        if (txtText.getText().charAt(i) == '\r') {
                            txtText.setText(txtText.getText().replace(txtText.getText().charAt(i), '\u200b'));
                        }
                    }
                }
            });


        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Adds the combo's current text to its item list unless an entry equal to it, ignoring case,
     * already exists. An empty list receives the text directly. A null selection would fail at
     * toString().
     */
    private void ChkCombo(JComboBox icombo) {
        String sTMP = "";
        boolean found = false;
        sTMP = icombo.getSelectedItem().toString();
        if (icombo.getItemCount() > 0) {
            for (int i = 0; i < icombo.getItemCount(); i++) {
                if (icombo.getItemAt(i).toString().equalsIgnoreCase(sTMP)) {
                    found = true;
                }
            }
        } else {
            icombo.addItem(sTMP);
            return;
        }
        if (!found) {
            icombo.addItem(sTMP);
        }
    }

    /**
     * Each selected box overwrites the previous choice, so when several are ticked the last test
     * wins. Same-case beats only-word, and only-word beats special-character. Ticking any box
     * compiles the text as a regex, so malformed input makes Pattern.compile throw
     * PatternSyntaxException.
     */
    public Pattern getPattern(String text) {
        Pattern rule = null;
        if (chkSpecialCharacter.isSelected()) {
            rule = Pattern.compile(text, Pattern.MULTILINE);
        }
        if (chkOnlyWord.isSelected()) {
            rule = Pattern.compile(text, Pattern.CANON_EQ | Pattern.MULTILINE);
        }
        if (chkSame.isSelected()) {
            rule = Pattern.compile(text, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        }
        // With no option ticked, the text is matched literally and regex metacharacters have no
        // special meaning.
        if (!chkOnlyWord.isSelected() && !chkSame.isSelected() && !chkSpecialCharacter.isSelected()) {
            rule = Pattern.compile(text, Pattern.LITERAL);
        }
        return rule;
    }
}
