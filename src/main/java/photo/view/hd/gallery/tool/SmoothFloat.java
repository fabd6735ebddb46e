package photo.view.hd.gallery.tool;

/**
 * Float stability processing class.
 */
public final class SmoothFloat {

	/**
	 * Duration is in seconds, while the times passed in are in milliseconds.
	 */
	private float duration; // The stability time setting.
	private float target; // The endpoint that needs to be stabilized.
	private long startTime; // The start time of stabilization.
	private float change; // The changes of a stabilization.

	public SmoothFloat(float value) {
		this.target = value;
		this.startTime = 0L; // Initialize the starting time.
	}

	// Cosine interpolation toward the target, based on the time elapsed
	// since the start of stabilization.
	private float interpolate(long now) {
		// Elapsed milliseconds are scaled to seconds; for example 250 ms over 0.5 s gives alpha
		// 0.5.
		float alpha = ((now - startTime) * 0.001f / duration);
		if (alpha >= 1.0f) {
			// Reaching the target ends the run, so isRunning becomes false.
			startTime = 0L;
			return target;
		} else {
			alpha = (float) (.5 - .5 * Math.cos(alpha * (float) Math.PI));
			// The eased alpha runs from 0 to 1, so the offset from target shrinks from change to
			// 0.
			return target + ((1.0f - alpha) * change);
		}
	}

	/**
	 * Get the time left for stabilization.
	 */
	public float getRemaining(long now) {
		float remaining = duration - ((now - startTime) * 0.001f);
		return remaining > 0 ? remaining : 0;
	}

	public void setValueImmediately(float value) {
		this.target = value;
		this.startTime = 0; // A start time of 0 means no stabilization is running.
	}

	public void start(float value, float duration, long now) {
		// Read before target changes, so a new run starts from the current eased value.
		change = getValue(now) - value;
		// Difference between the current value and the new target.
		this.target = value;
		this.duration = duration;
		// A now of 0 would look like no run at all.
		this.startTime = now;
	}

	public boolean isRunning() {
		return startTime != 0;
	}

	public float getValue(long now) {
		return startTime == 0 ? target : interpolate(now);
	}

}
