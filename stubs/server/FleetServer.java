/*
 * Stand-in for the fleet server (VectorEntryPoint.aspx) and the map server (mapdata), which
 * can't be had here. The MIDlet reaches it as its HTTP proxy (-Dhttp.proxyHost=localhost
 * -Dhttp.proxyPort=PORT), so its URLs stay as they are.
 * Start: java -cp target/classes server.FleetServer PORT FIRST_STATE_ID STATE...
 * Queue a message: curl 'http://localhost:PORT/message?vid=V&text=T'
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class FleetServer implements HttpHandler
   {
   private final String init;
   private final List<String[]> messages = new ArrayList<String[]>();
   private int lastId = 0;

   // The init reply: FIRST_STATE_ID, then the vehicle states
   public FleetServer(String[] settings)
      { init = String.join(",", settings); }

   public static HttpServer start(int port, String[] settings) throws IOException
      {
      HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      http.createContext("/", new FleetServer(settings));
      http.start();
      return http;
      }

   public static void main(String[] args) throws IOException
      {
      start(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
      System.out.println("FleetServer on localhost:" + args[0]);
      }

   public synchronized void handle(HttpExchange ex) throws IOException
      {
      String path = ex.getRequestURI().getPath();
      String query = ex.getRequestURI().getRawQuery();
      Map<String, String> q = parse(query);
      byte[] body;
      if (path.endsWith("/mapdata"))
         body = map(Integer.parseInt(q.get("w")), Integer.parseInt(q.get("h")));
      else if (path.equals("/message"))
         {
         messages.add(new String[] { q.get("vid"), String.valueOf(++lastId), q.get("text") });
         body = ("queued " + lastId + "\n").getBytes("UTF-8");
         }
      else if ("true".equals(q.get("init")))
         body = init.getBytes("UTF-8");
      else
         {
         System.out.println("report " + query);
         body = "0".getBytes("UTF-8");
         for (String[] m : messages)
            if (m[0].equals(q.get("vid")))
               {
               messages.remove(m);
               body = ("3," + m[1] + "," + Base64.getEncoder().encodeToString(m[2].getBytes("UTF-8"))).getBytes("UTF-8");
               break;
               }
         }
      ex.sendResponseHeaders(200, body.length);
      OutputStream out = ex.getResponseBody();
      out.write(body);
      out.close();
      }

   private static Map<String, String> parse(String query) throws UnsupportedEncodingException
      {
      Map<String, String> q = new HashMap<String, String>();
      if (query != null)
         for (String pair : query.split("&"))
            {
            int eq = pair.indexOf('=');
            if (eq > 0)
               q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
      return q;
      }

   // Stands in for the map renderer: a blank W x H image with a mark at its centre
   private static byte[] map(int w, int h) throws IOException
      {
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, w, h);
      g.setColor(Color.RED);
      g.fillOval(w / 2 - 4, h / 2 - 4, 8, 8);
      g.dispose();
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(img, "png", png);
      return png.toByteArray();
      }

   }
