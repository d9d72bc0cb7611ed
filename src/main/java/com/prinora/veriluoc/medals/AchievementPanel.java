/*
 * Drives the achievements view for the course selected in the toolbar combo, using the medal
 * service as its data source. refresh reads the user's note and medal rows, merges the rows by
 * medal id into MedalEntry objects, and rebuilds the table with one row per entry in list order.
 * showMedalDetails turns a selected cell into that grade's description and image, and marks a
 * newly earned grade as seen. updateStatusIcon derives the toolbar medal button icon from the same
 * entries. refresh raises the updating flag while it sets the checkbox, and saveNote does nothing
 * while that flag is raised.
 */
package com.prinora.veriluoc.medals;

import com.cburch.logisim.util.Icons;
import com.prinora.model.Course;
import com.prinora.veriluoc.gui.MainFrame;
import com.prinora.veriluoc.server.ServerConnection;
import com.prinora.veriluoc.util.Constants;
import com.prinora.veriluoc.util.Language;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class AchievementPanel {
   private MainFrame frame;
   private ServerConnection server;
   /**
    * Holds one entry per medal id, merged across its grade rows. Table row i shows entry i because
    * refresh clears the table and adds rows in list order, and showMedalDetails indexes this list
    * by the selected row.
    */
   private ArrayList<MedalEntry> medals = new ArrayList<>(0);
   /**
    * Parses the service's date strings and the zero-date placeholder string. Dates are compared
    * against that placeholder in refresh, showMedalDetails and updateStatusIcon.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

   private boolean active;
   private String note;

   static {
      Icons.getIcon("okadmi.gif");
   }

   /**
    * Cell icons: newIcon marks an earned grade not yet seen, okIcon an earned and seen grade, and
    * nullIcon a grade for which the service sent no row.
    */
   private static final Icon newIcon = Icons.getIcon("oknewsmall.gif");
   private static final Icon okIcon = Icons.getIcon("oksmall.gif");
   private static final Icon nullIcon = Icons.getIcon("nullsign.gif");

   /**
    * The button shows medalPlusIcon when updateStatusIcon finds an earned, unseen grade, and
    * medalIcon otherwise.
    */
   private static final Icon medalIcon = Icons.getIcon("medal.png");
   private static final Icon medalPlusIcon = Icons.getIcon("medalplus.png");

   /**
    * Set while refresh changes the checkbox and while saveNote runs, so saveNote returns at once
    * instead of saving again.
    */
   private boolean updating;

   /**
    * The dates and done arrays use slot 0 for grade "B", slot 1 for "S" and slot 2 for any other
    * grade letter. A null date means no row arrived for that grade.
    */
   private final class MedalEntry {
      
      int id;
      String nameCat;
      String nameEs;
      String nameEn;
      Date[] dates = new Date[3];
      boolean[] done = new boolean[3];
      
      MedalEntry(int id, String cat, String es, String en, Date d1, Date d2, Date d3, boolean done1, boolean done2, boolean done3) {
         nameCat = cat;
         nameEs = es;
         nameEn = en;
         this.id = id;
         dates[0] = d1;
         dates[1] = d2;
         dates[2] = d3;
         done[0] = done1;
         done[1] = done2;
         done[2] = done3;
         
      }
   }

   public AchievementPanel(MainFrame f, ServerConnection serv) {
      frame = f;
      server = serv;
      updating = false;
   }

   /** Updates the note */
   public final void saveNote() {
      // First we check that we're not in the middle of updating
      if (updating==false) {
         updating=true;

         // A selection of -1 falls back to the first course, so the session must hold at least one
         // course or the get call throws.
         int i = frame.toolbar.courseCombo.getSelectedIndex();
         if (i==-1) {
            i=0;
         }

         Course c = frame.session.courses.get(i);
         if (c.hasMedals()) {
            // We delete all HTML
            String text = frame.achievementsPanel.noteField.getText().replaceAll("\\<.*?>","");
            String aux = text.replaceAll("\\%3c.*?%3e", "");
            String aux2 = aux.replaceAll("\\%3c.*?%3E", "");
            String aux3 = aux2.replaceAll("\\%3C.*?%3E", "");
            String aux4 = aux3.replaceAll("\\%3C.*?%3e", "");
            // Now we cut the leading and trailing spaces
            String aux5 = aux4.trim();
            // Writes the cleaned text back so that the field shows exactly what is sent to the
            // service.
            frame.achievementsPanel.noteField.setText(aux5);
            server.medalService.saveNote(Constants.USER, c.getId(), frame.achievementsPanel.activeCheck.isSelected(), aux5);
            // Keeps the note editable only while the active checkbox is ticked.
            if (frame.achievementsPanel.activeCheck.isSelected()) {
               frame.achievementsPanel.noteField.setEnabled(true);
            } else {
               frame.achievementsPanel.noteField.setEnabled(false);
            }
         }
         // We're done updating.
         updating = false;
      }
   }

   /**
    * With recalculate false, existing entries are kept and incoming rows overwrite only their
    * matching grade slots, so a grade missing from the new reply keeps its old date.
    */
   public final void refresh(boolean recalculate) {
      // First we clean the panel
      DefaultTableModel tableModel = (DefaultTableModel) frame.achievementsPanel.medalTable.getModel();
      // Rows are removed from last to first so that each remaining index stays valid.
      for(int i = tableModel.getRowCount() - 1; i >= 0; i--) {
         tableModel.removeRow(i);
      }
      frame.achievementsPanel.descriptionArea.setText("");
      frame.achievementsPanel.nameLabel.setText("");
      frame.achievementsPanel.imageLabel.setIcon(null);

      if (recalculate == true) {
         medals.clear();
      }

      int i = frame.toolbar.courseCombo.getSelectedIndex();
      if (i==-1) {
         i=0;
      }

      Course c = frame.session.courses.get(i);

      String currentInfo = server.medalService.getNote(Constants.USER, c.getId());
      // The reply fields are separated by "_,_". Field 1 is the note text and field 2 is "1" when
      // the note is active; field 0 is not read.
      String[] noteFields = currentInfo.split("_,_");
      active = noteFields[2].equals("1");      
      note = noteFields[1];      

      // We assure we don't launch a new update while updating
      updating = true;
      frame.achievementsPanel.activeCheck.setSelected(active);      
      updating = false;
      
      frame.achievementsPanel.noteField.setText(note);

      if (active==false) {
         frame.achievementsPanel.noteField.setEnabled(false);
      } else {
         frame.achievementsPanel.noteField.setEnabled(true);
      }

      // Now we fill the new data
      String medalsInfo = server.medalService.getMedals(Constants.USER, c.getId());
      // An empty reply adds no rows and leaves the status icon unchanged.
      if (!medalsInfo.isEmpty()) {

         // Records are separated by "_&_" and their fields by "_,_", in the order given in the
         // comment below.
         String[] medalsList = medalsInfo.split("_&_");
         for (String s : medalsList) {
            try {
               // Medal data: id, name (cat), name (es), name (en), grade (B/S/G), date, seen
               String[] partial = s.split("_,_");
               MedalEntry current = null;
               // Linear search of the entries by id; a repeated id merges into the entry found.
               int cId = Integer.valueOf(partial[0]);
               for (MedalEntry medal : medals) {
                  if (medal.id==cId) {
                     current=medal;
                     break;
                  }
               }

               // If it's a new medal, we create an entry!
               if (current==null) {
                  // If the entry already exists we just update the entry.

                  if (partial[4].equals("B")) {
                     // A new entry gets only this record's grade slot filled; its other slots stay
                     // null until a later record for the same id arrives.
                     medals.add(new MedalEntry(Integer.valueOf(partial[0]), partial[1], partial[2], partial[3], dateFormat.parse(partial[5]), null, null, partial[6].equals("1"), false, false));
                  } else if (partial[4].equals("S")) {
                     medals.add(new MedalEntry(Integer.valueOf(partial[0]), partial[1], partial[2], partial[3], null, dateFormat.parse(partial[5]), null, false, partial[6].equals("1"), false));
                  } else {
                     medals.add(new MedalEntry(Integer.valueOf(partial[0]), partial[1], partial[2], partial[3], null, null, dateFormat.parse(partial[5]), false, false, partial[6].equals("1")));
                  }

               } else {
                  // Existing entry: only this grade's date and seen flag are replaced.
                  if (partial[4].equals("B")) {
                     current.dates[0]=dateFormat.parse(partial[5]);
                     current.done[0]=partial[6].equals("1");
                  } else if (partial[4].equals("S")) {
                     current.dates[1]=dateFormat.parse(partial[5]);
                     current.done[1]=partial[6].equals("1");
                  } else {
                     current.dates[2]=dateFormat.parse(partial[5]);
                     current.done[2]=partial[6].equals("1");
                  }
               }
            } catch (ParseException ex) {}
         }

         for (MedalEntry medal : medals) {
            try {
               // The name column uses the Spanish name for "es", Catalan for "ca", and English for
               // any other code. Each grade cell is nullIcon when the date is null, empty when the
               // date equals the placeholder, newIcon when not seen, and okIcon otherwise.
               tableModel.addRow(new Object[]{Language.getCode().equals("es")?medal.nameEs:Language.getCode().equals("ca")?medal.nameCat:medal.nameEn, medal.dates[0]==null?nullIcon:(medal.dates[0].equals(dateFormat.parse("0000-00-00 00:00:00.0")))?null:(medal.done[0]==false)?newIcon:okIcon, medal.dates[1]==null?nullIcon:(medal.dates[1].equals(dateFormat.parse("0000-00-00 00:00:00.0")))?null:(medal.done[1]==false)?newIcon:okIcon, medal.dates[2]==null?nullIcon:(medal.dates[2].equals(dateFormat.parse("0000-00-00 00:00:00.0")))?null:(medal.done[2]==false)?newIcon:okIcon});
            } catch (ParseException ex) {
               Logger.getLogger(AchievementPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
         }
         updateStatusIcon();
      }
      // Forces the table to redraw after the model has changed.
      frame.achievementsPanel.medalTable.updateUI();
   }
   
   public final void showMedalDetails() {
      
      int i = frame.toolbar.courseCombo.getSelectedIndex();
      if (i==-1) {
         i=0;
      }      
      
      Course c = frame.session.courses.get(i);
      if (c.hasMedals()) {
         
         int row = frame.achievementsPanel.medalTable.getSelectedRow();
         // The column count starts at 0 in the Table in Data Panel
         int column = frame.achievementsPanel.medalTable.getSelectedColumn();

         // Column 0 holds the name, so only grade columns 1 to 3 act. They map to slots 0 to 2.
         if (column>0) {
            
            // First: return if there are not actual data for that medal
            // Indexes of dates start at 0 but column at 1
            if (medals.get(row).dates[column-1]==null) {
               frame.achievementsPanel.descriptionArea.setText("");
               frame.achievementsPanel.nameLabel.setText("");
               frame.achievementsPanel.imageLabel.setIcon(null);
            } else {

               try {
                  DefaultTableModel tableModel = (DefaultTableModel) frame.achievementsPanel.medalTable.getModel();
                  //  Medal dates: yyyy-MM-dd HH:mm:ss
                  // Details: description (ca, es, en), image extension, then requirement pairs ("vacio" when unused)

                  String parsed = "";
                  String details;
                  // The service takes the column (1 to 3) as the grade, here and in markMedalSeen
                  // below.
                  details = server.medalService.getMedalDetails(Constants.USER, c.getId(), medals.get(row).id, column);

                  String[] fields = details.split("_,_");
                  URL medalUrl = new URL("http://" + server.getHost() + "/" + server.getAppPath() + "/medals/medal_" + medals.get(row).id + "_" + (column==1?"B":column==2?"S":"G") + "." + fields[3]);
                  
                  String medalName;
                  
                  
                  // Descriptions are taken from field 0 for "ca", field 1 for "es" and field 2
                  // otherwise, matching the name chosen.
                  if (Language.getCode().equals("es")) {
                     medalName = medals.get(row).nameEs;
                     parsed = fields[1];
                  } else if (Language.getCode().equals("ca")) {
                     medalName = medals.get(row).nameCat;
                     parsed = fields[0];
                  } else {
                     medalName = medals.get(row).nameEn;
                     parsed = fields[2];
                  }                  
                  
                  
                  
                  // The fields come in three pairs: 4/5 count exercises, 6/7 count medals and 8/9
                  // count exercises again. A pair whose first value is "vacio" is left out. With
                  // fields[4] "3" and fields[5] "5", this appends "3", the localized "of" text,
                  // "5" and the localized "exercises" text.
                  if(fields[4].equals("vacio") == false){
                     parsed += "\n" + fields[4] + " " + Language.get("varFrAchOf") + " " + fields[5] + " " + Language.get("varFrAchExercises");
                  }
                  if(fields[6].equals("vacio") == false){
                     parsed += "\n" + fields[6] + " " + Language.get("varFrAchOf") + " " + fields[7] + " " + Language.get("varFrAchMedals");
                  }
                  if(fields[8].equals("vacio") == false ){
                     parsed += "\n" + fields[8] + " " + Language.get("varFrAchOf") + " " + fields[9] + " " + Language.get("varFrAchExercises");
                  }
                  
                  frame.achievementsPanel.nameLabel.setText(medalName);

                  frame.achievementsPanel.descriptionArea.setText(parsed);
                  // A date after the placeholder means the grade is earned, so the image is shown
                  // in full colour. A date equal to the placeholder gets the greyed image. Any
                  // earlier date matches neither branch, and the image label keeps its previous
                  // icon.
                  if (medals.get(row).dates[column-1].after(dateFormat.parse("0000-00-00 00:00:00.0"))) {

                     // Set the image
                     frame.achievementsPanel.imageLabel.setIcon(scaleIcon(new ImageIcon(medalUrl), frame.achievementsPanel.imageLabel.getWidth(), frame.achievementsPanel.imageLabel.getHeight()));

                     // We set the green tick the first time we see the medal
                     // If it's done we don't modify the list
                     if (medals.get(row).done[column-1]==false) {
                        //row = index, column: 1,2,3
                        server.medalService.markMedalSeen(Constants.USER, c.getId(), medals.get(row).id, column);
                        tableModel.setValueAt(okIcon, row, column);
                        medals.get(row).done[column-1] = true;
                        updateStatusIcon();
                     }
                  } else if (medals.get(row).dates[column-1].equals(dateFormat.parse("0000-00-00 00:00:00.0"))) {

                     // Load a greyed image, or show none when it can't be read
                     BufferedImage grayImage = loadGrayImage(medalUrl);
                     // The greyed image is scaled to the label's current size, like the colour
                     // one.
                     frame.achievementsPanel.imageLabel.setIcon(grayImage == null ? null : scaleIcon(new ImageIcon(grayImage), frame.achievementsPanel.imageLabel.getWidth(), frame.achievementsPanel.imageLabel.getHeight()));
                  }
               } catch (ParseException ex) {
                  Logger.getLogger(AchievementPanel.class.getName()).log(Level.SEVERE, null, ex);
               } catch (MalformedURLException ex) {
                  Logger.getLogger(AchievementPanel.class.getName()).log(Level.SEVERE, null, ex);
               }
            }
         }
      }
   }

   /**
    * Scales to exactly the given size without keeping the aspect ratio, using smooth resampling.
    */
   private static ImageIcon scaleIcon(ImageIcon iconToScale, int destWidth, int destHeight) {
      // Return scaled icon.
      return new ImageIcon((iconToScale.getImage()).getScaledInstance(destWidth, destHeight, Image.SCALE_SMOOTH));
   }

   /**
    * Reads the image, passes it through a GrayFilter that brightens it and sets 35 as its grey
    * level, and returns the result as a BufferedImage. It returns null after logging when reading
    * fails.
    */
   private static BufferedImage loadGrayImage(URL originalImage) {
      try {
         BufferedImage bufferedImage = ImageIO.read(originalImage);
         BufferedImage result;

         ImageFilter filter = new GrayFilter(true, 35);
         ImageProducer producer = new FilteredImageSource(bufferedImage.getSource(), filter);
         Image image = Toolkit.getDefaultToolkit().createImage(producer);

         // The filtered producer normally yields a Toolkit image rather than a BufferedImage. In
         // that case it is drawn onto a new ARGB image of the same size.
         if (image instanceof BufferedImage) {
            result = (BufferedImage) image;
         } else {
            result = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);

            Graphics2D g = result.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
         }

         return result;

      } catch (IOException ex) {
         Logger.getLogger(AchievementPanel.class.getName()).log(Level.SEVERE, null, ex);
      }
      return null;
   }
   
   
      /** Updates the medal status icon */
   public final boolean updateStatusIcon() {
                  
      boolean medalsAvailable = false;

      int i = frame.toolbar.courseCombo.getSelectedIndex();
      if (i==-1) {
         i=0;
      }
      
      Course c = frame.session.courses.get(i);
      if (c.hasMedals()) {
         for (MedalEntry med : medals) {
             try {
                 // A null date is skipped before after() is called, so grades with no row never
                 // count as available.
                 if (((med.dates[0]!=null && med.dates[0].after(dateFormat.parse("0000-00-00 00:00:00.0"))) && (med.done[0]==false)) ||
                         ((med.dates[1]!=null && med.dates[1].after(dateFormat.parse("0000-00-00 00:00:00.0"))) && (med.done[1]==false)) || 
                         ((med.dates[2]!=null && med.dates[2].after(dateFormat.parse("0000-00-00 00:00:00.0"))) && (med.done[2]==false))) {
         
                    medalsAvailable=true;
                    break;
                 }
             } catch (ParseException ex) {
                 Logger.getLogger(AchievementPanel.class.getName()).log(Level.SEVERE, null, ex);
             }
         }
         
         
         
         if (medalsAvailable) {
            frame.medalButton.setIcon(medalPlusIcon);
         } else {
            frame.medalButton.setIcon(medalIcon);
         }
      }
      
      return medalsAvailable;
      
   }

}
