/*
 * Keeps the shared navigation state: the current and SOS positions, the course and distance to the
 * SOS point, provider status, and a signal-loss counter. Speed and heading go through fixed-length
 * sample histories with the newest sample at index 0. setSpeed stores a whole-number average of
 * the speed samples, and addHeadingSample stores a rounded average course that handles the wrap at
 * north. Getters convert speed into the unit picked by unitIndex, using the parallel tables filled
 * in the constructor.
 */
package gps;

import javax.microedition.location.LocationProvider;

/**
 * Holds the latest position, the SOS position with the course and distance to it, smoothed
 * heading and speed, and four parallel unit tables.
 */
public final class GpsData
{
	/**
	 * Degrees for the current fix and for the SOS point; the setters store any value without range
	 * checks.
	 */
	private double  
	   sosLongitude,
	   longitude,
	   latitude,
	   sosLatitude;
	private int
	   coordinateFormat,
	   heading,
	   averageCourse,
	   providerState,
	   signalLoss;
	/**
	 * Stored in meters per second, since the factor for m/s in unitFactors is 1; setSpeed keeps
	 * only the truncated whole part of the averaged samples.
	 */
	private float speed;
	/**
	 * increaseSignalLoss and decreaseSignalLoss keep signalLoss within 0..maxSignalLoss, and it
	 * starts at the maximum.
	 */
	private static int maxSignalLoss = 3;
	private boolean 
	   active,
	   emergencyMode;
	private int 
	   sosCourse,
	   sosDistance;
	/**
	 * Speed samples, newest first; historySize fixes the length at three.
	 */
	private float[] speedHistory;
	private int historySize = 3;
	/**
	 * Heading samples, newest first; headingHistorySize fixes the length at five, and
	 * addHeadingSample divides by this length.
	 */
	private float[] headingHistory;
	private int headingHistorySize = 5;
	/**
	 * Four parallel tables share one index: unitFactors turns m/s into that speed unit, and
	 * unitMeters gives the meters in one distance unit of unitSymbols, e.g. index 1 holds 1.944
	 * and 1852.
	 */
	private float[] unitFactors;
	private String[] unitNames;
	private int[] unitMeters;
	private String[] unitSymbols;
	private int unitIndex;
	private String statusText;

	public GpsData()
	{
		this.sosLongitude = 0.0;
		this.longitude = 0.0;
		this.latitude = 0.0;
		this.sosLatitude = 0.0;
		this.coordinateFormat = 1;
		this.speed = 0.0f;
		this.heading = 0;
		this.averageCourse = 0;
		this.providerState = LocationProvider.TEMPORARILY_UNAVAILABLE;
		this.active = false;
		this.emergencyMode = false;
		this.signalLoss = maxSignalLoss;
		this.statusText = "";

    // Histories start as zeros, so until they fill, the averages are pulled toward zero.
    this.speedHistory = new float[this.historySize];
    for(int i = 0; i < this.historySize; i++)
       this.speedHistory[i] = 0.0f;

    this.headingHistory = new float[this.headingHistorySize];
    for(int i = 0; i < this.headingHistorySize; i++)
       this.headingHistory[i] = 0.0f;

    // Starts on index 1, the knots entry.
    this.unitIndex = 1;
		this.unitFactors = new float[4];
		this.unitNames = new String[4];
		this.unitMeters = new int[4];
		this.unitSymbols = new String[4];

		this.unitFactors[0] = 1.0f; // meters per second
		this.unitNames[0] = "m/s";
		this.unitMeters[0] = 1;
		this.unitSymbols[0] = "m";

		this.unitFactors[1] = 1.944f; // knots
		this.unitNames[1] = "knop";
		this.unitMeters[1] = 1852;
		this.unitSymbols[1] = "NM";

		this.unitFactors[2] = 2.237f; // miles per hour
		this.unitNames[2] = "mph";
		this.unitMeters[2] = 1609;
		this.unitSymbols[2] = "mile";

		this.unitFactors[3] = 3.6f; // kilometers per hour
		this.unitNames[3] = "km/h";
		this.unitMeters[3] = 1000;
		this.unitSymbols[3] = "km";
	}

