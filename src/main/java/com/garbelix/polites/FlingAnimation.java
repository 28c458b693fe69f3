/*
 * Moves a view with a decaying fling: each update turns the per-second velocities into a distance
 * for the elapsed milliseconds, reports that distance to the listener, then scales both velocities
 * by the factor.
 */
package com.garbelix.polites;

public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	private FlingAnimationListener listener;
	private float factor = 0.95f;
	private float threshold = 10f;
	
	@Override
	public boolean update(GestureImageView view, long duration) {
		float time = (float) duration / 1000f;
		float distanceX = velocityX * time;
		float distanceY = velocityY * time;
		velocityX *= factor;
		velocityY *= factor;
		// Running ends once either axis drops to the threshold or below; with both axes at 100
		// px/s and factor 0.95, update 45 leaves 9.95 and returns false.
		boolean running = Math.abs(velocityX) > threshold
					&& Math.abs(velocityY) > threshold;
		if(listener != null) {
			listener.onMove(distanceX, distanceY);
			if(!running) {
				listener.onComplete();
			}
		}
		return running;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	public void setFactor(float factor) {
		this.factor = factor;
	}
}
