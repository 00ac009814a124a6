/*
 * Base pane whose preferred width and height both come from the subclass's computeSize, called
 * with hints of -1 and maximum set to true, while its minimum width and height are always 0.
 */
package com.zaltalix.udt.cardpane;

import javafx.scene.layout.Pane;

public abstract class AbstractLayoutPane<D> extends Pane {


    abstract protected Size computeSize(double widthHint, double heightHint, boolean maximum);


    @Override
    protected double computePrefWidth(double height) {

        return computeSize(-1, -1, true).width;
    }

    @Override
    protected double computePrefHeight(double width) {
        return computeSize(-1, -1, true).height;
    }

    @Override
    protected double computeMinWidth(double height) {
        return 0;
    }

    @Override
    protected double computeMinHeight(double width) {
        return 0;
    }

}
