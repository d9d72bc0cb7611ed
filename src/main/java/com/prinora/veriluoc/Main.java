/*
 * Reads the user's courses and the server address from the loaded settings on the calling thread.
 * It then builds, sizes and shows the main window on the Swing event thread, where closing the
 * window ends the program.
 */
package com.prinora.veriluoc;

import com.prinora.model.Session;
import com.prinora.veriluoc.gui.MainFrame;
import com.prinora.veriluoc.server.ServerConnection;
import com.prinora.veriluoc.util.Constants;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program: reads the settings, connects to the course server and shows the main window.
 */
public final class Main {

   private Main() {}

   public static void main(String[] args) {
      Session session = new Session(Constants.SETTINGS);
      ServerConnection server = new ServerConnection(Constants.SETTINGS.getProperty("server.host"),
            Constants.SETTINGS.getProperty("server.appPath"));
      // Swing components are created and shown only on the event dispatch thread; the session and
      // connection built above are captured by the lambda.
      SwingUtilities.invokeLater(() -> {
         MainFrame frame = new MainFrame(session, server);
         frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         frame.pack();
         frame.setVisible(true);
      });
   }
}
