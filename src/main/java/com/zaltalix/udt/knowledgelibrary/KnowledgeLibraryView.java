/*
 * Lays out the knowledge library as a fixed 200-pixel menu on the left and a CardPane on the right
 * that grows to fill the remaining width. A menu click shows the card with the same index and asks
 * that card to reload its data.
 */
package com.zaltalix.udt.knowledgelibrary;

import com.zaltalix.udt.cardpane.CardPane;

import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class KnowledgeLibraryView extends HBox {
	private HistoryCaseView mHistoryCaseView;
	private SystemPatchView mSystemPatchView;
	private AppUpgradeView mAppUpgradeView;
	private LeftView mLeftView;

	private CardPane mRightView;


	public KnowledgeLibraryView() {
		initLeftView();
		initRightView();

		getChildren().add(mLeftView);
		getChildren().add(mRightView);
		HBox.setHgrow(mRightView, Priority.ALWAYS);
	}

	private void initLeftView() {
		mLeftView = new LeftView();
		mLeftView.setPrefWidth(200);
		mLeftView.setMinWidth(200);
		mLeftView.setOnItemClickListener(new LeftView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Card indices follow the order of addAllCards: 0 is the case list, 1 patches, 2
				// upgrade; showing card 0 triggers no reload.
				mRightView.showCard(position);
				if (position == 2) {
					mAppUpgradeView.initInfo();
				} else if(position == 1) {
					mSystemPatchView.getDataAndRefreshUI();
				} else if(position == 3) {
					mHistoryCaseView.getQAList(1);
				}
			}
		});
	}

	/**
	 * Refreshes the patch and upgrade cards but not the case list.
	 */
	public void updateKnowledgeLibraryView(){
		mSystemPatchView.getDataAndRefreshUI();

		mAppUpgradeView.initInfo();
	}
	private void initRightView() {
		mRightView = new CardPane();
		mHistoryCaseView = new HistoryCaseView();
		mSystemPatchView = new SystemPatchView();
		mAppUpgradeView = new AppUpgradeView();
		mRightView.addAllCards(mHistoryCaseView, mSystemPatchView, mAppUpgradeView);
	}


}
