/*
 * Drives a VerificationPanel with a real MapController only through its components, the way a user
 * works the screen. Tests dispatch mouse events to the map canvas and the table, click buttons,
 * and read the status text, row backgrounds and painted pixels. Helpers turn a 16-bit row set into
 * clicks on outputs and map cells. solve builds a right answer for in1 in2, which tests then spoil
 * one part at a time. Saving and loading go through the real file dialog, found among the open
 * windows. The status assertions compare English texts.
 */
package com.prinora.veriluoc.karnaugh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cburch.logisim.util.LocaleManager;
import com.prinora.veriluoc.medals.MapController;
import com.prinora.veriluoc.util.Language;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Karnaugh-map screen worked through its own components and listeners, as a user works it.
 */
public class VerificationPanelTest {
   /** The function in1 in2: rows 12 to 15, the map's third row (in1 in2 = 11). */
   private static final int ONES = 0xF000;
   /**
    * Colours are 24-bit RGB values, compared after the alpha byte is masked off.
    */
   private static final int RED = 0xFF0000, BLUE = 0x0000FF, GRAY = 0x808080, BLACK = 0;

   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * JUnit creates a new test instance for each test, so every test starts with a new panel and
    * controller.
    */
   private VerificationPanel panel = new VerificationPanel(new MapController());

   private static void mouse(Component c, int id, int x, int y) {
      // The event has click count 1 and button 1, and goes through the component's listeners
      // synchronously.
      c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
   }

   /** A mouse event on the centre of a map cell. */
   private void map(int id, int column, int row) {
      // A cell's centre: column 1, row 2 gives x = 45 + 36 + 18 = 99 and y = 30 + 72 + 18 = 120.
      mouse(panel.mapCanvas, id, 45 + column * 36 + 18, 30 + row * 36 + 18);
   }

   private void clickOutput(int row) {
      // The Output cell is selected before the release because the controller reads the table's
      // selected row and column then.
      panel.truthTable.changeSelection(row, 4, false, false);
      mouse(panel.truthTable, MouseEvent.MOUSE_RELEASED, 1, 1);
   }

   private String output(int row) {
      return (String) panel.truthTable.getValueAt(row, 4);
   }

   /** Sets every row's output: 1 for the rows in ones, else 0. */
   private void fillOutputs(int ones) {
      for (int r = 0; r < 16; r++) {
         clickOutput(r);
         // One click gives 1 and a second gives 0, so every row ends as 1 or 0, never blank.
         if ((ones >> r & 1) == 0) {
            clickOutput(r);
         }
      }
   }

   /** Edits every map cell: 1 for the rows in ones, else 0. */
   private void fillMap(int ones) {
      panel.editToggle.doClick();
      for (int r = 0; r < 16; r++) {
         // Reverses the Gray placement. Row 14 (binary 1110) gives column 2 ^ 1 = 3 and map row 3
         // ^ 1 = 2, which the controller maps back to 3 * 4 + 2 = 14.
         int column = (r & 3) ^ (r & 3) >> 1, row = (r >> 2) ^ (r >> 3);
         map(MouseEvent.MOUSE_PRESSED, column, row);
         if ((ones >> r & 1) == 0) {
            map(MouseEvent.MOUSE_PRESSED, column, row);
         }
      }
   }

   private void select(int column1, int row1, int column2, int row2) {
      panel.selectToggle.doClick();
      map(MouseEvent.MOUSE_PRESSED, column1, row1);
      map(MouseEvent.MOUSE_DRAGGED, column2, row2);
      // Pressing, dragging and releasing over the far corner produce one selection that spans both
      // cells.
      map(MouseEvent.MOUSE_RELEASED, column2, row2);
   }

   /** The whole work for in1 in2, right. */
   private void solve() {
      fillOutputs(ONES);
      fillMap(ONES);
      // Map row 2 is in1 in2 = 11, so its four columns hold rows 12 to 15: one group 4 wide and 1
      // high.
      select(0, 2, 3, 2);
      panel.expressionArea.setText("in1 in2");
   }

   /** Ticks the given check boxes, presses Verify and returns the status. */
   private String verify(JCheckBox... parts) {
      for (JCheckBox part : parts) {
         // Boxes are only ever ticked here, so boxes ticked by an earlier call in the same test
         // stay chosen.
         part.setSelected(true);
      }
      mouse(panel.verifyButton, MouseEvent.MOUSE_RELEASED, 1, 1);
      return panel.statusLabel.getText();
   }

   private String verifyAll() {
      return verify(panel.trueTableCheck, panel.editionCheck, panel.selectionsCheck, panel.expressionCheck, panel.detailedCheck);
   }

