package org.egret.runtime.launcherInterface;

/** Stand-in for the Egret Native engine: the game's side of the calls between game and app. */
public interface INativePlayer {
    /** One interface that the app registers by name; the game calls it with a message. */
    interface INativeInterface {
        void callback(String message);
    }
}
