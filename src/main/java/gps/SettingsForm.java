/*
 * Settings screen that mirrors the midlet's options in choice groups and gauges and writes every
 * user change straight back through the midlet's setters. Every yes/no group puts the "on" or
 * "yes" entry at index 0, so isSelected(0) is what gets sent back. The constructor preselects the
 * unit, keep-alive, colour and screen-mode groups and both gauges. refresh reloads all of these
 * plus the coordinate, A-GPS and quick-key groups.
 */
package gps;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class SettingsForm
   extends Form implements ItemStateListener
{
   private ChoiceGroup unitChoice;
   private ChoiceGroup keepAliveChoice;
   private ChoiceGroup fullScreenChoice;
   private ChoiceGroup dayColorChoice;
   private ChoiceGroup coordinateChoice;
   private ChoiceGroup aGpsChoice;
   private ChoiceGroup quickKeysChoice;
   private Gauge fpsGauge, zoomGauge;
   /**
    * Same names in the same order as the GpsData unit tables, so the selected index can be passed
    * on unchanged as the unit index.
    */
   private String[] unitNames = new String[4];
   private GpsMidlet app;

   public SettingsForm(String name, GpsMidlet app)
   {
      super(name);
      this.app = app;

      this.unitNames[0] = "m/s";
      this.unitNames[1] = "knop";
      this.unitNames[2] = "mph";
      this.unitNames[3] = "km/h";

      this.unitChoice = new ChoiceGroup("Enhet", Choice.EXCLUSIVE);
      for(int i = 0; i < this.unitNames.length; i++)
         this.unitChoice.append(this.unitNames[i], null);

      this.append(unitChoice);
      // Selection is set after append, using the midlet's current index, which must lie within
      // 0..3.
      this.unitChoice.setSelectedIndex(app.getUnitIndex(), true);

      this.keepAliveChoice = new ChoiceGroup("Aktivt läge", Choice.EXCLUSIVE);
      this.keepAliveChoice.append("På", null);
      this.keepAliveChoice.append("Av", null);
      if (app.isKeepAlive())
         this.keepAliveChoice.setSelectedIndex(0, true);
      else
         this.keepAliveChoice.setSelectedIndex(1, true);
      this.append(keepAliveChoice);

      this.dayColorChoice = new ChoiceGroup("Färgschema", Choice.EXCLUSIVE);
      this.dayColorChoice.append("Dag", null);
      this.dayColorChoice.append("Natt", null);
      if (app.isDayColor())
         this.dayColorChoice.setSelectedIndex(0, true);
      else
         this.dayColorChoice.setSelectedIndex(1, true);
      this.append(dayColorChoice);

      this.fullScreenChoice = new ChoiceGroup("Skärmläge", Choice.EXCLUSIVE);
      this.fullScreenChoice.append("Helskärm", null);
      this.fullScreenChoice.append("Normal", null);
      if (app.isFullScreen())
         this.fullScreenChoice.setSelectedIndex(0, true);
      else
         this.fullScreenChoice.setSelectedIndex(1, true);
      this.append(fullScreenChoice);

      // The gauge runs from 0 to 25 and starts at the midlet's current fps value.
      this.fpsGauge = new Gauge("Kompassens snabbhet", true, 25,
         this.app.getFps());
      this.append(fpsGauge);

      // Maps the pixel-per-degree zoom 1.0..4.0 onto the gauge range 0..30, e.g. 2.5 gives 25 - 10
      // = 15; itemStateChanged applies the reverse mapping.
      this.zoomGauge = new Gauge("Kompassens zoom", true, 30,
         ((int) (this.app.getPixToDeg() * 10.0) - 10));
      this.append(zoomGauge);

      // Entry order defines the coordinate format index: 0 for degrees, minutes and seconds, and 1
      // for decimal minutes.
      this.coordinateChoice = new ChoiceGroup("Pos. format",
         Choice.EXCLUSIVE);
      this.coordinateChoice.append("DD° MM" + '"' + " SS" + '\u2032', null);
      this.coordinateChoice.append("DD° MM.XX" + '"', null);
      this.append(coordinateChoice);

      this.aGpsChoice = new ChoiceGroup("Använd A-Gps", Choice.EXCLUSIVE);
      this.aGpsChoice.append("Ja", null);
      this.aGpsChoice.append("Nej", null);
      this.append(aGpsChoice);

      this.quickKeysChoice = new ChoiceGroup("Använd snabbkommandon",
         Choice.EXCLUSIVE);
      this.quickKeysChoice.append("Ja", null);
      this.quickKeysChoice.append("Nej", null);
      this.append(quickKeysChoice);

      // Under MIDP the listener is called only for user edits, so the setSelectedIndex and
      // setValue calls in refresh do not feed back into the midlet.
      this.setItemStateListener(this);
   }

   /**
    * Meant to be called before showing the form again, so that changes made elsewhere, such as
    * through quick keys, show up here.
    */
   public final void refresh()
   {
      this.unitChoice.setSelectedIndex(this.app.getUnitIndex(), true);

      if (this.app.isKeepAlive())
         this.keepAliveChoice.setSelectedIndex(0, true);
      else
         this.keepAliveChoice.setSelectedIndex(1, true);

      if (this.app.isFullScreen())
         this.fullScreenChoice.setSelectedIndex(0, true);
      else
         this.fullScreenChoice.setSelectedIndex(1, true);

      if (this.app.isDayColor())
         this.dayColorChoice.setSelectedIndex(0, true);
      else
         this.dayColorChoice.setSelectedIndex(1, true);

      this.fpsGauge.setValue(this.app.getFps());
      this.zoomGauge.setValue((int) (this.app.getPixToDeg() * 10) - 10);

      this.coordinateChoice.setSelectedIndex(this.app.getCoordinateFormat(),
         true);

      if (this.app.isUseAGps())
         this.aGpsChoice.setSelectedIndex(0, true);
      else
         this.aGpsChoice.setSelectedIndex(1, true);

      if (this.app.isUseQuickKeys())
         this.quickKeysChoice.setSelectedIndex(0, true);
      else
         this.quickKeysChoice.setSelectedIndex(1, true);
   }

   public final void itemStateChanged(Item item)
   {
      if (item == this.unitChoice)
         this.app.setUnitIndex(this.unitChoice.getSelectedIndex());
      else if (item == this.keepAliveChoice)
         this.app.setKeepAlive(this.keepAliveChoice.isSelected(0));
      else if (item == this.fullScreenChoice)
         this.app.setFullScreen(this.fullScreenChoice.isSelected(0));
      else if (item == this.dayColorChoice)
         this.app.setDayColor(this.dayColorChoice.isSelected(0));
      else if (item == this.zoomGauge)
      {
         // Reverse of the constructor mapping, e.g. a gauge value of 15 gives 1.0 + 1.5 = 2.5.
         this.app.setPixToDeg(1.0 + ((double) this.zoomGauge.getValue() / 10));
         System.out.println(1.0 + ((double) this.zoomGauge.getValue() / 10));
      }
      else if (item == this.fpsGauge)
      {
         // A gauge value of 0 is replaced by 1 before it reaches setThreadSleepTime.
         if (this.fpsGauge.getValue() != 0)
            this.app.setThreadSleepTime(this.fpsGauge.getValue());
         else
            this.app.setThreadSleepTime(1);
      }
      else if (item == this.coordinateChoice)
         this.app.setCoordinateFormat(this.coordinateChoice.getSelectedIndex());
      else if (item == this.aGpsChoice)
         this.app.setUseAGps(this.aGpsChoice.isSelected(0));
      else if (item == this.quickKeysChoice)
         this.app.setUseQuickKeys(this.quickKeysChoice.isSelected(0));
   }
}