   private boolean redRow(int row) {
      // Reads the background that the table's prepareRenderer gives column 0 of the row.
      return panel.truthTable.prepareRenderer(panel.truthTable.getCellRenderer(row, 0), row, 0).getBackground().equals(Color.RED);
   }

   private BufferedImage paintMap() {
      // 195 by 186 pixels holds the grid's far corner at (189, 174), with room to spare.
      BufferedImage image = new BufferedImage(195, 186, BufferedImage.TYPE_INT_RGB);
      panel.mapCanvas.setSize(195, 186);
      Graphics g = image.getGraphics();
      panel.mapCanvas.paint(g);
      g.dispose();
      return image;
   }

   /** The colour just inside the top left corner of a map cell. */
   private static int cellColour(BufferedImage map, int column, int row) {
      // One pixel in from the corner lies inside any red fill but clear of the black border and
      // the centred value.
      return map.getRGB(45 + column * 36 + 1, 30 + row * 36 + 1) & 0xFFFFFF;
   }

   /** Clicks the button and answers its file dialog with the file. */
   private static void throughDialog(AbstractButton button, File file) throws Exception {
      // The click runs later on the event thread, where the file dialog blocks. The test thread
      // polls every 50 ms, up to 200 times or ten seconds, for a showing dialog whose first
      // content component is a JFileChooser.
      SwingUtilities.invokeLater(button::doClick);
      JFileChooser chooser = null;
      for (int i = 0; i < 200 && chooser == null; i++) {
         Thread.sleep(50);
         for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
               chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
            }
         }
      }
      assertNotNull("no file dialog", chooser);
      JFileChooser dialog = chooser;
      // Approving on the event thread closes the dialog so save or load can continue. The empty
      // invokeAndWait returns once those queued events have finished.
      SwingUtilities.invokeAndWait(() -> {
         dialog.setSelectedFile(file);
         dialog.approveSelection();
      });
      SwingUtilities.invokeAndWait(() -> { });
   }

   @Test
   public void truthTableListsTheRowsAndCyclesTheOutput() {
      assertEquals(16, panel.truthTable.getRowCount());
      for (int r = 0; r < 16; r++) {
         for (int c = 0; c < 4; c++) {
            // Column c is bit 3 - c of the row index, so row 5 reads 0, 1, 0, 1.
            assertEquals(String.valueOf((r >> (3 - c)) & 1), panel.truthTable.getValueAt(r, c));
         }
         assertEquals("", output(r));
      }
      assertTrue(panel.saveButton.isEnabled() && panel.in1Button.isEnabled() && panel.detailedCheck.isEnabled());
      clickOutput(5);
      assertEquals("1", output(5));
      clickOutput(5);
      assertEquals("0", output(5));
      clickOutput(5);
      assertEquals("", output(5));
      // A click on an input column leaves both that column and the output unchanged.
      panel.truthTable.changeSelection(5, 1, false, false);
      mouse(panel.truthTable, MouseEvent.MOUSE_RELEASED, 1, 1);
      assertEquals("1", panel.truthTable.getValueAt(5, 1));
      assertEquals("", output(5));
   }

   @Test
   public void editToolCyclesACellAndNoToolIgnoresTheMouse() {
      clickOutput(0);
      // With no tool chosen, the press leaves row 0's cell blank while its output is 1.
      map(MouseEvent.MOUSE_PRESSED, 0, 0);
      assertEquals("Wrong: Map Edition", verify(panel.editionCheck));
      panel.editToggle.doClick();
      assertTrue(panel.editToggle.isSelected());
      map(MouseEvent.MOUSE_PRESSED, 0, 0);
      assertEquals("All correct", verify());
      // Cell and output both go to 0 here, and then both to blank, so each check still passes.
      map(MouseEvent.MOUSE_PRESSED, 0, 0);
      clickOutput(0);
      assertEquals("All correct", verify());
      map(MouseEvent.MOUSE_PRESSED, 0, 0);
      clickOutput(0);
      assertEquals("All correct", verify());
   }

   @Test
   public void selectToolDragsASelectionAndDeleteToolRemovesIt() {
      clickOutput(0);
      clickOutput(1);
      // Rows 0 and 1 are the only ones, and the 2 by 1 selection covers exactly those.
      select(0, 0, 1, 0);
      assertEquals("All correct", verify(panel.selectionsCheck));
      // A drag is painted as it goes; released outside the grid it makes no selection.
      map(MouseEvent.MOUSE_PRESSED, 2, 2);
      map(MouseEvent.MOUSE_DRAGGED, 3, 3);
      // Inset 2 puts the preview's top edge at y = 30 + 72 + 2 = 104, and x 153 lies between its
      // rounded corners.
      assertEquals(GRAY, paintMap().getRGB(45 + 2 * 36 + 36, 30 + 2 * 36 + 2) & 0xFFFFFF);
      // The release at (190, 5) is outside the grid, so no selection is added.
      mouse(panel.mapCanvas, MouseEvent.MOUSE_RELEASED, 190, 5);
      assertEquals("All correct", verify());
      panel.deleteToggle.doClick();
      // Removing the only selection leaves rows 0 and 1 uncovered.
      map(MouseEvent.MOUSE_PRESSED, 1, 0);
      assertEquals("Wrong: Selections", verify());
   }

   @Test
   public void keypadWritesTheExpressionAndDelRemovesTheLastWord() {
      panel.in1Button.doClick();
      panel.negToggle.doClick();
      panel.in2Button.doClick();
      panel.plusButton.doClick();
      panel.posToggle.doClick();
      panel.in3Button.doClick();
      panel.in4Button.doClick();
      // Each keypad word ends in a space, the prime follows in2, and the plus is written as ' + '.
      assertEquals("in1 in2' + in3 in4 ", panel.expressionArea.getText());
      // Each Del removes one word: in4 and in3 first, then '+', in2', and in1.
      panel.delButton.doClick();
      panel.delButton.doClick();
      assertEquals("in1 in2' + ", panel.expressionArea.getText());
      panel.delButton.doClick();
      panel.delButton.doClick();
      assertEquals("in1 ", panel.expressionArea.getText());
      panel.delButton.doClick();
      assertEquals("", panel.expressionArea.getText());
   }

   @Test
   public void verificationPassesARightWork() {
      solve();
      assertEquals("All correct", verifyAll());
      assertFalse(redRow(12));
   }

   @Test
   public void noPartChosenAsksForOne() {
      solve();
      clickOutput(3);
      // Only the detailed box is ticked, so no part is chosen and no row is marked.
      assertEquals("Choose what to verify", verify(panel.detailedCheck));
      assertFalse(redRow(3));
   }

   @Test
   public void theFirstWrongPartIsNamedAndDetailMarksIt() {
      solve();
      // One click turns row 3's 0 blank. The wrong expression is not reached because the truth
      // table is reported first.
      clickOutput(3);
      panel.expressionArea.setText("in1");
      assertEquals("Wrong: Truth Table: 1 rows", verifyAll());
      assertTrue(redRow(3));
      assertFalse(redRow(2));
      // Two more clicks go blank, 1, 0, which restores row 3.
      clickOutput(3);
      clickOutput(3);
      panel.editToggle.doClick();
      // Column 1 of map row 0 is truth-table row 1; one press turns its 0 blank.
      map(MouseEvent.MOUSE_PRESSED, 1, 0);
      assertEquals("Wrong: Map Edition: 1 cells", verify());
      assertEquals(RED, cellColour(paintMap(), 1, 0));
      assertNotEquals(RED, cellColour(paintMap(), 0, 0));
      map(MouseEvent.MOUSE_PRESSED, 1, 0);
      map(MouseEvent.MOUSE_PRESSED, 1, 0);
      // 'in1' is 1 on rows 8 to 15 but the ones are rows 12 to 15, so rows 8 to 11 differ.
      assertEquals("Wrong: Expression: 4 rows", verify());
      assertTrue(redRow(8));
      assertFalse(redRow(12));
      // The doubled plus fails the SUM pattern.
      panel.expressionArea.setText("in1 + + in2");
      assertEquals("Wrong: Expression: does not parse", verify());
   }

   @Test
   public void selectionsMustBeRightSizedHoldOnlyOnesAndCoverThem() {
      solve();
      // Adds a 3-wide selection over rows 0, 1 and 3: a side of 3 that also covers rows whose
      // output is 0.
      select(0, 0, 2, 0);
      assertEquals("Wrong: Selections: 1 bad, 0 cells uncovered", verifyAll());
      BufferedImage map = paintMap();
      // The second selection has inset 6, so its top edge is at y 36; x 99 is mid-edge.
      assertEquals(RED, map.getRGB(45 + 54, 30 + 6) & 0xFFFFFF);
      // The first selection has inset 3, so its top edge is at y = 30 + 72 + 3 = 105.
      assertEquals(BLUE, map.getRGB(45 + 72, 30 + 2 * 36 + 3) & 0xFFFFFF);
      panel.deleteToggle.doClick();
      map(MouseEvent.MOUSE_PRESSED, 0, 0);
      // With both selections deleted, rows 12 to 15 are uncovered.
      map(MouseEvent.MOUSE_PRESSED, 0, 2);
      assertEquals("Wrong: Selections: 0 bad, 4 cells uncovered", verify());
      assertEquals(RED, cellColour(paintMap(), 3, 2));
   }

   @Test
   public void withoutDetailOnlyTheMessageShows() {
      solve();
      panel.deleteToggle.doClick();
      map(MouseEvent.MOUSE_PRESSED, 0, 2);
      assertEquals("Wrong: Selections", verify(panel.selectionsCheck));
      // Without the detailed box, no cell is marked.
      assertNotEquals(RED, cellColour(paintMap(), 0, 2));
   }

   @Test
   public void aChangeDropsTheResultAndACheckBoxVerifiesAgain() {
      solve();
      assertEquals("All correct", verifyAll());
      // A typed key is fed straight to the area's key listeners; the assertion below expects it to
      // clear the status.
      for (KeyListener typed : panel.expressionArea.getKeyListeners()) {
         typed.keyTyped(new KeyEvent(panel.expressionArea, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
      }
      assertEquals("", panel.statusLabel.getText());
      panel.expressionArea.setText("in1");
      // doClick unticks the detailed box. That change alone verifies again and, without detail,
      // names only the part.
      panel.detailedCheck.doClick();
      assertEquals("Wrong: Expression", panel.statusLabel.getText());
   }

   @Test
   public void captionsFollowTheLocale() {
      assertEquals("Verify", panel.verifyButton.getText());
      LocaleManager.setLocale(new Locale("es"));
      try {
         assertEquals("Verificar", panel.verifyButton.getText());
         assertEquals("Guardar", panel.saveButton.getText());
         assertEquals("es", Language.getCode());
      } finally {
         // Restored in finally so later tests still see English texts.
         LocaleManager.setLocale(Locale.ENGLISH);
      }
      assertEquals("Verify", panel.verifyButton.getText());
   }

   @Test
   public void saveThenLoadGivesBackTheWork() throws Exception {
      solve();
      File file = new File(folder.getRoot(), "in1in2.map");
      throughDialog(panel.saveButton, file);
      assertEquals("Map saved", panel.statusLabel.getText());
      // The saved panel is kept so its outputs can be compared with the loaded ones.
      VerificationPanel saved = panel;
      panel = new VerificationPanel(new MapController());
      throughDialog(panel.loadButton, file);
      for (int r = 0; r < 16; r++) {
         assertEquals(saved.truthTable.getValueAt(r, 4), output(r));
      }
      assertEquals("in1 in2", panel.expressionArea.getText());
      // The full verification also compares the loaded cells and selections with the outputs.
      assertEquals("All correct", verifyAll());
   }

   @Test
   public void aForeignFileIsRefusedAndTheWorkStays() throws Exception {
      clickOutput(0);
      panel.expressionArea.setText("in1");
      File file = folder.newFile("notes.txt");
      // A properties file without the format tag, so load refuses it before changing anything.
      Files.writeString(file.toPath(), "outputs=1,0\n");
      throughDialog(panel.loadButton, file);
      assertEquals("Not a saved map", panel.statusLabel.getText());
      assertEquals("1", output(0));
      assertEquals("in1", panel.expressionArea.getText());
   }

   @Test
   public void thePrintedPageDrawsTheMapAndTheExpression() {
      select(0, 0, 1, 0);
      panel.expressionArea.setText("in1 in2'");
      BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
      Graphics g = page.getGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, 612, 792);
      PageFormat format = new PageFormat();
      assertEquals(Printable.PAGE_EXISTS, panel.controller.print(g, format, 0));
      assertEquals(Printable.NO_SUCH_PAGE, panel.controller.print(g, format, 1));
      int x = (int) format.getImageableX(), y = (int) format.getImageableY();
      // The grid's black left border at x 45 is crossed at y 40, translated by the imageable
      // origin.
      assertEquals(BLACK, page.getRGB(x + 45, y + 40) & 0xFFFFFF);
      // The selection at index 0 has inset 3, so its top edge is at y 33; x 81 is between its
      // corners.
      assertEquals(BLUE, page.getRGB(x + 45 + 36, y + 30 + 3) & 0xFFFFFF);
      boolean expression = false;
      // Scans a band 60 pixels wide and 12 high, ending at the expression's baseline (198), for
      // any pixel that is not white.
      for (int i = 0; i < 60; i++) {
         for (int j = 0; j < 12; j++) {
            expression |= (page.getRGB(x + i, y + 30 + 144 + 24 - j) & 0xFFFFFF) != 0xFFFFFF;
         }
      }
      assertTrue(expression);
   }
}
