/*
 * Picks n random ints that differ from one another, drawing each from min up to, but not
 * including, max and redrawing any value already picked.
 */
package cn.lansatec.util;

public class RandomUtil {

    public static int[] randomCommon(int min, int max, int n) {
        // Gives null when max is below min or when n is larger than max - min + 1.
        if (n > (max - min + 1) || max < min) {
            return null;
        }
        int[] result = new int[n];
        int count = 0;
        while (count < n) {
            // Math.random() stays below 1, so with min 3 and max 7 num falls in 3 to 6.
            int num = (int) (Math.random() * (max - min)) + min;
            boolean flag = true;
            for (int j = 0; j < n; j++) {
                if (num == result[j]) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                result[count] = num;
                count++;
            }
        }
        return result;
    }
}
