package com.weltatra.yizhiliao.util;

/**
 * The zodiac sign of a birthday.
 */
public class ZodiacUtil {

	/** The day of each month (January first) on which that month's sign begins. */
	private static final int[] START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	/**
	 * @param month 1 to 12
	 * @param names the 12 signs in the order they begin in the year: Aquarius (January 20) first,
	 *              Capricorn (December 22) last
	 */
	public static String getZodiac(int month, int day, String[] names) {
		int index = day < START_DAY[month - 1] ? month - 2 : month - 1;
		return names[(index + 12) % 12];
	}
}
