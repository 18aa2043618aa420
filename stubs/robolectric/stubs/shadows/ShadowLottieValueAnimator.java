/*
 * Stand-in for Lottie's frame clock under Robolectric (an animation renderer is not rebuilt): an
 * animation is started but asks for no frames, so the endless "playing" marks of the channel lists
 * don't keep the main looper busy for ever. The views and the rest of the app run as they are.
 */
package stubs.shadows;

import com.airbnb.lottie.utils.LottieValueAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowValueAnimator;

@Implements(LottieValueAnimator.class)
public class ShadowLottieValueAnimator extends ShadowValueAnimator {

    @Implementation
    protected void postFrameCallback() {
    }
}
