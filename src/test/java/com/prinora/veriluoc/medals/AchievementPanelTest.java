/*
 * Drives the main window's achievements tab end to end against a medal server started as a
 * separate Java process. Before each test a free port is picked, the server is launched on it with
 * the stubs data folder and waited for, and a MainFrame is built with a ServerConnection to that
 * port; after each test the frame is disposed and the process killed. Tests act through the course
 * combo, table selection plus a synthetic mouse release, and button clicks, then check the table's
 * icon file names, the text fields and the rendered medal image. Some tests restart the server on
 * a copied data folder or stop it to check failure handling.
 */
package com.prinora.veriluoc.medals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cburch.logisim.util.LocaleManager;
import com.prinora.model.Session;
import com.prinora.veriluoc.gui.AchievementsView;
import com.prinora.veriluoc.gui.MainFrame;
import com.prinora.veriluoc.server.ServerConnection;
import com.prinora.veriluoc.util.Constants;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The achievements screen as the main window joins it, against the stand-in medal server.
 */
public class AchievementPanelTest {
   private Process server;
   private int port;
   private MainFrame frame;
   private AchievementsView view;

   @Before
   public void startServer() throws Exception {
      // Port 0 makes the system choose a free port; the socket is closed straight away so the
      // server process can bind that same port.
      try (ServerSocket socket = new ServerSocket(0)) {
         port = socket.getLocalPort();
      }
      startServer("stubs");
      frame = new MainFrame(new Session(Constants.SETTINGS), new ServerConnection("localhost:" + port, "course"));
      view = frame.achievementsPanel;
   }

   private void startServer(String folder) throws Exception {
      // Runs the server from source with the JVM running the tests, so the relative path expects
      // the project folder as working directory.
      server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/MedalServer.java",
            String.valueOf(port), folder).redirectErrorStream(true).start();
      // Reading the first output line blocks until the server has printed its listening message,
      // so no request is sent before it binds; with stderr merged in, a startup error shows up
      // here as a failed comparison.
      assertEquals("Medal server listening on localhost:" + port,
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
   }

   @After
   public void stopServer() {
      frame.dispose();
      server.destroy();
   }

   private void selectCourse(int index) {
      frame.toolbar.courseCombo.setSelectedIndex(index);
   }

   private static String name(Object icon) {
      // The greedy pattern drops everything up to the last slash of the icon description, so
      // "…/images/oksmall.gif" becomes "oksmall.gif"; an empty cell stays null, which is how the
      // tests spell an absent grade.
      return icon == null ? null : ((ImageIcon) icon).getDescription().replaceAll(".*/", "");
   }

   private List<String> grades(int row) {
      // Columns 1 to 3 hold the three grade icons; column 0 holds the medal name.
      return Arrays.asList(name(view.medalTable.getValueAt(row, 1)), name(view.medalTable.getValueAt(row, 2)),
            name(view.medalTable.getValueAt(row, 3)));
   }

   private void clickGrade(int row, int column) {
      JTable table = view.medalTable;
      // The selection is set first because the release below is at point (1,1), not at the chosen
      // cell, and the tests expect the details of the selected cell.
      table.changeSelection(row, column, false, false);
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
   }

   /** The centre pixel of the medal image shown. */
   private int imageCentre() {
      Icon icon = view.imageLabel.getIcon();
      // TYPE_INT_RGB has no alpha, so transparent parts of the icon come out black, which grey()
      // counts as grey.
      BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
      icon.paintIcon(null, image.getGraphics(), 0, 0);
      return image.getRGB(icon.getIconWidth() / 2, icon.getIconHeight() / 2);
   }

   private static boolean grey(int rgb) {
      // True when red, green and blue are equal: 0x808080 and black pass, 0xFFD700 fails.
      return (rgb >> 16 & 0xFF) == (rgb & 0xFF) && (rgb >> 8 & 0xFF) == (rgb & 0xFF);
   }

   @Test
   public void refreshListsTheCourseMedalsWithTheNote() {
      selectCourse(0);
      // Course index 0 has two medals in the server data.
      assertEquals(2, view.medalTable.getRowCount());
      assertEquals("First map", view.medalTable.getValueAt(0, 0));
      assertEquals(Arrays.asList("oksmall.gif", "oknewsmall.gif", null), grades(0));
      assertEquals("Collector", view.medalTable.getValueAt(1, 0));
      assertEquals(Arrays.asList(null, null, "nullsign.gif"), grades(1));
      assertEquals("", view.noteField.getText());
      assertFalse(view.activeCheck.isSelected() || view.noteField.isEnabled());
   }

