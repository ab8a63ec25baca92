/*
 * Draws a full-screen GPS display on a MIDP canvas from a GpsData source, and turns quick-key
 * presses into GpsMidlet setting changes. In normal mode, paint stacks horizontal bands: rounded
 * speed, a heading or steering row, a scrolling compass scale, the current coordinates, and a
 * footer with signal bars and status or navigation text. In emergency mode it instead draws a
 * marker towards the SOS position, with distance, time and both positions. paint recomputes the
 * band edges before calling the drawing helpers, which read them from shared fields. The steering
 * arrows read turning, turnRight and turnAmount, which paint sets only after drawHeadingPointer
 * has run, so the arrows show the values from the previous paint; drawCompassScale also writes
 * back to the data, moving the shown heading one degree per paint towards the average course.
 */
package gps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.location.Coordinates;
import javax.microedition.location.LocationProvider;

/**
 * @brief Lerretet som tegner GPS Pals grafiske brukergrensesnitt i metoden paint.
 */
public final class CompassCanvas
    extends Canvas {

  /**
   * Read on every paint; drawCompassScale also writes the stepped heading back into it through
   * setHeading.
   */
  private GpsData data;
  /**
   * Only keyPressed uses it, to read and change the unit, screen and colour settings.
   */
  private GpsMidlet settings;
  /**
   * Pixels per degree on the compass scale; with 2, ticks 10 degrees apart are 20 pixels apart. 10
   * * scale must be at least 1, or the integer tick position in drawCompassScale never advances
   * and its loops do not end.
   */
  private double scale = 2;
  /**
   * Vertical gap around the centre of the coordinate area; integer division turns 3 into 1 pixel
   * above and 1 below.
   */
  private static int lineGap = 3;
  private int offset;
  /**
   * The constructor sets these four band edges, but paint recomputes all of them before drawing,
   * so the constructor values only matter until the first paint.
   */
  private int topY; // top area (speed) max y
  private int midY; // heading area max y, compass scale min y
  private int bottomY; // compass scale max y, coordinates area min y
  private int footerY; // status area miny, maxy is screen max y
  /**
   * -1 means no target; with an empty status text, the footer then shows the fixed title text
   * instead of navigation text.
   */
  private int targetCourse = -1;

  /**
   * Used only outside guidance mode, where it makes the footer show the target course and
   * distance.
   */
  private boolean showTarget = false;
  /**
   * When true, the heading row shows steering arrows instead of the heading, and the footer shows
   * the distance alone.
   */
  private boolean guidanceMode = false;

  /**
   * Metres; divided by data.getUnitMeters() and rounded to two decimals for display.
   */
  private float navDistance = 0;
  /**
   * Set by paint to the raw difference between heading and targetCourse, not the shorter arc, and
   * reduced by drawHeadingPointer by 10 per arrow. Example: 37 gives 4 arrows (37, 27, 17 and 7
   * are all above 0) and ends at -3.
   */
  private int turnAmount;
  private int maxTurnSteps;
  /**
   * Copy of data.getHeading() taken in paint for the guidance comparison.
   */
  private int heading;
  /**
   * Written by paint after the heading row is drawn, so drawHeadingPointer reads the values from
   * the previous paint; drawCompassScale has locals of the same names and never touches these.
   */
  private boolean turning;
  private boolean turnRight;

  /**
   * Theme colours in 0xRRGGBB form, overwritten as a group by setDayColors, setNightColors and
   * setNoFixColors.
   */
  private int textColor;
  private int backgroundColor;
  private int accentColor, arrowColor;

  /**
   * Fetched once in the constructor; the height of largeFont sizes the band edges in paint.
   */
  private Font largeFont;
  private Font font;

  /**
   * Fixed colours in 0xRRGGBB form; besides the themes, paint uses red, white and black directly
   * for the footer navigation text and the SOS marker, whatever the theme.
   */
  private static int blackColor = 0;
  private static int pinkColor = 0xFFAAAA;
  private static int whiteColor = 0xFFFFFF;
  private static int lightGrayColor = 0xAAAAAA;
  private static int darkGrayColor = 0x333333;
  private static int greenColor = 0x33FF33;
  private static int redColor = 0xFF3333;

  /**
   * @brief Konstruktør som konstruerer og initierer instansen av klassen.
   * @param settings Instansen av innstillingsklassen.
   * @param data Instansen av GPS-dataklassen.
   */

  public CompassCanvas(Display myDisplay, GpsMidlet settings, GpsData data) {
    this.data = data;
    this.settings = settings;
    this.offset = 0;

    // Provisional band edges from the screen height; paint replaces them.
    topY = getHeight() / 4;
    midY = getHeight() / 2;
    bottomY = getHeight() / 4 * 3;

    // Up to 5 steering arrows, each standing for 10 degrees, so any gap above 40 degrees shows 5.
    this.turnAmount = 0;
    this.maxTurnSteps = 5;

    largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // Based on the medium font here, while paint uses largeFont for the same edge.
    footerY = getHeight() - font.getHeight() - 5;
    // Starts with the day theme; the other themes apply only when their setters are called.
    setDayColors();
  }

  /**
   * @brief Denne metoden blir kalt opp hver gang en tast blir trykket.
   * @param keyCode Koden til den tasten som er trykket.
   */

  protected final void keyPressed(int keyCode) {
    // Every key is ignored unless quick keys are enabled in settings.
    if (settings.isUseQuickKeys()) {
      // FIRE is tested first, so a key whose game action is FIRE starts MOB mode even if it is
      // also one of the digit keys handled below.
      if (getGameAction(keyCode) == FIRE) {
        settings.startMobMode();
      } else if (keyCode == KEY_NUM5) {
        settings.startMobMode();
      } else if (keyCode == KEY_NUM1) {
        // Cycles the unit index through 0 to 3, wrapping from 3 back to 0.
        if (settings.getUnitIndex() == 3) {
          settings.setUnitIndex(0);
        } else {
          settings.setUnitIndex(settings.getUnitIndex() + 1);
        }
      } else if (keyCode == KEY_NUM2) {
        // Keys 2 and 3 flip the full-screen and day-colour settings in GpsMidlet; this method
        // neither repaints nor changes the colour fields itself.
        settings.setFullScreen(!settings.isFullScreen());
      } else if (keyCode == KEY_NUM3) {
        settings.setDayColor(!settings.isDayColor());
      }
    }
  }

  /**
   * @brief Denne metoden bestemmer fargetemaet som skal brukes når mobiltelefonen varsler brukeren.
   */

  public final void setNoFixColors() {
    // Only text and background differ between the three themes; accent and arrow colours are green
    // and red in each.
    textColor = darkGrayColor;
    backgroundColor = pinkColor;
    accentColor = greenColor;
    arrowColor = redColor;
  }
  /**
   * @brief Denne metoden bestemmer fargetemaet som skal brukes i mørket.
   */
  public final void setNightColors() {
    textColor = lightGrayColor;
    backgroundColor = darkGrayColor;
    accentColor = greenColor;
    arrowColor = redColor;
  }
  /**
   * @brief Denne metoden bestemmer fargetemaet som skal brukes i dagslys.
   */
  public final void setDayColors() {
    textColor = blackColor;
    backgroundColor = whiteColor;
    accentColor = greenColor;
    arrowColor = redColor;
  }

  /**
   * @brief Returner verdien av skaleringen på kompassrosen.
   * @return Verdien av skaleringen.
   */
  public final double getPixToDeg() {
    // Returns scale, the pixels drawn per degree on the compass scale.
    return scale;
  }

  /**
   * @brief Sett verdien av skaleringen på kompassrosen.
   * @param aScale Verdien av skaleringen.
   */
  public final void setPixToDeg(double aScale) {
    // Takes effect on the next paint; the value is not checked here, so see the scale field for
    // its lower limit.
    scale = aScale;
  }

  /**
   * @brief Slår styringen mot målkursen av eller på.
   * @param active Sann når styringen skal vises, ellers usann.
   */
  public final void setNavToActive(boolean active) {
    // Read by paint and drawHeadingPointer on the next paint.
    guidanceMode = active;
  }

  /**
   * @brief Bestemmer om målkursen skal vises i bunnlinjen.
   * @param active Sann når målkursen skal vises, ellers usann.
   */

  public final void setNavFromActive(boolean active) {
    showTarget = active;
  }

  /**
   * @brief Sett verdien som vises sammen med målkursen i bunnlinjen.
   * @param distance Verdien i meter, den deles på valgt enhet ved utskrift.
   */

  public final void setNavDistance(float distance) {
    // Stored in metres; paint divides by data.getUnitMeters() on every draw, so a unit change
    // shows without calling this again.
    navDistance = distance;
  }

  /**
   * @brief Videreformidle målet til CompassCanvas-klassen.
   * @param course Vinkelen mot målet.
   */

  public final void setNavDirection(int course) {
    // Degrees compared with data.getHeading() in paint; passing -1 clears the footer navigation
    // text.
    targetCourse = course;
  }

  /**
   * @brief Formaterer posisjonen slik at den skal passe til utskriften på skjermen.
   * @param type 0 for DMS, 1 for DM.
   * @param pos Aktuell posisjon som skal formateres.
   * @param isLatitude Sann for breddegrad, usann for lengdegrad.
   * @return Den formaterte posisjonen, eller "Error" for ukjent type.
   */

  public static String formatCoordinate(int type, double pos, boolean isLatitude) {
    String coord;
    int first;
    int second;
    int third;
    String degrees;
    String minutes;
    String seconds;

    // Splits the DD_MM_SS string at its two colons and cuts the seconds at the first dot after
    // them, so fractional seconds are dropped. Example: a converted string 10:05:30.25 for a
    // longitude gives 10° 05′ 30" E.
    if (type == 0) {
      coord = Coordinates.convert(pos, Coordinates.DD_MM_SS);
      first = coord.indexOf(":");
      second = coord.indexOf(":", first + 1);
      third = coord.indexOf(".", second + 1);
      degrees = coord.substring(0, first);
      minutes = coord.substring(first + 1, second);
      seconds = coord.substring(second + 1, third);

      // The hemisphere letter comes from a leading minus on the degree text, which is removed; a
      // negative latitude gets S and a negative longitude gets W.
      if (degrees.startsWith("-")) {
        degrees = degrees.substring(1);
        if (isLatitude) {
          seconds += "\" S";
        } else {
          seconds += "\" W";
        }
      } else {
        if (isLatitude) {
          seconds += "\" N";
        } else {
          seconds += "\" E";
        }
      }
      return degrees + "° " + minutes + "′ " + seconds;
    } else if (type == 1) {
      // Keeps at most two decimals of the minutes: when at least two characters follow the dot,
      // the text is cut two places after it, otherwise it is kept whole. Example: 61:33.1700 gives
      // 61° 33.17 followed by the hemisphere suffix.
      coord = Coordinates.convert(pos, Coordinates.DD_MM);
      first = coord.indexOf(":");
      third = coord.indexOf(".");
      degrees = coord.substring(0, first);
      if (coord.length() - third > 2) {
        minutes = coord.substring(first + 1, third + 3);
      } else {
        minutes = coord.substring(first + 1);
      }

      if (degrees.startsWith("-")) {
        degrees = degrees.substring(1);
        if (isLatitude) {
          minutes += "\" S";
        } else {
          minutes += "\" W";
        }
      } else {
        if (isLatitude) {
          minutes += "\" N";
        } else {
          minutes += "\" E";
        }
      }
      return degrees + "° " + minutes;
    } else {
      // Any type other than 0 or 1 gives the text Error, which paint then prints in place of the
      // coordinate.
      return "Error";
    }
  }

  /**
   * @brief Runder av til to desimaler.
   * @param f Verdien som skal rundes av.
   * @return Den avrundede verdien.
   */

  private static float roundTo2(float f) {
    // Adds 0.5 to the scaled value and casts to int, which truncates toward zero. Example: 1.006
    // becomes 100.6 + 0.5 = 101.1, then 101, then 1.01, while -1.006 becomes -100.1, then -100,
    // then -1.0.
    return (float) ( (int) (f * 100 + .5)) / 100;
  }

  /**
   * @brief Denne metoden tegner kursviseren over kompassrosen, og enten kursen eller styringspilene.
   * @param g Grafikkobjektet det tegnes på.
   */

  private void drawHeadingPointer(Graphics g) {
    String corrector = "";
    // Local copy of the arrow cap, so each call may draw up to maxTurnSteps arrows.
    int ct = maxTurnSteps;
    // Vertical marker down the centre of the heading band, ending in a small triangle at midY that
    // points at the compass scale below.
    g.drawLine(getWidth() / 2, topY, getWidth() / 2, midY);
    g.fillTriangle(getWidth() / 2 - 5, midY, getWidth() / 2 + 5, midY,
                   getWidth() / 2, midY + 5);

    if (!guidanceMode) {
      // The plain heading is shown only while moving with an available provider, active data and
      // fewer than 3 lost signal bars. Otherwise it is shown in parentheses.
      if (data.getAverageSpeedInUnit() > 0 && (data.getProviderState() == LocationProvider.AVAILABLE) && data.isActive() && data.getSignalLoss() < 3) {
        // Bottom-anchored at the band centre plus half a font height, which centres the text
        // vertically; the heading goes in the left quarter and the compass direction in the right
        // quarter.
        g.drawString(Integer.toString(data.getHeading()) + " °", getWidth() / 4,
                     topY + (midY - topY) / 2 + g.getFont().getHeight() / 2,
                     Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString(data.getCompassDirection(), getWidth() / 4 * 3,
                     topY + (midY - topY) / 2 + g.getFont().getHeight() / 2,
                     Graphics.BOTTOM | Graphics.HCENTER);
      } else {
        g.drawString("(" + data.getHeading() + " °)", getWidth() / 4,
                     topY + (midY - topY) / 2 + g.getFont().getHeight() / 2,
                     Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("(" + data.getCompassDirection() + ")", getWidth() / 4 * 3,
                     topY + (midY - topY) / 2 + g.getFont().getHeight() / 2,
                     Graphics.BOTTOM | Graphics.HCENTER);
      }
    } else {
      // On course: arrows on both sides point at the centre marker.
      if (!turning) {
        g.setColor(accentColor);
        g.drawString(">>> ", getWidth() / 2,
                     topY + (midY - topY) / 2 + g.getFont().getHeight() / 2,
                     Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString(" <<<", getWidth() / 2,
                     topY + (midY - topY) / 2 + g.getFont().getHeight() / 2,
                     Graphics.LEFT | Graphics.BOTTOM);
      } else if (turning && !turnRight) {
        // Each pass adds one arrow and removes 10 from the field turnAmount, so this draw changes
        // the field, and only paint sets it again.
        while (turnAmount > 0 && ct > 0) {
          corrector += "<";
          turnAmount -= 10;
          ct--;
        }
        g.setColor(arrowColor);
        // The RIGHT anchor at the centre places left-turn arrows left of the marker; the
        // right-turn branch below uses LEFT to place its arrows to the right.
        g.drawString(corrector + " ", getWidth() / 2,
                     topY + (midY - topY) / 2 + g.getFont().getHeight() / 2,
                     Graphics.RIGHT | Graphics.BOTTOM);
      } else if (turning && turnRight) {
        while (turnAmount > 0 && ct > 0) {
          corrector += ">";
          turnAmount -= 10;
          ct--;
        }
        g.setColor(arrowColor);
        g.drawString(" " + corrector, getWidth() / 2,
                     topY + (midY - topY) / 2 + g.getFont().getHeight() / 2,
                     Graphics.LEFT | Graphics.BOTTOM);
      }
      // Restores the text colour after the accent or arrow colour.
      g.setColor(textColor);
    }
    // Line at midY separating the heading band from the compass scale, drawn in both modes.
    g.drawLine(0, midY, getWidth() - 1, midY);
  }

  /**
   * @brief Denne metoden tegner kompassrosen.
   * @param g Grafikkobjektet det tegnes på.
   */

  private void drawCompassScale(Graphics g) {
    int hdg = getWidth() / 2;
    // The scale is drawn around the shown heading, while compassCourse is only the value the shown
    // heading is stepped towards at the end.
    int compassCourse = data.getAverageCourse();
    int currentHeading = data.getHeading();
    int scaleTextY = midY + (bottomY - midY) / 2 + g.getFont().getHeight() / 2;
    // Locals that shadow the fields of the same names, so the guidance fields are left alone.
    boolean turning = false;
    boolean turnRight = false;
    int degrees;
    g.setFont(font);

    // Picks the shorter way from currentHeading to compassCourse. Example: heading 350 and course
    // 10 differ by 340, which is not below 180, so the turn is to the right. A difference of
    // exactly 180 turns right from either side.
    if (currentHeading == compassCourse) {
      turning = false;
    } else {
      turning = true;
      if (compassCourse > currentHeading) {
        if (compassCourse - currentHeading <= 180) {
          turnRight = true;
        } else {
          turnRight = false;
        }
      }
      if (currentHeading > compassCourse) {
        if (currentHeading - compassCourse < 180) {
          turnRight = false;
        } else {
          turnRight = true;
        }
      }
    }

    // Right half: starts at the multiple of 10 at or below the heading, placed (heading mod 10) *
    // scale pixels right of centre, and steps right while the degrees fall by 10. Example: heading
    // 47, scale 2 and width 240 give 40 at x 134, then 30 at x 154.
    hdg = (int) (hdg + scale * (currentHeading % 10));
    degrees = currentHeading - currentHeading % 10;
    while (hdg < getWidth()) {
      // Wraps below 0 before drawing, so the labels run 10, 0, 350.
      if (degrees < 0) {
        degrees += 360;
      }
      g.setFont(font);
      // Multiples of 30 get a shorter tick to leave room for the number printed under it at
      // bottomY; other ticks run the full band height.
      if (degrees % 30 == 0) {
        g.drawLine(hdg, midY, hdg, bottomY - g.getFont().getHeight() - 2);
        g.drawString(degrees + "", hdg, bottomY - 1, Graphics.BASELINE | Graphics.HCENTER);
      } else {
        g.drawLine(hdg, midY, hdg, bottomY);
      }

      g.setFont(largeFont);
      // Intercardinal labels are tied to the 40, 130, 220 and 310 ticks and shifted 5 * scale
      // pixels left, which is where 45, 135, 225 and 315 fall because values rise toward the left;
      // cardinal labels sit on their own tick.
      if (degrees == 40) {
        g.drawString("NE", (int) (hdg - 5 * scale), scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 90) {
        g.drawString("E", hdg, scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 130) {
        g.drawString("SE", (int) (hdg - 5 * scale), scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 180) {
        g.drawString("S", hdg, scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 220) {
        g.drawString("SW", (int) (hdg - 5 * scale), scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 270) {
        g.drawString("W", hdg, scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 310) {
        g.drawString("NW", (int) (hdg - 5 * scale), scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 0 || degrees == 360) {
        g.drawString("N", hdg, scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      }

      degrees -= 10;
      hdg = (int) (hdg + 10 * scale);
    }

    // Left half: starts at the next multiple of 10 above the heading, (10 - heading mod 10) *
    // scale pixels left of centre. With heading 40, the first loop already drew 40 at the centre
    // and this one starts with 50 at 20 pixels to the left, so no tick is drawn twice.
    hdg = (int) (getWidth() / 2 - (10 - currentHeading % 10) * scale);
    degrees = currentHeading + (10 - currentHeading % 10);
    while (hdg > 0) {
      // Wraps 360 and above to 0 before drawing.
      if (degrees > 359) {
        degrees -= 360;
      }
      g.setFont(font);
      if (degrees % 30 == 0) {
        g.drawLine(hdg, midY, hdg, bottomY - g.getFont().getHeight() - 2);
        g.drawString(degrees + "", hdg, bottomY - 1, Graphics.BASELINE | Graphics.HCENTER);
      } else {
        g.drawLine(hdg, midY, hdg, bottomY);
      }

      g.setFont(largeFont);
      if (degrees == 40) {
        g.drawString("NE", (int) (hdg - 5 * scale), scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 90) {
        g.drawString("E", hdg, scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 130) {
        g.drawString("SE", (int) (hdg - 5 * scale), scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 180) {
        g.drawString("S", hdg, scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 220) {
        g.drawString("SW", (int) (hdg - 5 * scale), scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 270) {
        g.drawString("W", hdg, scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 310) {
        g.drawString("NW", (int) (hdg - 5 * scale), scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      } else if (degrees == 0 || degrees == 360) {
        g.drawString("N", hdg, scaleTextY, Graphics.BASELINE | Graphics.HCENTER);
      }

      degrees += 10;
      hdg = (int) (hdg - 10 * scale);
    }

    // step the shown heading one degree towards the average course
    if (turning && data.getSpeedInUnit() > 0 && (data.getProviderState() == LocationProvider.AVAILABLE)) {
      // One degree per paint, wrapping between 359 and 0. Example: heading 358 and course 2 take
      // four paints: 359, 0, 1, 2. The scale was already drawn with the old heading, so each
      // change shows on the next paint.
      if (turnRight) {
        if (currentHeading == 359) {
          data.setHeading(0);
        } else {
          data.setHeading(++currentHeading);
        }
      } else {
        if (currentHeading == 0) {
          data.setHeading(359);
        } else {
          data.setHeading(--currentHeading);
        }
      }
    }

    // Leaves largeFont selected for the caller.
    g.setFont(largeFont);
  }

  /**
   * @brief Denne metoden tegner tre søyler for GPS-signalet nederst til venstre.
   * @param g Grafikkobjektet det tegnes på.
   */

  private void drawSignalBars(Graphics g) {
    g.setFont(font);
    // Each bar is a third of the footer height less 6 pixels; bar i has its top at getHeight() - h
    // - 1 - i * (h + 2), so the bars stack upward with 2 pixel gaps.
    int h = (getHeight() - footerY - 6) / 3;
    for (int i = 0; i < 3; i++) {
      // The number of filled bars is 3 minus getSignalLoss(), counted from the bottom: loss 0
      // fills all three, loss 1 the lower two, and loss 3 or more none. fillRect width 11 matches
      // drawRect width 10, because drawRect covers one pixel more than its width.
      if (i < 3 - data.getSignalLoss()) {
        g.fillRect(2, getHeight() - h - 1 - h * i - i * 2, 11, h);
      } else {
        g.drawRect(2, getHeight() - h - 1 - h * i - i * 2, 10, h);
      }
    }
  }


  /**
   * @brief Denne metoden kalles opp av Displayet og tegner GPS Pal programmets grafiske brukergrensesnitt.
   * @param g Klassen som gjør det mulig for programmet å tegne.
   * Først beregnes plasseringen til hastighetsdelen (topY), kompassrosen (midY og bottomY) og bunnlinjen (footerY).
   * I vanlig modus tegnes hastighet, kursviser, kompassrose, koordinater, signalstyrke og statuslinje.
   * Ellers tegnes pilen mot SOS-posisjonen med avstand, tid, egne koordinater og SOS-koordinatene.
   */

  protected final void paint(Graphics g) {
    int width = getWidth();
    int height = getHeight();

    // Band layout: the top quarter holds the speed, midY is one large line plus 10 pixels lower,
    // footerY is one large line plus 5 pixels above the bottom, and bottomY is halfway between
    // midY and footerY. Example: height 320 and a 20 pixel font give topY 80, midY 110, footerY
    // 295 and bottomY 203.
    topY = height / 4;
    midY = topY + largeFont.getHeight() + 10;
    footerY = height - largeFont.getHeight() - 5;

    bottomY = footerY - (footerY - midY) / 2;

    // Clears the whole screen in the theme background first, so nothing from the previous frame
    // remains.
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, height);
    g.setColor(textColor);

    if (!data.isEmergencyMode()) {
      g.setFont(largeFont);
      // Speed rounded half up by adding 0.5 before the int cast, centred in the top band.
      g.drawString( (int) (data.getAverageSpeedInUnit() + .5) + " " +
                   data.getUnitName(), getWidth() / 2,
                   topY / 2 + g.getFont().getHeight() / 2,
                   Graphics.BOTTOM | Graphics.HCENTER);
      g.drawLine(0, topY, getWidth() - 1, topY);
      // The pointer is drawn before the guidance fields are updated below, and the scale call
      // changes the shown heading for the next paint.
      drawHeadingPointer(g);
      drawCompassScale(g);

      g.setFont(largeFont);
      g.drawLine(0, bottomY, getWidth() - 1, bottomY);

      // Lat is bottom-anchored just above the middle of the coordinate area and Lon top-anchored
      // just below it; the bracketed variant is used when the data is inactive or the provider is
      // not AVAILABLE.
      int coordAreaHeight = footerY - bottomY;
      if (data.isActive() && (data.getProviderState() == LocationProvider.AVAILABLE)) {
        g.drawString("Lat: " +
                     formatCoordinate(data.getCoordinateFormat(), data.getLatitude(),
                                      true), getWidth() / 2,
                     bottomY + coordAreaHeight / 2 - lineGap / 2,
                     Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("Lon: " +
                     formatCoordinate(data.getCoordinateFormat(), data.getLongitude(),
                                      false), getWidth() / 2,
                     bottomY + coordAreaHeight / 2 + lineGap / 2,
                     Graphics.TOP | Graphics.HCENTER);
      } else {
        g.drawString("(Lat: " +
                     formatCoordinate(data.getCoordinateFormat(), data.getLatitude(),
                                      true) + ")", getWidth() / 2,
                     bottomY + coordAreaHeight / 2 - lineGap / 2,
                     Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("(Lon: " +
                     formatCoordinate(data.getCoordinateFormat(), data.getLongitude(),
                                      false) + ")", getWidth() / 2,
                     bottomY + coordAreaHeight / 2 + lineGap / 2,
                     Graphics.TOP | Graphics.HCENTER);
      }

      g.drawLine(0, footerY, getWidth(), footerY);

      drawSignalBars(g);

      // Recomputed here for the heading row of the next paint; outside guidance mode they stay
      // false.
      turning = false;
      turnRight = false;
      String str = "";

      heading = data.getHeading();
      if (guidanceMode) {
        // Sets turnAmount to the raw difference and turns right when the target lies clockwise by
        // less than 180 degrees. Example: heading 350 and target 10 give 340 with a right turn;
        // heading 100 and target 90 give 10 with a left turn and one arrow. A difference of
        // exactly 180 turns left from either side.
        if (heading == targetCourse) {
          turning = false;
        } else {
          turning = true;
          if (heading > targetCourse) {
            turnAmount = heading - targetCourse;
            if (heading - targetCourse > 180) {
              turnRight = true;
            } else {
              turnRight = false;
            }
          } else if (targetCourse > heading) {
            turnAmount = targetCourse - heading;
            if (targetCourse - heading < 180) {
              turnRight = true;
            } else {
              turnRight = false;
            }
          }
        }
        // Distance in the selected unit to two decimals. Example: navDistance 1500 with
        // getUnitMeters 1000 prints 1.5 and the unit symbol.
        str = roundTo2(navDistance / data.getUnitMeters()) + data.getUnitSymbol();
      } else {
        if (showTarget) {
          str = targetCourse + "° / " +
              roundTo2(navDistance / data.getUnitMeters()) +
              data.getUnitSymbol();
        }
      }

      // A non-empty status text takes the footer; otherwise a targetCourse of -1 shows the fixed
      // title and returns, and any other value prints str in red, which is empty when neither
      // guidance nor showTarget is on.
      if (data.getStatusText().length() > 0) {
        g.drawString(data.getStatusText(), getWidth() / 2, footerY + 2,
                     Graphics.TOP | Graphics.HCENTER);
      } else {
        if (targetCourse == -1) {
          g.drawString("GPS Pal", getWidth() / 2, footerY + 2,
                       Graphics.TOP | Graphics.HCENTER);
          return;
        }
        g.setColor(redColor);
        g.drawString(str, getWidth() / 2, footerY + 2,
                     Graphics.TOP | Graphics.HCENTER);
        g.setColor(textColor);
      }
    } else {
      int centerX = getWidth() / 2;
      int centerY = getHeight() / 2;

      // Keeps the marker inside the free area: radius is half the smaller of radiusY and the
      // width, less the 16 pixel marker radius. Example: height 320, width 240 and a 20 pixel font
      // give radiusY 228 and radius 98.
      int radiusY = getHeight() - (g.getFont().getHeight() * 4) - 12;
      double radius;

      if (radiusY < getWidth()) {
        radius = radiusY / 2;
      } else {
        radius = getWidth() / 2;
      }
      radius -= 16;

      // Below 1 unit of speed no marker is drawn; the text shows the SOS course to hold and the
      // distance instead.
      if (data.getSpeedInUnit() < 1) {
        g.drawString("Låg fart", getWidth() / 2,
                     centerY - g.getFont().getHeight() - 4,
                     Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("Håll kurs " + data.getSosCourse() + "°", getWidth() / 2,
                     centerY - 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("Avstånd " +
                     roundTo2( (float) data.getSosDistance() /
                              data.getUnitMeters()) +
                     data.getUnitSymbol(), getWidth() / 2,
                     centerY, Graphics.TOP | Graphics.HCENTER);
      } else {
        // Above 10 the marker and the distance and time are drawn; otherwise only the fixed SOS <
        // 10m text.
        if (data.getSosDistance() > 10) {

          int angle;
          int compass = data.getAverageCourse(), compassDir = data.getSosCourse();

          // Brings the relative bearing into the range -180..180. Example: course 350 and
          // getSosCourse 10 give -340, which becomes 20. At 0 the marker is straight above the
          // centre, because sin gives x and cos is subtracted from y.
          if (compassDir - compass < -180) {
            angle = compassDir + 360 - compass;
          } else if (compassDir - compass > 180) {
            angle = compassDir - (compass + 360);
          } else {
            angle = (compassDir - compass);
          }

          // Adding 0.5 before the int cast rounds positive offsets. Example: angle 90 with radius
          // 98 puts the marker 98 pixels right of the centre, at the same height.
          int destX = centerX + (int) (radius * Math.sin(Math.toRadians(angle)) + .5);
          int destY = centerY - (int) (radius * Math.cos(Math.toRadians(angle)) + .5);

          g.drawLine(centerX, centerY, destX, destY);

          g.setColor(redColor);
          // Marker: a red disc with white sectors from 135 to 225 and from 315 to 45 degrees, a
          // centre hole in the background colour, and black outlines.
          g.fillArc(destX - 16, destY - 16, 32, 32, 0, 360);
          g.setColor(whiteColor);
          g.fillArc(destX - 16, destY - 16, 32, 32, 135, 90);
          g.fillArc(destX - 16, destY - 16, 32, 32, 315, 90);
          g.setColor(backgroundColor);
          g.fillArc(destX - 6, destY - 6, 12, 12, 0, 360);
          g.setColor(blackColor);
          g.drawArc(destX - 16, destY - 16, 32, 32, 0, 360);
          g.drawArc(destX - 6, destY - 6, 12, 12, 0, 360);
          g.setColor(textColor);

          // A marker in the lower half puts the distance and time text above the centre, otherwise
          // below it, so the text stays on the side away from the marker.
          if (destY > centerY) {
            g.drawString(roundTo2( (float) data.getSosDistance() /
                                  data.getUnitMeters()) + data.getUnitSymbol(),
                         getWidth() / 2, centerY - g.getFont().getHeight() - 4,
                         Graphics.BOTTOM | Graphics.HCENTER);
            // Minutes are getSosDistance divided by getAverageSpeed and then by 60, rounded.
            // Example: 1200 and 5 give 4. This branch is reached only when getSpeedInUnit is at
            // least 1.
            g.drawString( (int) (data.getSosDistance() /
                                 data.getAverageSpeed() / 60.0F + .5) +
                         "min @ " +
                         (int) (data.getAverageSpeedInUnit() + .5) +
                         data.getUnitName(), getWidth() / 2,
                         centerY - 2, Graphics.BOTTOM | Graphics.HCENTER);
          } else {
            g.drawString(roundTo2( (float) data.getSosDistance() /
                                  data.getUnitMeters()) + data.getUnitSymbol(),
                         getWidth() / 2, centerY + 2,
                         Graphics.TOP | Graphics.HCENTER);
            g.drawString( (int) (data.getSosDistance() /
                                 data.getAverageSpeed() / 60.0F + .5) +
                         "min @ " +
                         (int) (data.getAverageSpeedInUnit() + .5) +
                         data.getUnitName(), getWidth() / 2,
                         centerY + g.getFont().getHeight() + 4,
                         Graphics.TOP | Graphics.HCENTER);
          }
        } else {
          g.drawString("SOS < 10m", centerX, centerY - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
      }

      // Own position on the top two lines, bracketed when the fix is not usable, as in normal
      // mode.
      if (data.isActive() && (data.getProviderState() == LocationProvider.AVAILABLE)) {
        g.drawString("Lat: " +
                     formatCoordinate(data.getCoordinateFormat(), data.getLatitude(),
                                      true), getWidth() / 2, 2,
                     Graphics.TOP | Graphics.HCENTER);
        g.drawString("Lon: " +
                     formatCoordinate(data.getCoordinateFormat(), data.getLongitude(),
                                      false), getWidth() / 2,
                     g.getFont().getHeight() + 4, Graphics.TOP | Graphics.HCENTER);
      } else {
        g.drawString("(Lat: " +
                     formatCoordinate(data.getCoordinateFormat(), data.getLatitude(),
                                      true) + ")", getWidth() / 2, 2,
                     Graphics.TOP | Graphics.HCENTER);
        g.drawString("(Lon: " +
                     formatCoordinate(data.getCoordinateFormat(), data.getLongitude(),
                                      false) + ")", getWidth() / 2,
                     g.getFont().getHeight() + 4, Graphics.TOP | Graphics.HCENTER);
      }

      // Rules under the top two lines and over the bottom two lines, which hold the SOS
      // coordinates.
      g.drawLine(0, g.getFont().getHeight() * 2 + 4, getWidth(),
                 g.getFont().getHeight() * 2 + 4);
      g.drawLine(0, getHeight() - g.getFont().getHeight() * 2 - 4, getWidth(),
                 getHeight() - g.getFont().getHeight() * 2 - 4);
      g.drawString("SOS Lat: " +
                   formatCoordinate(data.getCoordinateFormat(), data.getSosLatitude(), true),
                   getWidth() / 2, getHeight() - g.getFont().getHeight() - 4,
                   Graphics.BOTTOM | Graphics.HCENTER);
      g.drawString("SOS Lon: " +
                   formatCoordinate(data.getCoordinateFormat(), data.getSosLongitude(), false),
                   getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
      // The signal bars use the footerY computed at the start of this paint.
      drawSignalBars(g);
    }
  }

}
