/*
 * Stand-in for the Cocos2d-x engine helper: there is no GL thread without the engine, so the
 * runnable runs on the calling thread.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
