/*
 * Base for the four network-state singletons. It keeps each state's change flag, which the display
 * context reads after every check to decide on a popup. It hides that popup by hiding the login
 * stage on the JavaFX thread.
 */
package com.zaltalix.udt.netstate;

import com.zaltalix.udt.login.LoginView;

import javafx.application.Platform;

public abstract class AbstractNetState implements NetState {
    /**
     * 是否切换状态的标志
     */
    protected boolean changeMark = true;
    /**
     * 是否第一次进入此状态的标志
     */
    protected boolean firstTime = true;

    /**
     * 隐藏消息窗口
     *
     * @throws Exception
     */
    @Override
    public void hideMsgWindow() throws Exception {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                LoginView.getStage().hide();
            }
        });
    }


    /**
     * 只暴露获取标志的方法
     * @return  当前状态是否改变的标志
     */
    @Override
    public boolean changeMark() {
        return changeMark;
    }

}
