/*
 * Groups remote-control and keyboard key codes into directions, menu and digits, and turns a digit
 * key into its number. Each check compares against KeyEvent constants only and keeps no state.
 */
package com.dalsaria.standard.live.util;

import android.view.KeyEvent;

/**
 * Remote-control key groups.
 */
public class KeyCodeUtil {

    public static boolean isActionDown(KeyEvent event) {
        // True only for the press; the release of the same key gives false.
        return event.getAction() == KeyEvent.ACTION_DOWN;
    }

    public static boolean isLeft(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
    }

    public static boolean isRight(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isUp(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP;
    }

    public static boolean isDown(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }

    public static boolean isMenu(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MENU;
    }

    public static boolean isDigitalEvent(int keyCode) {
        // Covers both the top-row number keys and the numeric keypad keys.
        return (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9);
    }

    /**
     * The digit of a number key, or -1.
     */
    public static int getDigitalByKeyEvent(int keyCode) {
        // Relies on the ten digit codes being consecutive: KEYCODE_7 minus KEYCODE_0 gives 7.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return keyCode - KeyEvent.KEYCODE_0;
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            // Numpad digits are consecutive too, so NUMPAD_3 gives 3, the same as the top-row 3.
            return keyCode - KeyEvent.KEYCODE_NUMPAD_0;
        }
        // Any other key, such as a direction key, gives -1.
        return -1;
    }
}
