package com.prinora.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The signed-in user's courses. The sign-in service is not rebuilt: the courses are read from the
 * settings, "courses" listing their ids and "course.&lt;id&gt;.name" and "course.&lt;id&gt;.medals" each one.
 */
public class Session {
   public final List<Course> courses = new ArrayList<>();

   public Session(Properties settings) {
      for (String id : settings.getProperty("courses").split(",")) {
         String key = "course." + id.trim();
         courses.add(new Course(Integer.parseInt(id.trim()), settings.getProperty(key + ".name"),
               Boolean.parseBoolean(settings.getProperty(key + ".medals"))));
      }
   }
}
