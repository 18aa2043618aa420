package com.dalsaria.standard.live.util;

/**
 * Where the Lottie animations and their images are in the assets.
 */
public class LottieHelper {

    private static final String LOTTIE_IMAGE_FOLDER = "images/";

    public static String getLottieImageFolder() {
        return LOTTIE_IMAGE_FOLDER;
    }

    /**
     * The asset name of an animation, as LottieAnimationView.setAnimation takes it.
     */
    public static String loadLottieFile(String fileName) {
        return fileName;
    }
}
