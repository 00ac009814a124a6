/*
 * JavaFX application base that adds an abstract onError hook, which takes a numeric code and a
 * message, for subclasses to implement.
 */
package com.zaltalix.udt;

import javafx.application.Application;

public abstract class UApplication extends Application {

  public abstract void onError( int error, String message );

}
