/*
 * Singleton state for an unstable network, and also for the leftover case where the figures match
 * no threshold. It shows the warn tray image and popup. Each transition method sets this object's
 * change flag and moves the context's current state to the target singleton.
 */
package com.zaltalix.udt.netstate;

import com.zaltalix.udt.Config.CheckType;
import com.zaltalix.udt.login.LoginView;
import com.zaltalix.udt.main.MainView;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javafx.application.Platform;

import javax.imageio.ImageIO;

public class WarnState extends AbstractNetState implements NetState{

    private static final int STATE_CODE = CheckType.STATE_WARN;

    private NetStateDisplayContext context = NetStateDisplayContext.getInstance();

    private static WarnState INSTANCE;

    private static BufferedImage image;
    static {
        try {
            // Loaded once; an IOException is printed and image stays null.
            image = ImageIO.read(WarnState.class.getResourceAsStream("NetWarn.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking, so all callers share one object and the flag it carries.
     */
    public static WarnState getInstance(){
        if(INSTANCE == null){
            synchronized (WarnState.class){
                if (INSTANCE == null){
                    INSTANCE = new WarnState();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void popMsgWindow() throws Exception {
        // Started later on the JavaFX thread using the login stage, which hideMsgWindow hides
        // after three seconds.
        MsgPicStage msgPicStage = new MsgPicStage("WarnMsg.png");
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    msgPicStage.start(LoginView.getStage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showTrayPic(){
        MainView.getInstance().getTrayIcon().setImage(image);
    }

    @Override
    public void changeToNormalState() {
        changeMark =  true;
        context.state = NormalState.getInstance();
    }

    @Override
    public void changeToBusyState() {
        // Leaving sets this flag true, so the next time warn is entered the context sees a change.
        changeMark =  true;
        context.state = BusyState.getInstance();
    }

    @Override
    public void changeToWarnState() {
        // A repeated warn result clears the flag, so the popup appears only on the round that
        // first entered this state.
        changeMark =  false;
        context.state = this;
    }

    @Override
    public void changeToDisconnectState() {
        changeMark =  true;
        context.state = DisconnectState.getInstance();
    }
}
