/*
 * Holds one site row as JavaFX properties: a site name, a state text and an integer state type.
 * The plain getters and setters read and write through these properties. Anything bound to
 * siteProperty, stateProperty or stateTypeProperty therefore sees every change made by a setter.
 */
package com.zaltalix.udt.computertest;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class AcceptSiteState {

    private StringProperty mSite;

    private StringProperty mState;

    private IntegerProperty mStateType;

    /**
     * Each argument is wrapped in a fresh property, so null strings are stored as they are.
     */
    public AcceptSiteState(String site, String state, int stateType) {
        mSite = new SimpleStringProperty(site);
        mState = new SimpleStringProperty(state);
        mStateType = new SimpleIntegerProperty(stateType);

    }

    public StringProperty siteProperty() {
        return mSite;
    }

    public StringProperty stateProperty() {
        return mState;
    }

    public void setSite(String net) {
        mSite.setValue(net);
    }

    public String getSite() {
        return mSite.get();
    }

    public void setState(String state) {
        mState.setValue(state);
    }

    public String getState() {
        return mState.get();
    }

    public int getStateType() {
        return mStateType.get();
    }

    public IntegerProperty stateTypeProperty() {
        return mStateType;
    }

    /**
     * The parameter has the same name as the field, so the field has to be reached through this.
     */
    public void setStateType(int mStateType) {
        this.mStateType.set(mStateType);
    }
}
