/*
 * Holds one global int flag, currentDis, which starts at 1.
 */
package com.app;

public class Constant {
    public static int currentDis = 1;
}
