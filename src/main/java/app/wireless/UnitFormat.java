package app.wireless;

/**
 * Rounds a reading to a number of decimals, half up: 3106.856 with 2 gives 3106.86.
 */
public final class UnitFormat {

	public static float format(float value, int decimals) {
		double factor = Math.pow(10, decimals);
		return (float) (Math.round(value * factor) / factor);
	}
}
