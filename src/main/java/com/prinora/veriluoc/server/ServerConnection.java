package com.prinora.veriluoc.server;

/**
 * The course server: its host (host:port), the application path on it, and the medal service
 * there.
 */
public class ServerConnection {
   private final String host;
   private final String appPath;
   public final MedalService medalService;

   public ServerConnection(String host, String appPath) {
      this.host = host;
      this.appPath = appPath;
      medalService = new MedalService(this);
   }

   public String getHost() {
      return host;
   }

   public String getAppPath() {
      return appPath;
   }
}
