/*
 * Stand-in for android-gif-drawable's listener (see GifDrawable): told each time the
 * animation has played through all its frames.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {

    void onAnimationCompleted(int loopNumber);
}
