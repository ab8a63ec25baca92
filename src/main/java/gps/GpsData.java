package gps;

/**
 * Holds the latest position, screen size, smoothed heading and speed, and four parallel unit
 * tables.
 */
public final class GpsData
{
	private double  
	   longitude,
	   latitude,
	   altitude,
	   distance;
	private int
	   satelliteCount,
	   pixelX,
	   averageCourse,
	   precision,
	   zoomLevel;
	private float speed;
	/**
	 * zoomIn and zoomOut keep zoomLevel within 0..maxZoom, and it starts at the maximum.
	 */
	private static int maxZoom = 3;
	private boolean 
	   active,
	   autoZoom;
	private int 
	   screenWidth,
	   screenHeight;
	private float[] speedHistory;
	private int historySize = 3;
	private float[] headingHistory;
	private int headingHistorySize = 5;
	private float[] unitFactors;
	private String[] unitNames;
	private int[] unitMeters;
	private String[] unitSymbols;
	private int unitIndex;
	private String statusText;

	public GpsData()
	{
		this.longitude = 0.0;
		this.latitude = 0.0;
		this.altitude = 0.0;
		this.distance = 0.0;
		this.satelliteCount = 1;
		this.speed = 0.0f;
		this.pixelX = 0;
		this.averageCourse = 0;
		this.precision = 2;
		this.active = false;
		this.autoZoom = false;
		this.zoomLevel = maxZoom;
		this.statusText = "";

    this.speedHistory = new float[this.historySize];
    for(int i = 0; i < this.historySize; i++)
       this.speedHistory[i] = 0.0f;

    this.headingHistory = new float[this.headingHistorySize];
    for(int i = 0; i < this.headingHistorySize; i++)
       this.headingHistory[i] = 0.0f;

    // Indexes all four unit arrays. It must stay 0..3: setUnitIndex does no check, and the getters
    // would throw ArrayIndexOutOfBoundsException.
    this.unitIndex = 1;
		this.unitFactors = new float[4];
		this.unitNames = new String[4];
		this.unitMeters = new int[4];
		this.unitSymbols = new String[4];

		// Factors convert from m/s; for example, 10 m/s becomes 19.44 knots, 22.37 mph or 36 km/h.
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
		return this.satelliteCount;
	}

	public final void setCoordinateFormat(int count)
	{
		this.satelliteCount = count;
	}

	public final double getDistance()
	{
		return this.distance;
	}

	public final void setDistance(double nw)
	{
		this.distance = nw;
	}

	public final double getLongitude()
	{
		return this.longitude;
	}

	public final void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public final boolean isEmergencyMode()
	{
		return this.autoZoom;
	}

	public final void setEmergencyMode(boolean autoZoom)
	{
		this.autoZoom = autoZoom;
	}

	/**
	 * Returns screenWidth. The pixelX field holds the heading, which getHeading returns.
	 */
	public final int getPixelX()
	{
		return this.screenWidth;
	}

	public final void setPixelX(int pixelX)
	{
		this.screenWidth = pixelX;
	}

	public final int getPixelY()
	{
		return this.screenHeight;
	}

