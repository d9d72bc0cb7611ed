package com.prinora.veriluoc.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the medal service: each call is one HTTP GET to http://&lt;host&gt;/&lt;appPath&gt;/&lt;call&gt;
 * with URL-encoded values, and returns the reply text. A grade is 1, 2 or 3 for B, S and G. A failed
 * request throws an UncheckedIOException naming the request and its cause.
 */
public class MedalService {
   private final ServerConnection server;

   MedalService(ServerConnection server) {
      this.server = server;
   }

   /** The user, the note and "1" when active (else "0"), joined by "_,_". */
   public String getNote(String user, int course) {
      return request("getNote", "user", user, "course", course);
   }

   public String saveNote(String user, int course, boolean active, String note) {
      return request("saveNote", "user", user, "course", course, "active", active ? 1 : 0, "note", note);
   }

   /** One record per grade, joined by "_&_": id, names ca, es, en, grade, date, seen. */
   public String getMedals(String user, int course) {
      return request("getMedals", "user", user, "course", course);
   }

   /** Descriptions ca, es, en, image extension, then three done/total pairs. */
   public String getMedalDetails(String user, int course, int medal, int grade) {
      return request("getMedalDetails", "user", user, "course", course, "medal", medal, "grade", grade);
   }

   public String markMedalSeen(String user, int course, int medal, int grade) {
      return request("markMedalSeen", "user", user, "course", course, "medal", medal, "grade", grade);
   }

   /** Sends the call with its name-value pairs. */
   private String request(String call, Object... params) {
      StringBuilder url = new StringBuilder("http://" + server.getHost() + "/" + server.getAppPath() + "/" + call);
      for (int i = 0; i < params.length; i += 2) {
         url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
            .append(URLEncoder.encode(String.valueOf(params[i + 1]), StandardCharsets.UTF_8));
      }
      try (InputStream in = new URL(url.toString()).openStream()) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (IOException ex) {
         throw new UncheckedIOException("Medal server request " + url + " failed: " + ex, ex);
      }
   }
}
