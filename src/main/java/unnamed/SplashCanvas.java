/*
 * Paints a splash image centred on black. After three seconds, on its own thread, it calls
 * nextDisplay on the MIDlet. If the image failed to load, the draw throws and is swallowed, which
 * leaves a black screen.
 */
package unnamed;

import com.vpctech.astraction.AstractionMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable
   {
   private AstractionMIDlet midlet;
   public SplashCanvas(AstractionMIDlet parentMIDlet)
      {
      midlet = parentMIDlet;
      try
         { splashImage = Image.createImage("/Splash.png"); }
      catch (Exception e)
         { }
      // Because the timer starts in the constructor, the delay runs from creation, not from first
      // display.
      Thread t = new Thread(this);
      t.start();
      }

   public Image splashImage = null;

   public final void paint(Graphics g)
      {
      int w = getWidth();
      int h = getHeight();
      try
         {
         g.setColor(0, 0, 0);
         g.fillRect(0, 0, w, h);
         g.drawImage(splashImage, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
         }
      catch (Exception e)
         { }
      }

   public final void run()
      {
      try
         { Thread.sleep(3000); }
      catch (Exception e)
         { }
      midlet.nextDisplay();
      }

   }