	public final int getCoordinateFormat()
	{
		return this.coordinateFormat;
	}

	public final void setCoordinateFormat(int format)
	{
		this.coordinateFormat = format;
	}

	public final double getSosLatitude()
	{
		return this.sosLatitude;
	}

	public final void setSosLatitude(double sosLatitude)
	{
		this.sosLatitude = sosLatitude;
	}

	public final double getSosLongitude()
	{
		return this.sosLongitude;
	}

	public final void setSosLongitude(double sosLongitude)
	{
		this.sosLongitude = sosLongitude;
	}

	public final boolean isEmergencyMode()
	{
		return this.emergencyMode;
	}

	public final void setEmergencyMode(boolean emergencyMode)
	{
		this.emergencyMode = emergencyMode;
	}

	public final int getSosCourse()
	{
		return this.sosCourse;
	}

	public final void setSosCourse(int sosCourse)
	{
		this.sosCourse = sosCourse;
	}

	public final int getSosDistance()
	{
		return this.sosDistance;
	}

	public final void setSosDistance(int sosDistance)
	{
		this.sosDistance = sosDistance;
	}

	public final String getUnitName()
	{
		return this.unitNames[this.unitIndex];
	}

	public final int getUnitMeters()
	{
		return this.unitMeters[this.unitIndex];
	}

	public final String getUnitSymbol()
	{
		return this.unitSymbols[this.unitIndex];
	}

	/**
	 * No bounds check here; any index outside 0..3 makes the unit getters throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void setUnitIndex(int index)
	{
		this.unitIndex = index;
	}

	/**
	 * Signal loss saturates at maxSignalLoss, so repeated calls past the limit change nothing.
	 */
	public final void increaseSignalLoss()
	{
		if(this.signalLoss < maxSignalLoss)
			this.signalLoss++;
	}

	public final void decreaseSignalLoss()
	{
		if(this.signalLoss > 0)
			this.signalLoss--;
	}

	public final int getSignalLoss()
	{
		return this.signalLoss;
	}

	public final String getCompassDirection()
	{
		String direction = "";

		// Uses the raw heading, not averageCourse, with 45-degree sectors centred on each point,
		// e.g. 30 gives "NE" and 340 gives "N".
		if (this.heading >= 338 || this.heading <= 22)
			direction = "N";
      else if (this.heading >= 23 && this.heading <= 67)
         direction = "NE";
      else if (this.heading >= 68 && this.heading <= 112)
         direction = "E";
      else if (this.heading >= 113 && this.heading <= 157)
         direction = "SE";
      else if (this.heading >= 158 && this.heading <= 202)
         direction = "S";
      else if (this.heading >= 203 && this.heading <= 247)
         direction = "SW";
      else if (this.heading >= 248 && this.heading <= 292)
         direction = "W";
      else if (this.heading >= 293 && this.heading <= 337)
         direction = "NW";
      else
         direction = "error";

		return direction;
	}

	public final int getHeading()
	{
		return this.heading;
	}

	public final void setHeading(int heading)
	{
		this.heading = heading;
	}

