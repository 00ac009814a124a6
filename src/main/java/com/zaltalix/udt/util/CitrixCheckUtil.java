/*
 * Abstract contract: subclasses run a check that reports to a listener, and two fix actions that
 * report progress and return whether they succeeded.
 */
package com.zaltalix.udt.util;

import com.zaltalix.udt.computertest.CheckingView;
import com.zaltalix.udt.listener.OnCitrixCheckListener;

public abstract class CitrixCheckUtil {

    public abstract void  check(OnCitrixCheckListener listener);

    public abstract boolean startRun(CheckingView.OnFixingListener listener);

    public abstract boolean fixICAOpenMethod(CheckingView.OnFixingListener listener);

}
