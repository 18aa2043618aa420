package com.dalsaria.standard.live.view.player.listener;

/**
 * Key moves out of a menu page: back (level of the page, page it came from), right, left.
 */
public interface KeyDirectionListener {
    void keyBack(int level, int from);

    void keyRight(int from);

    void keyLeft(int from);
}
