/*
 * Static geometry helpers for touch handling: the Euclidean distance, midpoint and atan2 angle
 * between two points, given as raw coordinates, PointF pairs or the first two pointers of a
 * MotionEvent, plus an in-place rotation about a pivot.
 */
package com.garbelix.polites;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MathUtils {

	/**
	 * Reads pointer indices 0 and 1, so the event needs at least two pointers.
	 */
	public static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}
	
	public static float distance(PointF p1, PointF p2) {
		float x = p1.x - p2.x;
		float y = p1.y - p2.y;
		return (float)Math.sqrt(x * x + y * y);
	}
	
	public static float distance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float)Math.sqrt(x * x + y * y);
	}
	
	public static void midpoint(MotionEvent event, PointF result) {
		midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1), result);
	}
	
	public static void midpoint(float x1, float y1, float x2, float y2, PointF result) {
		result.x = (x1 + x2) / 2;
		result.y = (y1 + y2) / 2;
	}
	
	/**
	 * Angle is in radians; x and y are copied first so the y formula still uses the original x
	 * after toRotate.x is overwritten.
	 */
	public void rotate(PointF toRotate, PointF pivot, float angle) {
		float x = toRotate.x;
		float y = toRotate.y;

		float cx = pivot.x;
		float cy = pivot.y;

		toRotate.x = (float) (cx + (Math.cos(angle) * (x - cx) - Math.sin(angle) * (y - cy)));
		toRotate.y = (float) (cy + (Math.sin(angle) * (x - cx) + Math.cos(angle) * (y - cy)));
	}
	
	public static float angle(PointF p1, PointF p2) {
		return angle(p1.x, p1.y, p2.x, p2.y);
	}	
	
	/**
	 * Result is in radians, between -π and π, for the direction from the first point toward the
	 * second.
	 */
	public static float angle(float x1, float y1, float x2, float y2) {
		return (float)Math.atan2(y2 - y1, x2 - x1);
	}	
}
