/*
 * Stacks the home, checking and finish screens in a CardPane and switches between them through
 * each screen's listener. showCard uses indices 0, 1 and 2 for the home, checking and finish
 * views, which is the order they are passed to addAllCards. Starting a scan shows the checking
 * card and then starts the checks with the three flags from the home screen.
 */
package com.zaltalix.udt.computertest;

import com.zaltalix.udt.cardpane.CardPane;

import javafx.geometry.Pos;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ComputerTestView extends VBox {

    private CardPane mMainPane;

    private HomeView mHomeView;

    private CheckingView mCheckingView;

    private FixFinishView mFixFinishView;

    public ComputerTestView() {
        setAlignment(Pos.CENTER);

        mMainPane = new CardPane();
        this.getChildren().add(mMainPane);
        VBox.setVgrow(mMainPane, Priority.ALWAYS);

        mHomeView = new HomeView();
        // The callback uses mCheckingView, which is assigned only later in this constructor. This
        // works because the callback runs on a button click, after construction has finished.
        mHomeView.setListener(new HomeView.OnHomeListener() {
            @Override
            public void goChecking(boolean checkIE, boolean checkNet, boolean checkCitrix) {
                mMainPane.showCard(1);
                mCheckingView.startCheck(checkIE, checkNet, checkCitrix);
            }
        });

        mCheckingView = new CheckingView();

        // The checking screen can go back home or forward to the finish card.
        mCheckingView.setListener(new CheckingView.OnCheckingListener() {
            @Override
            public void goHome() {
                mMainPane.showCard(0);
            }

            @Override
            public void goFinish() {
                mMainPane.showCard(2);
            }
        });

        mFixFinishView = new FixFinishView();
        mFixFinishView.setListener(new FixFinishView.OnCheckFinishListener() {
            @Override
            public void goHome() {
                mMainPane.showCard(0);
            }
        });
        mMainPane.addAllCards(mHomeView, mCheckingView, mFixFinishView);
    }

}