	public final boolean isActive()
	{
		return this.active;
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final int getAverageCourse()
	{
		return this.averageCourse;
	}

	/**
	 * Rounds to the nearest degree by adding 0.5 before the int cast, which works because all the
	 * sums are non-negative.
	 */
	public final void addHeadingSample(int heading)
	{
		pushSample(this.headingHistory, heading);

    boolean containsWestOfNorth = false, containsEastOfNorth = false, containsOther = false;

    // A sample from 300 to 360 counts as west of north and one from 0 to 60 as east of north; any
    // sample between 61 and 299 turns off the wrap handling.
    for(int i=0; i < this.headingHistory.length; i++)
    {
      if(this.headingHistory[i] >= 300.0f && this.headingHistory[i] <= 360.0f)
        containsWestOfNorth = true;
      else if(this.headingHistory[i] >= 0.0f && this.headingHistory[i] <= 60.0f)
        containsEastOfNorth = true;
      else
        containsOther = true;
    }
	 
    // samples only on both sides of north: average across the 360/0 wrap
    if(containsWestOfNorth == true && containsEastOfNorth == true && containsOther == false)
    {
      // Adds 360 to the east-side samples so they average with the west side, e.g. 350, 355, 5,
      // 10, 0 sums to 1800, the mean is 360, and the check below turns it into 0.
      float x = 0.0f;

      for(int j=0; j < this.headingHistory.length; j++)
      {
        if(this.headingHistory[j] >= 0.0f && this.headingHistory[j] <= 60.0f)
          x += this.headingHistory[j] + 360.0f;
        else
          x += this.headingHistory[j];
      }

      // A mean above 360 is brought back into range, e.g. 355, 10, 10, 10, 10 gives 1835 / 5 =
      // 367, rounded to 367, minus 360 gives 7.
      if(x / this.headingHistory.length > 360.0f)
        this.averageCourse = (int) (x / this.headingHistory.length + 0.5) - 360;
      else
        this.averageCourse = (int) (x / this.headingHistory.length + 0.5);
	 }
    else
    {
      // Plain mean with no wrap handling, e.g. 90, 100, 110, 80, 95 gives 475 / 5 = 95.
      float v = 0.0f;

      for(int k=0; k < this.headingHistory.length; k++)
        v += this.headingHistory[k];

      this.averageCourse = (int) (v / this.headingHistory.length + 0.5);
	 }

    // A mean of exactly 360, or 359.5 and up after rounding, is reported as north, 0.
    if(this.averageCourse == 360)
      this.averageCourse = 0;
	}

	public final double getLatitude()
	{
		return this.latitude;
	}

	public final void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public final double getLongitude()
	{
		return this.longitude;
	}

	public final void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public final String getStatusText()
	{
		return this.statusText;
	}

	public final void setStatusText(String statusText)
	{
		this.statusText = statusText;
	}

	public final int getProviderState()
	{
		return this.providerState;
	}

	public final void setProviderState(int providerState)
	{
		this.providerState = providerState;
	}

	/**
	 * Arithmetic mean; an empty array would give NaN, but both histories here have fixed non-zero
	 * lengths.
	 */
	private static float average(float[] samples)
   {
      float x = 0.0f;

      for(int i = 0; i < samples.length; i++)
         x += samples[i];

      return x / samples.length;
	}

	/**
	 * Shifts every sample one slot toward the end, dropping the oldest one, e.g. [a, b, c] push d
	 * gives [d, a, b].
	 */
	private static void pushSample(float[] samples, float sample)
   {
      for(int i = samples.length - 1; i > 0; i--)
         samples[i] = samples[i - 1];

      samples[0] = sample;
	}

	/**
	 * Example: a stored speed of 10 m/s with unitIndex 3 gives 36 km/h.
	 */
	public final float getSpeedInUnit()
	{
		return this.speed * this.unitFactors[this.unitIndex];
	}

	public final float getAverageSpeedInUnit()
	{
		return average(this.speedHistory) * this.unitFactors[this.unitIndex];
	}

	public final float getAverageSpeed()
	{
		return average(this.speedHistory);
	}

	/**
	 * Example: on a fresh object setSpeed(6) makes the history [6, 0, 0], the mean is 2.0, and
	 * speed becomes 2.0; the cast drops fractions, so a mean of 2.67 also gives 2.
	 */
	public final void setSpeed(float speed)
	{
		pushSample(this.speedHistory, speed);
		this.speed = (int) average(this.speedHistory);
	}
}
