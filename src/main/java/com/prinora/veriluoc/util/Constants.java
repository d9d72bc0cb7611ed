/*
 * Loads settings.properties from the classpath root once, when the class is first used, and
 * exposes it along with its user value. A read failure is thrown as an UncheckedIOException during
 * class initialisation.
 */
package com.prinora.veriluoc.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The settings shipped in settings.properties, and the user they name.
 */
public final class Constants {

   public static final Properties SETTINGS = load();

   public static final String USER = SETTINGS.getProperty("user");

   private Constants() {}

   private static Properties load() {
      Properties settings = new Properties();
      try (InputStream in = Constants.class.getResourceAsStream("/settings.properties")) {
         settings.load(in);
      } catch (IOException ex) {
         throw new UncheckedIOException(ex);
      }
      return settings;
   }
}
