/*
 * Holds one network check row as JavaFX properties: target, state text, state type and result.
 * Each getter and setter goes through its property. Anything bound to netProperty, stateProperty,
 * resultProperty or stateTypeProperty therefore updates whenever a setter runs.
 */
package com.zaltalix.udt.computertest;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class NetCheckState {

    private StringProperty mNet;

    private StringProperty mState;

    private IntegerProperty mStateType;

    private StringProperty mResult;

    /**
     * Each value is wrapped in a new property, and null strings are kept as null.
     */
    public NetCheckState(String net, String state, int stateType, String result) {
        mNet = new SimpleStringProperty(net);
        mState = new SimpleStringProperty(state);
        mStateType = new SimpleIntegerProperty(stateType);
        mResult = new SimpleStringProperty(result);
    }

    public StringProperty netProperty() {
        return mNet;
    }

    public StringProperty stateProperty() {
        return mState;
    }

    public StringProperty resultProperty() {
        return mResult;
    }

    public int getStateType() {
        return mStateType.get();
    }

    public IntegerProperty stateTypeProperty() {
        return mStateType;
    }

    /**
     * The parameter has the same name as the field, so the field is reached through this.
     */
    public void setStateType(int mStateType) {
        this.mStateType.set(mStateType);
    }

    public void setNet(String net) {
        mNet.setValue(net);
    }

    public String getNet() {
        return mNet.get();
    }

    public void setState(String state) {
        mState.setValue(state);
    }

    public String getState() {
        return mState.get();
    }

    public void setResult(String result) {
        mResult.setValue(result);
    }

    public String getResult() {
        return mResult.get();
    }
}
