/*
 * Mutable width and height pair; public fields let sizes accumulate in place.
 */
package com.zaltalix.udt.cardpane;

public class Size {

    public double width;
    public double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
