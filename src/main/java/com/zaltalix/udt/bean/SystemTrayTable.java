/*
 * Stores two int settings, a user choice and a remember-choice value, each 0 until its setter is
 * called.
 */
package com.zaltalix.udt.bean;

public class SystemTrayTable {

    private int userChoice;
    private int rememberChoice;

    public int getUserChoice() {
        return userChoice;
    }

    public void setUserChoice(int userChoice) {
        this.userChoice = userChoice;
    }

    public int getRememberChoice() {
        return rememberChoice;
    }

    public void setRememberChoice(int rememberChoice) {
        this.rememberChoice = rememberChoice;
    }
}
