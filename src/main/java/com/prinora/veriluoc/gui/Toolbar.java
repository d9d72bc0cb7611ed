package com.prinora.veriluoc.gui;

import com.prinora.model.Course;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JToolBar;

/**
 * The main window's toolbar, with the course selector listing the session's courses by name.
 */
public class Toolbar extends JToolBar {
   public final JComboBox<Course> courseCombo;

   public Toolbar(List<Course> courses) {
      courseCombo = new JComboBox<>(courses.toArray(new Course[0]));
      setFloatable(false);
      add(courseCombo);
   }
}
