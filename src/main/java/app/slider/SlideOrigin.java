package app.slider;

/*
 * This enum determines where the frame is aligned within its container
 */
public enum SlideOrigin {
	/**
	 * DEFAULT pins the frame to the container's bottom edge; TOP uses the container's own
	 * position.
	 */
	DEFAULT, TOP
}
