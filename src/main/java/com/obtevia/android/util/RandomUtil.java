package com.obtevia.android.util;

import java.util.Random;

public class RandomUtil {
	/**
	 * 0 ～ max までのランダムシードを返す
	 * @param max
	 * @return
	 */
	public static int intValue(int max) {
		Random objRand = new Random();
		
		// Result runs from 0 to max inclusive; max must be at least 0, and Integer.MAX_VALUE
		// overflows to 0 and throws.
		return objRand.nextInt(max + 1);
	}
	
	/**
	 * Randomseedを文字列にフォーマットして返す
	 * @param max
	 * @param digits フォーマットの桁数
	 * @return
	 */
	public static String stringValue(int max, int digits) {
		int random = RandomUtil.intValue(max);
		// Zero-padded to digits width, so max 99 with 4 digits gives "0007"; values longer than
		// digits are not cut. A digits value below 1 gives an invalid format.
		return String.format("%1$0" + digits + "d", random);
	}
}
