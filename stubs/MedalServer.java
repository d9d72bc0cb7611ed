/*
 * Stand-in for the medal service of the course server, which can't be had here: a small working
 * replacement for trying the program and for its tests. It answers the five medal calls from the
 * data in medals.txt and serves the images in medals/, both in the data folder, and keeps saved
 * notes, active flags and seen flags in memory. It listens on loopback only.
 *
 * Run from the project folder: java stubs/MedalServer.java [port, 8765] [data folder, stubs]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class MedalServer {
   static final String NOT_EARNED = "0000-00-00 00:00:00";
   static final List<String[]> medals = new ArrayList<>();
   static final List<String[]> grades = new ArrayList<>();
   // user|medal|grade: date earned and seen flag
   static final Map<String, String[]> earned = new HashMap<>();
   // user|course: note and active flag
   static final Map<String, String[]> notes = new HashMap<>();
   static Path folder;

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
      folder = Path.of(args.length > 1 ? args[1] : "stubs");
      for (String line : Files.readAllLines(folder.resolve("medals.txt"))) {
         String[] f = line.split("\\|", -1);
         switch (f[0]) {
            case "medal" -> medals.add(f);
            case "grade" -> grades.add(f);
            case "earned" -> earned.put(f[1] + "|" + f[2] + "|" + f[3], new String[] { f[4], f[5] });
            default -> { }
         }
      }
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/", MedalServer::handle);
      server.start();
      System.out.println("Medal server listening on localhost:" + port);
   }

   static synchronized void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      String call = path.substring(path.lastIndexOf('/') + 1);
      Map<String, String> q = new HashMap<>();
      String query = exchange.getRequestURI().getRawQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
         String[] nv = pair.split("=", 2);
         q.put(nv[0], URLDecoder.decode(nv.length > 1 ? nv[1] : "", StandardCharsets.UTF_8));
      }
      String user = q.get("user");
      String grade = q.containsKey("grade") ? String.valueOf("BSG".charAt(Integer.parseInt(q.get("grade")) - 1)) : null;
      String reply = switch (call) {
         case "getNote" -> {
            String[] note = notes.getOrDefault(user + "|" + q.get("course"), new String[] { "", "0" });
            yield user + "_,_" + note[0] + "_,_" + note[1];
         }
         case "saveNote" -> {
            notes.put(user + "|" + q.get("course"), new String[] { q.get("note"), q.get("active") });
            yield "ok";
         }
         case "getMedals" -> {
            StringJoiner records = new StringJoiner("_&_");
            for (String[] m : medals) {
               for (String[] g : grades) {
                  if (m[1].equals(q.get("course")) && g[1].equals(m[2])) {
                     String[] e = earned.getOrDefault(user + "|" + m[2] + "|" + g[2], new String[] { NOT_EARNED, "0" });
                     records.add(String.join("_,_", m[2], m[3], m[4], m[5], g[2], e[0] + ".0", e[1]));
                  }
               }
            }
            yield records.toString();
         }
         case "getMedalDetails" -> {
            String details = null;
            for (String[] m : medals) {
               for (String[] g : grades) {
                  if (m[1].equals(q.get("course")) && m[2].equals(q.get("medal")) && g[1].equals(m[2]) && g[2].equals(grade)) {
                     details = String.join("_,_", g[3], g[4], g[5], m[6], g[6], g[7], g[8], g[9], g[10], g[11]);
                  }
               }
            }
            yield details;
         }
         case "markMedalSeen" -> {
            String[] e = earned.get(user + "|" + q.get("medal") + "|" + grade);
            if (e != null) {
               e[1] = "1";
            }
            yield "ok";
         }
         default -> null;
      };
      int status = 200;
      byte[] body;
      Path image = folder.resolve("medals").resolve(call);
      if (call.matches("medal_\\d+_[BSG]\\.\\w+") && Files.exists(image)) {
         body = Files.readAllBytes(image);
      } else if (reply != null) {
         body = reply.getBytes(StandardCharsets.UTF_8);
      } else {
         status = 404;
         body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
      }
      exchange.sendResponseHeaders(status, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(body);
      }
   }
}
