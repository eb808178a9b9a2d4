/*
 * Stand-in for the licensing library's answer data, written for this project because the library
 * can't be had. The stand-in checker never grants, so it never makes one.
 */
package com.android.vending.licensing;

public class i {
    public String g;
    public String h;
}
