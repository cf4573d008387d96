/*
 * Talks to the tracking server and to image URLs over HTTP GET. fetchImage downloads and decodes
 * one image. requestInit and reportLocation build query URLs from the stored vector id and pass
 * them to request, which reads the whole body and interprets it according to the caller. An init
 * reply fills firstStateId and stateNames. A location reply may queue a server message in
 * pendingEntries and show the oldest unshown one in an AlarmForm on the shared display. request is
 * synchronized, so replies are parsed one at a time against this shared static state.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class HttpClient
   {

   /**
    * Holds one server message: its id, its Base64-decoded text, and whether it has been put on
    * screen.
    */
   private static final class Entry
      {
      public String key = null;
      public String text = null;
      public boolean shown = false;
      Entry(String myKey, String myText)
         {
         key = myKey;
         text = myText;
         }
      }

   /**
    * Entries are added here but never removed, so an id already seen is never queued again and
    * each message is shown at most once.
    */
   private static Vector pendingEntries = new Vector();

   public static Image fetchImage(String imageUri) throws IOException
      {
      HttpConnection c = null;
      InputStream is = null;
      Image img = null;

      try
         {
         // A non-HTTP connection fails this cast and is reported as IllegalArgumentException. Any
         // other failure, including the non-200 status below, is rewrapped as an IOException that
         // keeps its message.
         c = (HttpConnection)Connector.open(imageUri);
         int rc = c.getResponseCode();
         if (rc == HttpConnection.HTTP_OK)
            {
            is = c.openInputStream();

            img = Image.createImage(is);
            }
         else
            throw new IOException("Error HTTP:" + rc);
         }
      catch (ClassCastException e)
         { throw new IllegalArgumentException("Not an HTTP URL"); }
      catch (Exception e)
         { throw new IOException(e.getMessage()); }
      finally
         {
         // The stream is closed before its connection on every path, whether the download
         // succeeded or failed.
         if (is != null)
            is.close();

         if (c != null)
            c.close();
         }
      return img;
      }

   /**
    * Filled by an init reply: the number in its first field, and the names that follow it.
    */
   public static int firstStateId = 0;
   public static Vector stateNames = new Vector();

   public static void requestInit() throws IOException
      { request("http://tracker.example/VectorEntryPoint.aspx?vid=" + RecordStorage.vectorId + "&init=true", false, null); }

   /**
    * Splits on every occurrence of tok and always returns at least one element. For example,
    * "a,,b" gives "a", "" and "b", and text without tok comes back alone.
    */
   private static String[] split(String txt, String tok)
      {
      int ix = txt.indexOf(tok, 0);
      Vector list = new Vector();
      while (ix >= 0)
         {
         list.addElement(txt.substring(0, ix));
         txt = txt.substring(ix + tok.length());
         ix = txt.indexOf(tok, 0);
         }
      list.addElement(txt);
      String[] arr = new String[list.size()];
      if (list.size() > 0)
         {
         for (int i = 0; i < list.size(); i++)
            arr[i] = (String)list.elementAt(i);
         }
      return arr;
      }

   private synchronized static void request(String contents, boolean isAGpsEvent, TrackerForm form) throws IOException
      {
      HttpConnection c = null;
      InputStream is = null;
      StringBuffer b = new StringBuffer();
      try
         {
         c = (HttpConnection)Connector.open(contents);
         int rc = c.getResponseCode();

         if (rc == HttpConnection.HTTP_OK)
            {
            is = c.openInputStream();

            // Each byte becomes one char, so the body is read as single-byte characters with no
            // multi-byte decoding.
            int ch;
            while ((ch = is.read()) != -1)
               b.append((char)ch);
            }
         else
            throw new IOException("Error HTTP:" + rc);
         }
      catch (ClassCastException e)
         { throw new IllegalArgumentException("Not an HTTP URL"); }
      finally
         {
         if (is != null)
            is.close();

         if (c != null)
            c.close();
         }
      // An empty body is an error for both kinds of request, and it is raised after the connection
      // has been closed.
      if (b.length() == 0) throw new IOException("Unexpected error: empty response.");
      String buff = b.toString();
      String[] tokens;

      if (isAGpsEvent)
         {
         // Failures while parsing, such as text that cannot be decoded, are swallowed so that a
         // location report still succeeds.
         try
            {
            // A reply of the form "3,<id>,<text>" carries a message to show once
            if (buff.length() > 0)
               {
               // Only replies starting with "3" are messages, and they must split into exactly
               // three fields. For "3,7,abc" the id is "7" and "abc" is decoded as the text.
               if (buff.substring(0, 1).equals("3"))
                  {
                  tokens = split(buff, ",");
                  if (tokens.length == 3)
                     {
                     String id = tokens[1];
                     String txt = Base64Decoder.decodeToString(tokens[2]);
                     boolean found = false;
                     for (int i = 0; i < pendingEntries.size(); i++)
                        {
                        Entry en = (Entry)pendingEntries.elementAt(i);
                        if (en.key.equals(id))
                           {
                           found = true;
                           break;
                           }
                        }
                     if (!found)
                        pendingEntries.addElement(new Entry(id, txt));
                     }
                  }
               }
            }
         catch (Exception e)
            { }
         try
            {
            // Finds the first unshown entry. While an alarm is already active, that entry stays
            // unshown and is retried on a later reply. At most one popup opens per reply.
            for (int i = 0; i < pendingEntries.size(); i++)
               {
               Entry en = (Entry)pendingEntries.elementAt(i);
               if (!en.shown)
                  {
                  if (!AlarmForm.alarmActive)
                     {
                     en.shown = true;
                     AlarmForm popup = new AlarmForm(form, en.text);

                     RecordStorage.display.setCurrent(popup);
                     }
                  break;
                  }
               }
            }
         catch (Exception e)
            { }
         }
      else
         {
         if (buff.length() > 0)
            {
            tokens = split(buff, ",");
            if (tokens.length > 0)
               {
               // For the reply "5,Idle,Moving", firstStateId becomes 5, and "Idle" and "Moving"
               // are appended to stateNames.
               firstStateId = Integer.parseInt(tokens[0]);
               for (int i = 1; i < tokens.length; i++)
                  stateNames.addElement(tokens[i]);
               }
            }
         }
      }

   public static void reportLocation(String latitude, String longitude, String speed, String course, String temperature, String humidity, TrackerForm form, int vstate, int meters, int metref) throws IOException
      {
      // Without a valid stored code, nothing is sent.
      if (!VectorCodeForm.isValidCode(RecordStorage.vectorId)) return;
      String url = "http://tracker.example/VectorEntryPoint.aspx?vid=" + RecordStorage.vectorId + "&lat=" + latitude + "&lon=" + longitude + "&speed=" + speed + "&cour=" + course + "&vstate=" + String.valueOf(vstate) + "&meters=" + String.valueOf(meters) + "&metref=" + String.valueOf(metref);
      // A temperature of "nan", in any case and ignoring surrounding spaces, drops both the temp
      // and hum parameters. All values are concatenated into the URL as given, without encoding.
      if (!(temperature.toLowerCase().trim()).equals("nan"))
         url += ("&temp=" + temperature + "&hum=" + humidity);
      request(url, true, form);
      }

   }
