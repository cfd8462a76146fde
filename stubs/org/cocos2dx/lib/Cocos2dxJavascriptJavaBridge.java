/*
 * Stand-in for the Cocos2d-x JavaScript bridge: there is no script engine without the game, so
 * each script is printed on one line after the prefix "[JS] ".
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static final String PREFIX = "[JS] ";

    public static void evalString(String script) {
        System.out.println(PREFIX + script.replace("\n", "\\n"));
    }
}
