package pl.droidsonroids.gif;

/**
 * Stand-in for android-gif-drawable's animation listener (see GifDrawable).
 */
public interface AnimationListener {

    /**
     * Called on the main thread each time the animation has played all its frames once.
     *
     * @param loopNumber 0-based number of the loop that ended, 0 for an endless animation
     */
    void onAnimationCompleted(int loopNumber);
}
