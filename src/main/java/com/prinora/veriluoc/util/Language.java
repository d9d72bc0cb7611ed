package com.prinora.veriluoc.util;

import com.cburch.logisim.util.LocaleManager;

/**
 * The program's texts in the current locale, read from resources/app/&lt;language&gt;/strings.properties
 * through Logisim's LocaleManager, whose locale and listeners drive every screen. English is the
 * default for a language without its own bundle.
 */
public final class Language {

   private static final LocaleManager manager = new LocaleManager("resources/app", "strings");

   private Language() {}

   public static String get(String key) {
      return manager.get(key);
   }

   /** The current locale's language code: "ca", "es", or "en" for any other language. */
   public static String getCode() {
      String code = LocaleManager.getLocale().getLanguage();
      return code.equals("ca") || code.equals("es") ? code : "en";
   }
}
