/*
 * Static screen size and scale factors shared across the game's layers.
 */
package org.simple.blackjack;

public class Global {
    public static float scaled_width;
    public static float scaled_height;
    public static float scaled_square;
    
    public static int   camera_width;
    public static int   camera_height;
}
