/*
 * Assembles the main window and wires the achievements screen to an AchievementPanel built with
 * this frame and the server connection. A course change and the window's first opening refresh it
 * with true. The medal button switches to the achievements tab and then refreshes it with false. A
 * mouse release on the medal table shows the details of the chosen medal. Any state change of the
 * active box, or Enter in the note field, saves the note. The Karnaugh tab gets its own
 * VerificationPanel and MapController, which are independent of the session.
 */
package com.prinora.veriluoc.gui;

import com.prinora.model.Session;
import com.prinora.veriluoc.karnaugh.view.VerificationPanel;
import com.prinora.veriluoc.medals.AchievementPanel;
import com.prinora.veriluoc.medals.MapController;
import com.prinora.veriluoc.server.ServerConnection;
import com.prinora.veriluoc.util.Language;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The main window: the toolbar with the course selector and the medal button, and below it the
 * Karnaugh-map and achievements screens as tabs.
 */
public class MainFrame extends JFrame {
   public final Session session;
   public final Toolbar toolbar;
   public final JButton medalButton = new JButton(Language.get("medalButton"));
   public final AchievementsView achievementsPanel = new AchievementsView();
   public final JTabbedPane tabs = new JTabbedPane();

   public MainFrame(Session session, ServerConnection server) {
      super(Language.get("appTitle"));
      this.session = session;
      toolbar = new Toolbar(session.courses);
      toolbar.add(medalButton);
      tabs.addTab(Language.get("tabKarnaugh"), new VerificationPanel(new MapController()));
      tabs.addTab(Language.get("tabAchievements"), achievementsPanel);
      add(toolbar, BorderLayout.NORTH);
      add(tabs, BorderLayout.CENTER);

      AchievementPanel achievements = new AchievementPanel(this, server);
      toolbar.courseCombo.addActionListener(e -> achievements.refresh(true));
      medalButton.addActionListener(e -> {
         // The tab is selected first so the screen is already in view when refresh(false) runs.
         tabs.setSelectedComponent(achievementsPanel);
         achievements.refresh(false);
      });
      achievementsPanel.medalTable.addMouseListener(new MouseAdapter() {
         public void mouseReleased(MouseEvent evt) {
            achievements.showMedalDetails();
         }
      });
      achievementsPanel.activeCheck.addItemListener(e -> achievements.saveNote());
      achievementsPanel.noteField.addActionListener(e -> achievements.saveNote());
      // Once shown, the medal button tells at once of unseen medals.
      addWindowListener(new WindowAdapter() {
         public void windowOpened(WindowEvent evt) {
            achievements.refresh(true);
         }
      });
   }
}