   @Test
   public void catalanShowsTheCatalanNames() throws Exception {
      // Catalan comes only from the JVM's language at start (Logisim's setLocale offers its own
      // languages), and LocaleManager keeps that locale in this field.
      Field locale = LocaleManager.class.getDeclaredField("curLocale");
      locale.setAccessible(true);
      // curLocale is static, hence the null target.
      locale.set(null, new Locale("ca"));
      try {
         selectCourse(0);
         assertEquals("Col·leccionista", view.medalTable.getValueAt(1, 0));
      } finally {
         // Restored to English rather than the earlier value, so later tests in the same JVM see
         // English names.
         locale.set(null, Locale.ENGLISH);
      }
   }

   @Test
   public void detailsOfANewGradeShowItInColourAndMarkItSeen() {
      selectCourse(0);
      clickGrade(0, 2);
      assertEquals("First map", view.nameLabel.getText());
      assertEquals("Solve five Karnaugh maps.\n5 of 5 exercises", view.descriptionArea.getText());
      assertFalse(grey(imageCentre()));
      // Opening the grade doesn't redraw the table; only the reload below shows it as seen once
      // the server has recorded it.
      assertEquals("oksmall.gif", grades(0).get(1));
      selectCourse(0);
      assertEquals(Arrays.asList("oksmall.gif", "oksmall.gif", null), grades(0));
   }

   @Test
   public void anUnearnedGradeIsGreyedAndStaysUnseen() {
      selectCourse(0);
      clickGrade(1, 2);
      assertEquals("Earn four medals and do eight exercises.\n2 of 4 medals\n6 of 8 exercises", view.descriptionArea.getText());
      assertTrue(grey(imageCentre()));
      assertEquals(Arrays.asList(null, null, "nullsign.gif"), grades(1));
   }

   @Test
   public void anUnearnedGradeWhoseImageCannotBeReadShowsNoImage() throws Exception {
      // Only medals.txt is copied, without the medals image folder, so the image request for that
      // grade fails.
      Path folder = Files.createTempDirectory("medals");
      Files.copy(Path.of("stubs/medals.txt"), folder.resolve("medals.txt"));
      server.destroy();
      // Waiting for the old process to exit frees the port before the new server binds it.
      server.waitFor();
      startServer(folder.toString());
      selectCourse(0);
      clickGrade(1, 2);
      assertEquals("Collector", view.nameLabel.getText());
      assertNull(view.imageLabel.getIcon());
   }

   @Test
   public void saveNoteStripsTheNoteAndTheActiveBoxEnablesIt() {
      selectCourse(0);
      view.activeCheck.doClick();
      assertTrue(view.noteField.isEnabled());
      view.noteField.setText("<b>Good</b> work %3Ci%3e!");
      // Firing the action saves the note; the expected text shows both the HTML tags and the
      // percent-encoded tag, in either letter case, removed.
      view.noteField.postActionEvent();
      assertEquals("Good work !", view.noteField.getText());
      // Reselecting the course reloads the note and flag from the server, proving they were saved
      // and not only kept in the field.
      selectCourse(0);
      assertEquals("Good work !", view.noteField.getText());
      assertTrue(view.activeCheck.isSelected());
      view.activeCheck.doClick();
      assertFalse(view.noteField.isEnabled());
      selectCourse(0);
      assertFalse(view.activeCheck.isSelected());
   }

   @Test
   public void medalButtonShowsTheScreenAndTellsOfUnseenGrades() {
      frame.medalButton.doClick();
      assertEquals(view, frame.tabs.getSelectedComponent());
      assertEquals(2, view.medalTable.getRowCount());
      // The plus icon shows while a grade is still unseen; opening the new grade in row 0 changes
      // it back.
      assertEquals("medalplus.png", name(frame.medalButton.getIcon()));
      clickGrade(0, 2);
      assertEquals("medal.png", name(frame.medalButton.getIcon()));
   }

   @Test
   public void aCourseWithoutMedalsListsNoneAndKeepsTheButton() {
      selectCourse(0);
      selectCourse(1);
      assertEquals(0, view.medalTable.getRowCount());
      // The empty course leaves the icon as course 0 set it.
      assertEquals("medalplus.png", name(frame.medalButton.getIcon()));
   }

   @Test
   public void aFailedRequestThrowsNamingIt() throws Exception {
      server.destroy();
      server.waitFor();
      // The failure surfaces synchronously from setSelectedIndex; the message shows getNote is the
      // first request of a course change.
      UncheckedIOException failure = assertThrows(UncheckedIOException.class, () -> selectCourse(0));
      assertTrue(failure.getMessage(), failure.getMessage().contains("/course/getNote?user=student&course=1"));
      assertTrue(failure.getMessage(), failure.getMessage().contains("Connection refused"));
   }
}
