/*
 * Holds the state of the Karnaugh-map screen and answers the view's events. The truth table's
 * Output column, the map cells and the selections are each kept as strings or rectangles, and
 * checks convert them to 16-bit row sets: bit r stands for truth-table row r. verify turns each
 * chosen part into such a set, compares it with the rows whose output is 1, and reports the first
 * part that differs. report records red marks that paintMap and decorateRow draw, and dropResult
 * clears them after any change. Save and load write and read the same state as a properties file.
 */
package com.prinora.veriluoc.medals;

import com.prinora.veriluoc.karnaugh.view.VerificationPanel;
import com.prinora.veriluoc.util.Language;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Controller of the Karnaugh-map screen: one Boolean function of in1..in4, worked as a truth table
 * (the table's Output column), a 4x4 map, rectangular selections of map cells and a sum-of-products
 * expression, each verified against the truth table. Map cells are kept by truth-table row: the map's
 * rows are in1 in2 and its columns in3 in4, both in Gray order.
 */
public class MapController implements Printable {
   /**
    * Gray order of map positions: position i holds the two-bit value GRAY[i], so neighbouring
    * positions differ in one input. Position 2 holds 3 and position 3 holds 2.
    */
   private static final int[] GRAY = { 0, 1, 3, 2 };
   private static final String[] GRAY_LABELS = { "00", "01", "11", "10" };
   /**
    * Map geometry in pixels: the grid's top left is at (45, 30) and cells are 36 square, so the
    * grid spans 144 by 144. The test and the printed page use the same numbers.
    */
   private static final int X0 = 45, Y0 = 30, CELL = 36;
   /**
    * Allowed widths and heights of a selection; a side of 3 makes the selection bad.
    */
   private static final List<Integer> SIZES = List.of(1, 2, 4);
   /**
    * The whole text, after whitespace is removed, must be products joined by '+'. Each product is
    * one or more literals in1 to in4, each with an optional prime. An empty text, a leading or
    * trailing '+', or '++' does not match.
    */
   private static final Pattern SUM = Pattern.compile("(in[1-4]'?)+(\\+(in[1-4]'?)+)*");
   /**
    * Group 1 is the input digit; group 2 is the prime, or empty for the plain literal.
    */
   private static final Pattern LITERAL = Pattern.compile("in([1-4])('?)");
   private static final String FORMAT = "karnaugh-map";

   private VerificationPanel view;
   /**
    * Map cell values indexed by truth-table row, each "", "0" or "1", the same values the Output
    * column uses.
    */
   private final String[] cells = new String[16];
   /**
    * Rectangles in map coordinates (x column, y row, width and height in cells), kept in drawing
    * order.
    */
   private final List<Rectangle> selections = new ArrayList<>();
   /**
    * Cells of a drag with the select tool. A non-null dragStart means the press was inside the
    * grid. dragEnd is null while the mouse is outside the grid.
    */
   private Point dragStart, dragEnd;
   private final JFileChooser chooser = new JFileChooser();
   /**
    * The last file saved or loaded. Saving without askFile writes back to it instead of asking.
    */
   private File file;

   // The result shown: rows, cells (bits by truth-table row) and selections marked wrong.
   private int wrongRows, wrongCells;
   /**
    * Rows, cells and selections are only marked here by report with a detailed verification, and
    * are cleared by dropResult.
    */
   private List<Rectangle> wrongSelections = new ArrayList<>();

   public MapController() {
      // Cells start blank rather than null, so equals and String.join work on every cell before
      // any edit.
      Arrays.fill(cells, "");
   }

   /** Fills the truth table, enables the controls and registers how a user action drops the result. */
   public void setView(VerificationPanel view) {
      this.view = view;
      // Adds the 16 rows with in1 as bit 3 of the row index and in4 as bit 0, so row 5 reads 0 1 0
      // 1 with a blank output.
      DefaultTableModel model = (DefaultTableModel) view.truthTable.getModel();
      for (int r = 0; r < 16; r++) {
         model.addRow(new Object[] { bit(r, 3), bit(r, 2), bit(r, 1), bit(r, 0), "" });
      }
      // Enables every AbstractButton anywhere inside the view, nested panels included.
      enable(view);
      // From here on, each handler's onUserAction in the view runs dropResult.
      view.setResultDropper(this::dropResult);
   }

   private static String bit(int row, int bit) {
      // For example, bit(5, 2) is (5 >> 2) & 1 = 1.
      return String.valueOf((row >> bit) & 1);
   }

   /**
    * An AbstractButton is itself a Container, so its children are visited as well.
    */
   private static void enable(Container container) {
      for (Component c : container.getComponents()) {
         if (c instanceof AbstractButton) {
            c.setEnabled(true);
         }
         if (c instanceof Container) {
            enable((Container) c);
         }
      }
   }

   /** A blank value becomes 1, 1 becomes 0 and 0 blank. */
   private static String next(String value) {
      return value.isEmpty() ? "1" : value.equals("1") ? "0" : "";
   }

   private String output(int row) {
      // Column 4 is the Output column; its values are cast to String, so the model must hold
      // strings there.
      return (String) view.truthTable.getModel().getValueAt(row, 4);
   }

   /** The rows whose output is value, as bits. */
   private int rowsWith(String value) {
      // With outputs of 1 on rows 12 to 15 only, rowsWith("1") gives 0xF000.
      int rows = 0;
      for (int r = 0; r < 16; r++) {
         if (output(r).equals(value)) {
            rows |= 1 << r;
         }
      }
      return rows;
   }

   private static int row(int mapRow, int mapColumn) {
      // The map row's Gray value gives in1 in2 (the high two bits) and the column's gives in3 in4.
      // For example, map row 2, column 3 is 3 * 4 + 2 = row 14.
      return GRAY[mapRow] * 4 + GRAY[mapColumn];
   }

   /** The truth-table rows of the map cells in a selection, as bits. */
   private static int rowsOf(Rectangle selection) {
      // For example, a selection 2 wide and 1 high at (0, 2) covers rows 12 and 13, giving 0x3000.
      int rows = 0;
      for (int y = selection.y; y < selection.y + selection.height; y++) {
         for (int x = selection.x; x < selection.x + selection.width; x++) {
            rows |= 1 << row(y, x);
         }
      }
      return rows;
   }

   public void truthTableClicked() {
      int row = view.truthTable.getSelectedRow();
      // Only a click that leaves the Output column selected cycles it. Clicks on input columns, or
      // with no row selected, do nothing.
      if (row >= 0 && view.truthTable.getSelectedColumn() == 4) {
         view.truthTable.setValueAt(next(output(row)), row, 4);
      }
   }

   public Component decorateRow(Component component, int row) {
      component.setForeground(view.truthTable.getForeground());
      // Both colours are set on every call, so a renderer component reused for another row does
      // not keep an earlier row's red.
      component.setBackground((wrongRows & 1 << row) != 0 ? Color.RED : view.truthTable.getBackground());
      return component;
   }

   public void expressionChanged() {
      dropResult();
   }

   private void dropResult() {
      // Runs after any edit because a shown result would otherwise describe work that has since
      // changed.
      view.statusLabel.setText("");
      wrongRows = 0;
      wrongCells = 0;
      // A new list is assigned rather than clearing the old one, because report may have stored an
      // immutable List.of() here.
      wrongSelections = new ArrayList<>();
      view.truthTable.repaint();
      view.mapCanvas.repaint();
   }

   // ---- Map ----

   /** The map cell under the mouse (x column, y row), or null outside the grid. */
   private static Point cellAt(MouseEvent evt) {
      int x = evt.getX() - X0, y = evt.getY() - Y0;
      // For example, a press at x = 120 falls in column (120 - 45) / 36 = 2. The pixels at 45 +
      // 144 and 30 + 144 are already outside the grid.
      return x < 0 || y < 0 || x >= 4 * CELL || y >= 4 * CELL ? null : new Point(x / CELL, y / CELL);
   }

   private static Rectangle span(Point a, Point b) {
      // The union of the two one-cell rectangles is their bounding box, whichever corner the drag
      // started at. Dragging from (3, 2) back to (0, 2) gives x 0 and width 4.
      return new Rectangle(a.x, a.y, 1, 1).union(new Rectangle(b.x, b.y, 1, 1));
   }

   public void mapPressed(MouseEvent evt) {
      Point cell = cellAt(evt);
      if (cell == null) {
         return;
      }
      // The tool is chosen by whichever toggle is selected; with none selected, a press only
      // repaints.
      if (view.editToggle.isSelected()) {
         int r = row(cell.y, cell.x);
         cells[r] = next(cells[r]);
      } else if (view.selectToggle.isSelected()) {
         dragStart = cell;
         dragEnd = cell;
      } else if (view.deleteToggle.isSelected()) {
         // Searches from the newest selection, which is drawn on top, and removes at most one
         // selection per press.
         for (int i = selections.size() - 1; i >= 0; i--) {
            if (selections.get(i).contains(cell)) {
               selections.remove(i);
               break;
            }
         }
      }
      view.mapCanvas.repaint();
   }

   public void mapDragged(MouseEvent evt) {
      if (dragStart != null) {
         // Outside the grid dragEnd becomes null, which hides the preview until the mouse comes
         // back.
         dragEnd = cellAt(evt);
         view.mapCanvas.repaint();
      }
   }

   public void mapReleased(MouseEvent evt) {
      Point end = cellAt(evt);
      // A release outside the grid, or a drag that began outside it, adds nothing; the drag state
      // is cleared either way.
      if (dragStart != null && end != null) {
         selections.add(span(dragStart, end));
      }
      dragStart = null;
      dragEnd = null;
      view.mapCanvas.repaint();
   }

   public void paintMap(Graphics graphics) {
      Graphics2D g = (Graphics2D) graphics;
      g.setColor(Color.BLACK);
      g.drawString("in3in4", X0 - 38, 11);
      g.drawString("in1in2", 2, Y0 - 2);
      for (int i = 0; i < 4; i++) {
         drawCentered(g, GRAY_LABELS[i], X0 + i * CELL + CELL / 2, Y0 - 8);
         drawCentered(g, GRAY_LABELS[i], X0 - 10, Y0 + i * CELL + CELL / 2);
      }
      for (int y = 0; y < 4; y++) {
         for (int x = 0; x < 4; x++) {
            int r = row(y, x);
            // Wrong cells are filled red first, so the black border and the value are drawn over
            // the fill.
            if ((wrongCells & 1 << r) != 0) {
               g.setColor(Color.RED);
               g.fillRect(X0 + x * CELL, Y0 + y * CELL, CELL, CELL);
            }
            g.setColor(Color.BLACK);
            g.drawRect(X0 + x * CELL, Y0 + y * CELL, CELL, CELL);
            drawCentered(g, cells[r], X0 + x * CELL + CELL / 2, Y0 + y * CELL + CELL / 2);
         }
      }
      g.setStroke(new BasicStroke(2));
      for (int i = 0; i < selections.size(); i++) {
         Rectangle s = selections.get(i);
         // Insets cycle 3, 6, 9 by index so overlapping selections stay apart. contains uses
         // Rectangle equality, so any equal rectangle that was reported as bad is drawn red.
         drawSelection(g, s, wrongSelections.contains(s) ? Color.RED : Color.BLUE, 3 + 3 * (i % 3));
      }
      if (dragStart != null && dragEnd != null) {
         // The drag preview is gray with an inset of 2, so it sits outside every stored
         // selection's outline.
         drawSelection(g, span(dragStart, dragEnd), Color.GRAY, 2);
      }
   }

   private static void drawCentered(Graphics g, String text, int x, int y) {
      FontMetrics metrics = g.getFontMetrics();
      // Centres the text horizontally on x and puts its vertical middle near y using half the
      // font's ascent.
      g.drawString(text, x - metrics.stringWidth(text) / 2, y + metrics.getAscent() / 2 - 1);
   }

   private static void drawSelection(Graphics2D g, Rectangle s, Color color, int inset) {
      g.setColor(color);
      // With inset 9 a one-cell selection is 36 - 18 = 18 pixels wide; the arcs of 12 round the
      // corners.
      g.drawRoundRect(X0 + s.x * CELL + inset, Y0 + s.y * CELL + inset, s.width * CELL - 2 * inset,
            s.height * CELL - 2 * inset, 12, 12);
   }

   // ---- Verification ----

   public void trueTableCheckChanged() {
      // Each box change re-runs verify, so the status always matches the boxes as they now stand.
      verify();
   }

   public void editionCheckChanged() {
      verify();
   }

   public void selectionsCheckChanged() {
      verify();
   }

   public void expressionCheckChanged() {
      verify();
   }

   public void detailedCheckChanged() {
      verify();
   }

   /** Checks the chosen parts in order against the truth table and reports the first wrong one. */
   public void verify() {
      // The detailed box alone does not count as a part. With none of the four parts chosen, only
      // the status changes and earlier marks stay as they were.
      if (!view.trueTableCheck.isSelected() && !view.editionCheck.isSelected() && !view.selectionsCheck.isSelected()
            && !view.expressionCheck.isSelected()) {
         view.statusLabel.setText(Language.get("kmVerNoPart"));
         return;
      }
      // The rows whose output is 1. Blank and 0 outputs both count as not 1 in the checks below.
      int ones = rowsWith("1");
      if (view.trueTableCheck.isSelected()) {
         // Blank outputs are marked as red rows, and later parts are not checked.
         int blank = rowsWith("");
         if (blank != 0) {
            report("kmFrNameVPTT", format("kmVerRows", Integer.bitCount(blank)), blank, 0, List.of());
            return;
         }
      }
      if (view.editionCheck.isSelected()) {
         int differ = 0;
         for (int r = 0; r < 16; r++) {
            // Each map cell must hold exactly its row's output text, blanks included. Cells that
            // differ are marked red on the map.
            if (!cells[r].equals(output(r))) {
               differ |= 1 << r;
            }
         }
         if (differ != 0) {
            report("kmFrNameVPEdit", format("kmVerCells", Integer.bitCount(differ)), 0, differ, List.of());
            return;
         }
      }
      if (view.selectionsCheck.isSelected()) {
         List<Rectangle> bad = new ArrayList<>();
         int covered = 0;
         for (Rectangle s : selections) {
            int rows = rowsOf(s);
            covered |= rows;
            // A selection is bad if either side is 3 or if it covers a row whose output is not 1.
            if (!SIZES.contains(s.width) || !SIZES.contains(s.height) || (rows & ~ones) != 0) {
               bad.add(s);
            }
         }
         // Ones outside every selection, bad selections included, are reported as uncovered and
         // marked red as map cells.
         int uncovered = ones & ~covered;
         if (!bad.isEmpty() || uncovered != 0) {
            report("kmFrNameVPSel", format("kmVerSelections", bad.size(), Integer.bitCount(uncovered)), 0, uncovered, bad);
            return;
         }
      }
      if (view.expressionCheck.isSelected()) {
         int value = expressionRows();
         if (value < 0) {
            report("kmFrNameVPExpr", Language.get("kmVerNoParse"), 0, 0, List.of());
            return;
         }
         if (value != ones) {
            // value ^ ones gives the rows where the expression and the truth table disagree. For
            // example, 'in1' against in1 in2 gives 0xFF00 ^ 0xF000 = 0x0F00, which is rows 8 to
            // 11.
            report("kmFrNameVPExpr", format("kmVerRows", Integer.bitCount(value ^ ones)), value ^ ones, 0, List.of());
            return;
         }
      }
      // Reached only when every chosen part passes.
      view.statusLabel.setText(Language.get("kmVerOk"));
   }

   private static String format(String key, Object... values) {
      return MessageFormat.format(Language.get(key), values);
   }

   /** Names the wrong part; a detailed verification adds the detail and marks what is wrong. */
   private void report(String part, String detail, int rows, int cells, List<Rectangle> selections) {
      // Without the detailed box, the marks stay as dropResult left them and only the part is
      // named.
      String text = Language.get("kmVerWrong") + " " + Language.get(part);
      if (view.detailedCheck.isSelected()) {
         text += ": " + detail;
         wrongRows = rows;
         wrongCells = cells;
         wrongSelections = selections;
         view.truthTable.repaint();
         view.mapCanvas.repaint();
      }
      view.statusLabel.setText(text);
   }

   /** The rows where the expression is 1, as bits, or -1 when it does not parse. */
   private int expressionRows() {
      // Whitespace is removed first, so 'in1 in2' becomes 'in1in2'; literals written next to each
      // other form a product.
      String text = view.expressionArea.getText().replaceAll("\\s", "");
      if (!SUM.matcher(text).matches()) {
         return -1;
      }
      int rows = 0;
      for (String term : text.split("\\+")) {
         // Each product starts true on all 16 rows, and each literal clears the rows where its
         // input has the other value. For example, in2' clears every row with bit 2 set.
         int product = 0xFFFF;
         Matcher literal = LITERAL.matcher(term);
         while (literal.find()) {
            // in1 is bit 3 of the row index and in4 is bit 0, the same order as the table's
            // columns.
            int bit = 4 - Integer.parseInt(literal.group(1));
            int expected = literal.group(2).isEmpty() ? 1 : 0;
            for (int r = 0; r < 16; r++) {
               if ((r >> bit & 1) != expected) {
                  product &= ~(1 << r);
               }
            }
         }
         // The expression is the OR of its products. A product that holds an input in both
         // polarities clears every row and adds nothing.
         rows |= product;
      }
      return rows;
   }

   // ---- Save, load and print ----

   /**
    * Writes the work as plain text, to a file asked for when askFile is set or none was saved or
    * loaded yet; unless quiet, the status confirms it.
    */
   public void save(boolean quiet, boolean askFile) {
      File target = file;
      // Cancelling the dialog returns without changing the status or the remembered file.
      if (askFile || target == null) {
         if (chooser.showSaveDialog(view) != JFileChooser.APPROVE_OPTION) {
            return;
         }
         target = chooser.getSelectedFile();
      }
      Properties work = new Properties();
      // The format tag is what load checks to tell a saved map from other files.
      work.setProperty("format", FORMAT);
      String[] outputs = new String[16];
      for (int r = 0; r < 16; r++) {
         outputs[r] = output(r);
      }
      // Blank outputs become empty fields, so 16 values always give 15 commas.
      work.setProperty("outputs", String.join(",", outputs));
      work.setProperty("cells", String.join(",", cells));
      StringJoiner list = new StringJoiner(";");
      for (Rectangle s : selections) {
         // Each selection is stored as x,y,width,height, and selections are joined by ';'. With no
         // selections the value is an empty string.
         list.add(s.x + "," + s.y + "," + s.width + "," + s.height);
      }
      work.setProperty("selections", list.toString());
      work.setProperty("expression", view.expressionArea.getText());
      // A write failure puts the error in the status and keeps the earlier file.
      try (Writer out = Files.newBufferedWriter(target.toPath())) {
         work.store(out, null);
      } catch (IOException ex) {
         view.statusLabel.setText(Language.get("kmSaveFailed") + " " + ex.getMessage());
         return;
      }
      // The file is remembered only after a successful write.
      file = target;
      if (!quiet) {
         view.statusLabel.setText(Language.get("kmSaved"));
      }
   }

   /** Replaces the work with a saved map's; any other file leaves it as it was. */
   public void load() {
      if (chooser.showOpenDialog(view) != JFileChooser.APPROVE_OPTION) {
         return;
      }
      File source = chooser.getSelectedFile();
      Properties work = new Properties();
      String[] outputs, loadedCells;
      List<Rectangle> loadedSelections = new ArrayList<>();
      // Everything is parsed into locals first, and the work is replaced only after the whole file
      // has passed, so a refused file changes nothing.
      try (Reader in = Files.newBufferedReader(source.toPath())) {
         work.load(in);
         if (!FORMAT.equals(work.getProperty("format")) || work.getProperty("expression") == null) {
            throw new IllegalArgumentException(source.getName());
         }
         outputs = values(work.getProperty("outputs"));
         loadedCells = values(work.getProperty("cells"));
         // A file with no selections entry fails here with a NullPointerException, which the
         // RuntimeException catch turns into the 'not a map' status.
         for (String s : work.getProperty("selections").split(";")) {
            if (!s.isEmpty()) {
               String[] n = s.split(",");
               Rectangle selection = new Rectangle(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]),
                     Integer.parseInt(n[3]));
               // Each selection must be non-empty and lie within the 4 by 4 grid.
               if (selection.isEmpty() || !new Rectangle(4, 4).contains(selection)) {
                  throw new IllegalArgumentException(s);
               }
               loadedSelections.add(selection);
            }
         }
      } catch (IOException | RuntimeException ex) {
         view.statusLabel.setText(Language.get("kmNotAMap"));
         return;
      }
      TableModel model = view.truthTable.getModel();
      for (int r = 0; r < 16; r++) {
         model.setValueAt(outputs[r], r, 4);
      }
      System.arraycopy(loadedCells, 0, cells, 0, 16);
      selections.clear();
      selections.addAll(loadedSelections);
      view.expressionArea.setText(work.getProperty("expression"));
      file = source;
      // Any earlier result described the replaced work, so it is cleared.
      dropResult();
   }

   /** Sixteen values, each blank, 0 or 1. */
   private static String[] values(String list) {
      // The limit of -1 keeps trailing empty fields, so sixteen blank values give 16 entries
      // rather than none.
      String[] values = list.split(",", -1);
      // Each value must be empty, 0 or 1.
      if (values.length != 16 || !Arrays.stream(values).allMatch(v -> v.matches("[01]?"))) {
         throw new IllegalArgumentException(list);
      }
      return values;
   }

   public void print() {
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setPrintable(this);
      // The job prints only if the print dialog is confirmed.
      if (job.printDialog()) {
         try {
            job.print();
         } catch (PrinterException ex) {
            // When the PrinterException wraps a cause, the cause's message is shown instead.
            Throwable cause = ex.getCause() == null ? ex : ex.getCause();
            view.statusLabel.setText(Language.get("kmPrintFailed") + " " + cause.getMessage());
         }
      }
   }

   /** The one page: the map as the screen paints it, with the expression under it. */
   public int print(Graphics g, PageFormat format, int page) {
      // Only page index 0 exists.
      if (page > 0) {
         return NO_SUCH_PAGE;
      }
      // Moves the origin to the imageable area, so the map's fixed pixel layout lands inside the
      // page margins.
      g.translate((int) format.getImageableX(), (int) format.getImageableY());
      paintMap(g);
      g.setColor(Color.BLACK);
      // The expression's baseline is 24 pixels below the grid's bottom edge at Y0 + 144, that is
      // at y 198.
      g.drawString(view.expressionArea.getText(), 0, Y0 + 4 * CELL + 24);
      return PAGE_EXISTS;
   }
}
