/*
 * Singleton state used when a check reports the network as slow. It sets the tray icon to a busy
 * image and pops a busy message image on the login stage. On each transition request it records
 * whether the state changed and swaps the shared context's current state.
 */
package com.zaltalix.udt.netstate;

import com.zaltalix.udt.Config.CheckType;
import com.zaltalix.udt.login.LoginView;
import com.zaltalix.udt.main.MainView;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javafx.application.Platform;

import javax.imageio.ImageIO;

public class BusyState extends AbstractNetState implements NetState{

    private static final int STATE_CODE = CheckType.STATE_BUSY;

    private NetStateDisplayContext context = NetStateDisplayContext.getInstance();

    private static BusyState INSTANCE;

    private static BufferedImage image;

    static {
        try {
            // Loaded once for the class; if reading fails, the stack trace is printed and image
            // stays null.
            image = ImageIO.read(BusyState.class.getResourceAsStream("NetBusy.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked lazy creation, so every caller shares one object and therefore one change
     * flag.
     */
    public static BusyState getInstance(){
        if(INSTANCE == null){
            synchronized (BusyState.class){
                if (INSTANCE == null){
                    INSTANCE = new BusyState();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void popMsgWindow() throws Exception {
        MsgPicStage msgPicStage = new MsgPicStage("BusyMsg.png");
        // The stage object is built on the calling thread but started on the JavaFX thread with
        // the login stage, which hideMsgWindow later hides.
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
        // Staying busy clears the flag so a repeated busy result pops nothing. Leaving sets it
        // true, so it still reads true when busy is entered again.
        changeMark =  false;
        context.state = this;
    }

    @Override
    public void changeToWarnState() {
        changeMark =  true;
        context.state = WarnState.getInstance();
    }

    @Override
    public void changeToDisconnectState() {
        changeMark =  true;
        context.state = DisconnectState.getInstance();
    }
}
