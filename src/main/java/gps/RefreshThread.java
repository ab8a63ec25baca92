/*
 * Drives the navigation canvas redraw in an endless loop, re-reading the frame delay and
 * keep-alive flag from the midlet on each pass so that settings changes take effect on the next
 * frame.
 */
package gps;

import javax.microedition.lcdui.Alert;

final class RefreshThread
   implements Runnable
{

   private final GpsMidlet midlet;

   RefreshThread(GpsMidlet midlet)
   {
      this.midlet = midlet;
   }

   public final void run()
   {
      do
         try
         {
            Thread.sleep(GpsMidlet.getFrameDelayMs(midlet));
            GpsMidlet.getNavCanvas(midlet).repaint();
            // Flashing the backlight on every frame keeps the screen lit, but only while the
            // canvas is visible.
            if(GpsMidlet.getKeepAlive(midlet) == true && GpsMidlet.getNavCanvas(midlet).isShown())
            {
               GpsMidlet.getDisplay(midlet).flashBacklight(GpsMidlet.getBacklightFlashMs(midlet));
            }
         }
         catch(InterruptedException ie)
         {
			   // An interrupt does not stop the loop: it shows an alert that stays until
			   // dismissed, then returns to the canvas.
			   Alert alert = new Alert("Varning");
			   alert.setString(ie.toString());
			   alert.setTimeout(Alert.FOREVER);
			   GpsMidlet.getDisplay(midlet).setCurrent(alert, GpsMidlet.getNavCanvas(midlet));
            System.out.println(ie.toString());
         }
      while(true);
   }
}
