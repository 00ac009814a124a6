/*
 * Models one Citrix plug-in check row. It has four observable JavaFX properties: plug name, state
 * text, state type and result. It also has four plain fields for running, installed, version and
 * ICA status. Only the properties notify listeners or bindings. Changes to the plain fields are
 * seen only by code that reads them again.
 */
package com.zaltalix.udt.computertest;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CitrixCheckState {

    private StringProperty mPlug;

    private StringProperty mState;

    private IntegerProperty mStateType;

    private StringProperty mResult;

    //是否正在检测
    private boolean isRunning;

    //是否安装
    private boolean isInstall;

    //版本
    private String version;

    //是否打开ICA
    private boolean openIca;

    /**
     * Only the four properties are set here. The booleans start false and version starts null
     * until their setters are called.
     */
    public CitrixCheckState(String plug, String state, int stateType, String result) {
        mPlug = new SimpleStringProperty(plug);
        mState = new SimpleStringProperty(state);
        mStateType = new SimpleIntegerProperty(stateType);
        mResult = new SimpleStringProperty(result);
    }

    public StringProperty plugProperty() {
        return mPlug;
    }

    public StringProperty stateProperty() {
        return mState;
    }

    public int getStateType() {
        return mStateType.get();
    }

    public IntegerProperty stateTypeProperty() {
        return mStateType;
    }

    public void setStateType(int mStateType) {
        this.mStateType.set(mStateType);
    }

    public void setPlug(String net) {
        mPlug.setValue(net);
    }

    public String getPlug() {
        return mPlug.get();
    }

    public void setState(String state) {
        mState.setValue(state);
    }

    /**
     * This returns the same value as mState.get(), read through the property accessor.
     */
    public String getState() {
        return stateProperty().get();
    }

    public String getResult() {
        return mResult.get();
    }

    public StringProperty resultProperty() {
        return mResult;
    }

    public void setResult(String result) {
        mResult.set(result);
    }

    /**
     * isRunning is a plain field, so setting it raises no change event.
     */
    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean install) {
        isInstall = install;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isOpenIca() {
        return openIca;
    }

    public void setOpenIca(boolean openIca) {
        this.openIca = openIca;
    }
}
