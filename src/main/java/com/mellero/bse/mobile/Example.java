/*
 * Declares a class whose empty main method does nothing when run.
 */
package com.mellero.bse.mobile;

public class Example {

    public static void main(String args[]) {

    }
}