	public final void setPixelY(int pixelY)
	{
		this.screenHeight = pixelY;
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

	public final void setUnitIndex(int index)
	{
		this.unitIndex = index;
	}

	public final void zoomIn()
	{
		if(this.zoomLevel < maxZoom)
			this.zoomLevel++;
	}

	public final void zoomOut()
	{
		if(this.zoomLevel > 0)
			this.zoomLevel--;
	}

	public final int getSignalLoss()
	{
		return this.zoomLevel;
	}

	/**
	 * Splits 0..359 into 45-wide sectors centred on multiples of 45. N wraps, taking 338..359 and
	 * 0..22.
	 */
	public final String getCompassDirection()
	{
		String direction = "";

		if (this.pixelX >= 338 || this.pixelX <= 22)
			direction = "N";
      else if (this.pixelX >= 23 && this.pixelX <= 67)
         direction = "NE";
      else if (this.pixelX >= 68 && this.pixelX <= 112)
         direction = "E";
      else if (this.pixelX >= 113 && this.pixelX <= 157)
         direction = "SE";
      else if (this.pixelX >= 158 && this.pixelX <= 202)
         direction = "S";
      else if (this.pixelX >= 203 && this.pixelX <= 247)
         direction = "SW";
      else if (this.pixelX >= 248 && this.pixelX <= 292)
         direction = "W";
      else if (this.pixelX >= 293 && this.pixelX <= 337)
         direction = "NW";
      else
         direction = "error";

		return direction;
	}

	public final int getHeading()
	{
		return this.pixelX;
	}

	public final void setHeading(int pixelX)
	{
		this.pixelX = pixelX;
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
	 * Averages the last five headings. The history starts as zeros, so early averages are pulled
	 * toward 0; a first sample of 90 gives 18.
	 */
	public final void addHeadingSample(int heading)
	{
		pushSample(this.headingHistory, (float) heading);

    boolean containsIll = false, containsCorr = false, containsOther = false;

    for(int i=0; i < this.headingHistory.length; i++)
    {
      if(this.headingHistory[i] >= 300.0f && this.headingHistory[i] <= 360.0f)
        containsIll = true;
      else if(this.headingHistory[i] >= 0.0f && this.headingHistory[i] <= 60.0f)
        containsCorr = true;
      else
        containsOther = true;
    }
	 
    // samples only on both sides of north: average across the 360/0 wrap
    if(containsIll == true && containsCorr == true && containsOther == false)
    {
      float x = 0.0f;

      for(int j=0; j < this.headingHistory.length; j++)
      {
        if(this.headingHistory[j] >= 0.0f && this.headingHistory[j] <= 60.0f)
          x += this.headingHistory[j] + 360.0f;
        else
          x += this.headingHistory[j];
      }

      if(x / this.headingHistory.length > 360.0f)
        this.averageCourse = (int) (x / this.headingHistory.length + 0.5) - 360;
      else
        this.averageCourse = (int) (x / this.headingHistory.length + 0.5);
	 }
    else
    {
      float v = 0.0f;

      for(int k=0; k < this.headingHistory.length; k++)
        v += this.headingHistory[k];

      this.averageCourse = (int) (v / this.headingHistory.length + 0.5);
	 }

    // Rounding can produce 360, which is folded to 0 so the result stays below 360 for inputs of
    // 0..360.
    if(this.averageCourse == 360)
      this.averageCourse = 0;
	}

	public final double getAltitude()
	{
		return this.altitude;
	}

	public final void setAltitude(double altitude)
	{
		this.altitude = altitude;
	}

	public final double getLatitude()
	{
		return this.latitude;
	}

	public final void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public final String getStatusText()
	{
		return this.statusText;
	}

	public final void setStatusText(String statusText)
	{
		this.statusText = statusText;
	}

	public final int getPrecision()
	{
		return this.precision;
	}

	public final void setProviderState(int precision)
	{
		this.precision = precision;
	}

	private static float average(float[] samples)
   {
      float x = 0.0f;

      for(int i = 0; i < samples.length; i++)
         x += samples[i];

      return x / (float) samples.length;
	}

	/**
	 * Shifts samples toward the end and puts the newest at index 0, dropping the oldest. The
	 * length never changes.
	 */
	private static void pushSample(float[] samples, float sample)
   {
      for(int i = samples.length - 1; i > 0; i--)
         samples[i] = samples[i - 1];

      samples[0] = sample;
	}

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

	public final void setSpeed(float speed)
	{
		pushSample(this.speedHistory, speed);
		// Stores the average truncated to whole m/s; for example, samples 1.9, 2.0 and 2.2 store
		// 2, so getSpeedInUnit gives 3.888 knots.
		this.speed = (int) average(this.speedHistory);
	}
}
