package com.prinora.model;

/**
 * A course of the user's; the course selector shows its name.
 */
public class Course {
   private final int id;
   private final String name;
   private final boolean medals;

   public Course(int id, String name, boolean medals) {
      this.id = id;
      this.name = name;
      this.medals = medals;
   }

   public int getId() {
      return id;
   }

   public boolean hasMedals() {
      return medals;
   }

   @Override
   public String toString() {
      return name;
   }
}
