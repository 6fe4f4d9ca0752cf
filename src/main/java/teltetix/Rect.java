/*
 * Checks whether a point lies strictly inside a rectangle; a point on any edge returns false.
 */
package teltetix;

public class Rect {
	public static boolean isPointInRect(float fx, float fy, int x, int y,
			int width, int height) {
		if (fx > (x) && fx < (x + width) && fy > (y) && fy < (y + height)) {
			return true;
		}
		return false;
	}
}
