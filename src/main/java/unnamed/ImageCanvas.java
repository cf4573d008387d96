/*
 * Shows an optional image centred on a canvas. With no image it paints nothing, and if drawing
 * throws it writes the exception message at the centre instead.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCanvas extends Canvas
   {
   public Image image = null;

   public final void paint(Graphics g)
      {
      int w = getWidth();
      int h = getHeight();
      try
         {
         if (image != null)
            g.drawImage(image, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
         }
      catch (Exception e)
         { g.drawString(e.getMessage(), w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER); }
      }

   }
