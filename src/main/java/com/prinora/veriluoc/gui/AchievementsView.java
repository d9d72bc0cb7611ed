/*
 * Lays out the achievements screen as public components that other code fills and listens to. A
 * read-only medal table fills the centre, a details column on the east holds the name, a
 * fixed-size image and a wrapping description, and a note row on the south holds the active box.
 * The view has no logic of its own: it only builds and arranges these components.
 */
package com.prinora.veriluoc.gui;

import com.prinora.veriluoc.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The achievements screen: the course's medals with one column a grade, the selected medal's name,
 * image and description, and the course note with its active box. AchievementPanel fills it.
 */
public class AchievementsView extends JPanel {
   public final JTable medalTable = new JTable();
   public final JLabel nameLabel = new JLabel();
   public final JLabel imageLabel = new JLabel();
   public final JTextArea descriptionArea = new JTextArea(6, 24);
   public final JTextField noteField = new JTextField(30);
   public final JCheckBox activeCheck = new JCheckBox(Language.get("achActive"));

   public AchievementsView() {
      super(new BorderLayout(8, 8));
      // The model starts with no rows. Column 0 holds the medal's name as text, and the three
      // grade columns are typed as Icon so JTable renders their values as images rather than as
      // text. No cell is editable, so a click only selects.
      medalTable.setModel(new DefaultTableModel(new Object[] { Language.get("achMedal"), Language.get("achBronze"),
            Language.get("achSilver"), Language.get("achGold") }, 0) {
         public Class<?> getColumnClass(int column) {
            return column == 0 ? String.class : Icon.class;
         }

         public boolean isCellEditable(int row, int column) {
            return false;
         }
      });
      // Cell selection lets a click pick a single grade cell of a row instead of the whole row.
      medalTable.setCellSelectionEnabled(true);
      medalTable.getTableHeader().setReorderingAllowed(false);
      add(new JScrollPane(medalTable), BorderLayout.CENTER);

      // The image is scaled to the label's size, so the label keeps one fixed size.
      Dimension imageSize = new Dimension(96, 96);
      // setSize gives the label its 96 by 96 size before the first layout, and the preferred size
      // keeps FlowLayout at that size afterwards.
      imageLabel.setSize(imageSize);
      imageLabel.setPreferredSize(imageSize);
      descriptionArea.setEditable(false);
      descriptionArea.setLineWrap(true);
      descriptionArea.setWrapStyleWord(true);
      JPanel details = new JPanel(new BorderLayout(4, 4));
      details.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 8));
      details.add(nameLabel, BorderLayout.NORTH);
      JPanel image = new JPanel(new FlowLayout());
      image.add(imageLabel);
      details.add(image, BorderLayout.CENTER);
      details.add(new JScrollPane(descriptionArea), BorderLayout.SOUTH);
      add(details, BorderLayout.EAST);

      JPanel notePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      notePanel.add(activeCheck);
      notePanel.add(new JLabel(Language.get("achNote")));
      notePanel.add(noteField);
      add(notePanel, BorderLayout.SOUTH);
   }
}
