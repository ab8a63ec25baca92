package gps;

import javax.microedition.lcdui.Alert;

final class RefreshThread
   implements Runnable
{

   private final GpsMidlet canvas;

   RefreshThread(GpsMidlet gpstestcanvas)
   {
      canvas = gpstestcanvas;
   }

   /**
    * Loops forever: sleep, repaint, then flash the backlight while keep-alive is on and the canvas
    * is shown.
    */
   public final void run()
   {
      do
         try
         {
            Thread.sleep(GpsMidlet.getFrameDelayMs(canvas));
            GpsMidlet.getNavCanvas(canvas).repaint();
            if(GpsMidlet.getKeepAlive(canvas) == true && GpsMidlet.getNavCanvas(canvas).isShown())
            {
               GpsMidlet.getDisplay(canvas).flashBacklight(GpsMidlet.getEmergencyIntervalMs(canvas));
            }
         }
         catch(InterruptedException interruptedexception)
         {
			   Alert alert = new Alert("Varning");
			   alert.setString(interruptedexception.toString());
			   alert.setTimeout(Alert.FOREVER);
			   GpsMidlet.getDisplay(canvas).setCurrent(alert, GpsMidlet.getNavCanvas(canvas));
            System.out.println(interruptedexception.toString());
         }
      while(true);
   }
}
