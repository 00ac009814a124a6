/*
 * Owns the current network state and a shared NetCheckState. Every 30 seconds it runs a check
 * synchronously and maps the resulting state type to a transition on the current state. If the new
 * state reports a change, it updates the tray icon and shows that state's popup for three seconds.
 * The four state singletons assign the package-private state field themselves during transitions.
 */
package com.zaltalix.udt.netstate;

import com.zaltalix.udt.Config.CheckType;
import com.zaltalix.udt.computertest.NetCheckState;
import com.zaltalix.udt.util.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetStateDisplayContext {
    private static NetStateDisplayContext INSTANCE;
    /**
     * A single thread, so periodic runs never overlap; a run longer than 30 seconds only delays
     * the next one.
     */
    public static ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
    /**
     * 当前状态
     */
    NetState state;

    // 状态类型：1 检测中，4 正常，5 缓慢，2 不稳定，3 断开
    private NetCheckState netCheckState = new NetCheckState("", "检测中...", CheckType.STATE_CHECKING, "");

    private NetStateDisplayContext() {
    }

    public NetCheckState getNetCheckState() {
        return netCheckState;
    }

    /**
     * NetStatedisplayContext是个单例
     *
     * @return
     */
    public static NetStateDisplayContext getInstance() {
        if (INSTANCE == null) {
            synchronized (NetStateDisplayContext.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetStateDisplayContext();
                    // INSTANCE is assigned before NormalState is created, because NormalState's
                    // constructor calls getInstance again and must receive this object rather than
                    // build a second one.
                    INSTANCE.state = NormalState.getInstance();
                }
            }
        }
        return INSTANCE;
    }

    public void netCheckTask() {
        try {
            LogUtil.log("开始执行心跳检测");
            // Starts immediately, then every 30 seconds. Exceptions are caught inside run, because
            // one escaping a scheduled task would cancel its later runs.
            scheduledThreadPool.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        beginToCheckNet();
                        LogUtil.log("检测完成");
                        // NetCheckTask runs on this same thread, so it has usually replaced
                        // STATE_CHECKING by now; otherwise this waits in one-second steps.
                        while (netCheckState.getStateType() == CheckType.STATE_CHECKING) {
                            Thread.sleep(1000);
                        }
                        changeState(netCheckState);
                        // The flag is read from whichever state is current after the transition.
                        if (state.changeMark()) {
                            state.showTrayPic();
                            state.popMsgWindow();
                            // The popup stays for three seconds, and during that time the
                            // scheduler thread is blocked.
                            Thread.sleep(3000);
                            state.hideMsgWindow();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0L, 30L, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marking the shared object as checking first keeps the previous round's result from being
     * taken as this round's.
     */
    private void beginToCheckNet() {
        this.netCheckState.setState("开始例行检测");
        this.netCheckState.setStateType(CheckType.STATE_CHECKING);
        NetCheckTask netCheckTask = new NetCheckTask(this.netCheckState);
        netCheckTask.run();
    }

    /**
     * Any other type, such as STATE_CHECKING, calls no transition and leaves both state and flags
     * as they were.
     */
    public void changeState(NetCheckState netCheckState) {

        if (netCheckState.getStateType() == CheckType.STATE_NORMAL) {
            this.state.changeToNormalState();
        } else if (netCheckState.getStateType() == CheckType.STATE_BUSY) {
            this.state.changeToBusyState();
        } else if (netCheckState.getStateType() == CheckType.STATE_WARN) {
            this.state.changeToWarnState();
        } else if (netCheckState.getStateType() == CheckType.STATE_DANGEROUS) {
            this.state.changeToDisconnectState();
        }
    }

}
