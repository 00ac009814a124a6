/*
 * Shows a paged list of common-question cases fetched from the server and, on a row click, the
 * full text of one case. The view is a two-card CardPane: card 0 holds the table with the
 * pagination bar below it, and card 1 holds a HistoryCaseInfoView whose callback switches back to
 * card 0. Changing the page index makes the Pagination page factory call getQAList. Its response,
 * handled on the FX thread, replaces mData and then refreshes the page count and table through
 * refreshBottomView. A row click calls getQADetail, whose response fills a KnowledgeCase and shows
 * it through showInfo.
 */
package com.zaltalix.udt.knowledgelibrary;

import com.zaltalix.udt.api.ApiManager;
import com.zaltalix.udt.api.GetUDTQADetailReq;
import com.zaltalix.udt.api.GetUDTQADetailRes;
import com.zaltalix.udt.api.GetUDTQADetailResData;
import com.zaltalix.udt.api.GetUDTQAListReq;
import com.zaltalix.udt.api.GetUDTQAListRes;
import com.zaltalix.udt.api.GetUDTQAListResList;
import com.zaltalix.udt.api.KnowledgeCase;
import com.zaltalix.udt.cardpane.CardPane;
import com.zaltalix.udt.database.DBManager;
import com.zaltalix.udt.main.MainView;
import com.zaltalix.udt.util.LogUtil;
import com.zaltalix.udt.util.PictureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import retrofit2.Call;
import retrofit2.Response;

public class HistoryCaseView extends VBox {
	private CardPane mCardPane;
	private VBox mMainView;
	private HistoryCaseInfoView mInfoView;
	private TableView<KnowledgeCase> mTableView;
	private HBox mBottomBox;
	private Pagination mPagination;
	private Label mPageCountLabel;
	private TextField mPageEdit;

	/**
	 * Page size sent with every list request; the server does the paging, so the table only ever
	 * shows what one response returns.
	 */
	private int mCountPerPage = 10;
	private int mPageCount = 0;
	private ExecutorService mExecutor;

	/**
	 * Items of the last successfully loaded page; replaced on each successful list response and
	 * copied into the table by updateTableData.
	 */
	private List<KnowledgeCase> mData;

	public HistoryCaseView() {
		this.getStylesheets().add("com/zaltalix/udt/knowledgelibrary/history_case.css");
		mCardPane = new CardPane();

		initMainView();
		initInfoView();
		// Order matters: mMainView becomes card 0 and mInfoView card 1, the indices used by
		// showInfo and the info view callback.
		mCardPane.addAllCards(mMainView, mInfoView);
		getChildren().add(mCardPane);
	}

	private void initMainView() {
		mMainView = new VBox();
		initTableView();
		initBottom();

		initData();
	}

	private void initInfoView() {
		mInfoView = new HistoryCaseInfoView();
		mInfoView.setOnCallback(new HistoryCaseInfoView.OnCallback() {
			@Override
			public void callback() {
				mCardPane.showCard(0);
			}
		});
	}

	private void initTableView() {
		mTableView = new TableView<>();
		mTableView.setPlaceholder(new Label("当前常见问题为空"));
		// hide the table header row once the table is laid out
		mTableView.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// The header node only exists once the table is laid out, so it is looked up here;
				// once hidden, isVisible is false and later width changes skip the work.
				Pane header = (Pane) mTableView.lookup("TableHeaderRow");
				if (header.isVisible()) {
					header.setMinHeight(0);
					header.setPrefHeight(0);
					header.setMaxHeight(0);
					header.setVisible(false);
				}
			}
		});

		mTableView.setEditable(false);

		TableColumn column = new TableColumn("column");
		column.setSortable(false);
		column.setPrefWidth(mTableView.getPrefWidth() - 2);

		column.setCellValueFactory(new PropertyValueFactory<KnowledgeCase, String>("Title"));
		// With the constrained resize policy the single column is stretched to the table's width,
		// so the header-less table reads as a plain list of titles.
		mTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		mTableView.getColumns().addAll(column);
		mTableView.setRowFactory(new Callback<TableView<KnowledgeCase>, TableRow<KnowledgeCase>>() {
			@Override
			public TableRow<KnowledgeCase> call(TableView<KnowledgeCase> param) {
				final TableRow<KnowledgeCase> row = new TableRow<>();
				row.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// Empty rows below the last item have no item, and only the primary button
						// opens a case, so right clicks do nothing.
						if (!row.isEmpty() && event.getButton() == MouseButton.PRIMARY) {
							getQADetail(row.getItem().getCaseId());
						}
					}
				});
				return row;
			}
		});

		mMainView.getChildren().add(mTableView);
		VBox.setVgrow(mTableView, Priority.ALWAYS);
	}

	private void initBottom() {
		mBottomBox = new HBox();
		mBottomBox.setAlignment(Pos.CENTER_RIGHT);
		mBottomBox.setPadding(new Insets(10, 6, 0, 6));

		mPagination = new Pagination();
		mPagination.setId("pagination");

		// the page content is shown in the table; the factory only loads the page and returns an empty pane
		mPagination.setPageFactory(new Callback<Integer, Node>() {
			@Override
			public Node call(Integer param) {
				// Pagination counts pages from 0 while the list request counts from 1, so index 0
				// loads page 1.
				getQAList(param + 1);
				// The returned pane has zero size, so the pagination control shows only its
				// buttons above nothing.
				Pane pane = new Pane();
				pane.setMaxHeight(0);
				pane.setPrefHeight(0);
				pane.setPrefWidth(0);
				return pane;
			}
		});

		mPagination.setStyle("-fx-page-information-visible:false");


		mPageCountLabel = new Label();
		mPageCountLabel.setStyle("-fx-font-size: 14");

		mPageEdit = new TextField();
		mPageEdit.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Strips every non-digit, so pasting "1a2" leaves "12"; the new text fires this
				// listener again, which then matches and stops.
				if (!newValue.matches("\\d*")) {
					mPageEdit.setText(newValue.replaceAll("[^\\d]", ""));
				}
			}
		});
		mPageEdit.setPrefWidth(40);
		mPageEdit.setMinWidth(40);
		mPageEdit.setAlignment(Pos.CENTER);
		mPageEdit.setPadding(new Insets(4, 6, 4, 6));
		mPageEdit.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode().equals(KeyCode.ENTER)) {
					String numStr = mPageEdit.getText();
					if (numStr == null || numStr.length() == 0) {
						return;
					}
					int position = Integer.parseInt(numStr);
					// The typed number is a page from 1; the page factory loads it when the index changes.
					if (position >= 1 && position <= mPagination.getPageCount()) {
						// Setting the index it already has fires no change, so the page factory
						// would not run; the page is loaded directly instead, e.g. on index 2
						// typing 3 reloads page 3.
						if (position - 1 == mPagination.getCurrentPageIndex()) {
							getQAList(position);
						}
						mPagination.setCurrentPageIndex(position - 1);
					}
					// The field is cleared whether or not the number was in range, so 0 or a page
					// past the end is simply dropped.
					mPageEdit.setText("");
				}
			}
		});

		mBottomBox.getChildren().add(mPagination);
		mBottomBox.getChildren().add(mPageCountLabel);
		mBottomBox.getChildren().add(mPageEdit);

		Label label = new Label("页");
		mBottomBox.getChildren().add(label);

		mMainView.getChildren().add(mBottomBox);
	}

	private void initData() {

	}

	/**
	 * Sends the list request asynchronously and returns at once; the returned list is empty at
	 * that point and is filled later, on the FX thread, only if the response succeeds.
	 */
	public List<KnowledgeCase> getQAList(final int page) {
		final List<KnowledgeCase> data = new ArrayList<>();
		GetUDTQAListReq req = new GetUDTQAListReq();
		String token = DBManager.getInstance().getToken();

		req.setToken(token);
		req.setPage(page);
		req.setSize(mCountPerPage);

		Call<GetUDTQAListRes> call = ApiManager.getInstance().getService().getQAList(req);
		call.enqueue(new retrofit2.Callback<GetUDTQAListRes>() {
			@Override
			public void onResponse(Call<GetUDTQAListRes> call, final Response<GetUDTQAListRes> response) {
				// The callback may run off the FX thread, so every table, pagination and mData
				// update is posted to it with Platform.runLater.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						if (response.isSuccessful() && response.body().getData() != null && response.body().getData().getList() != null) {
							for (GetUDTQAListResList temp : response.body().getData().getList()) {
								KnowledgeCase kCase = new KnowledgeCase();
								kCase.setTitle(temp.getTitle());
								kCase.setCaseId(temp.getId());
								data.add(kCase);
							}
							// mData is replaced before refreshBottomView, which copies it into the
							// table.
							mData = data;
							refreshBottomView(response.body().getData().getPages(), response.body().getData().getTotalCount());
						} else {
							// Only error code 301 together with this exact message signs the user
							// out; any other failed response leaves the table as it was.
							if (response.body()!= null && response.body().getErrCode() == 301 && "登录过期，请重新登录".equals(response.body().getErrMsg())) {
								MainView.getInstance().onSessionOut();
							}
						}
					}
				});
			}

			@Override
			public void onFailure(Call<GetUDTQAListRes> call, Throwable throwable) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// A network failure passes a zero total count, which hides the pagination
						// bar and clears the table.
						refreshBottomView(0, 0);
					}
				});
				LogUtil.logToFile("常见问题，获取列表异常：" + throwable.getMessage());
			}
		});
		return data;
	}

	/**
	 * Loads one case's detail asynchronously; the returned object is filled and shown later on the
	 * FX thread, so it is still empty when the method returns.
	 */
	private KnowledgeCase getQADetail(final long id) {
		final KnowledgeCase data = new KnowledgeCase();
		GetUDTQADetailReq req = new GetUDTQADetailReq();
		req.setId(id);
		String token = DBManager.getInstance().getToken();
		req.setToken(token);
		Call<GetUDTQADetailRes> call = ApiManager.getInstance().getService().getQADetail(req);
		call.enqueue(new retrofit2.Callback<GetUDTQADetailRes>() {
			@Override
			public void onResponse(Call<GetUDTQADetailRes> call, final Response<GetUDTQADetailRes> response) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						if (response.isSuccessful() && response.body().getData() != null) {
							GetUDTQADetailResData temp = response.body().getData();
							data.setCaseId(id);
							data.setTitle(temp.getTitle());
                            // When PictureUtil.markMatch matches the HTML body, the body goes
                            // through formatContent before display; otherwise it is shown as
                            // received.
                            if (PictureUtil.markMatch(temp.getHtmlBody())) {
                                data.setContents(PictureUtil.formatContent(temp.getHtmlBody()));
                            } else {
                                data.setContents(temp.getHtmlBody());
                            }
							showInfo(data);
						} else {
						    if (response.body()!= null && response.body().getErrCode() == 301 && "登录过期，请重新登录".equals(response.body().getErrMsg())) {
						    	MainView.getInstance().onSessionOut();
							}
						}
					}
				});
			}

			@Override
			public void onFailure(Call<GetUDTQADetailRes> call, Throwable throwable) {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// On failure the info card still opens, with no title set and a failure
						// message as its contents.
						data.setContents("获取详情失败");
						showInfo(data);
					}
				});
				LogUtil.logToFile("常见问题，获取详情失败：" + throwable.getMessage());
			}
		});
		return data;
	}

	/**
	 * A positive total count sets the server's page count, re-adds the bar if an earlier empty
	 * result removed it and puts mData in the table; zero or less removes the bar and empties the
	 * table. For example, pages 3 and totalCount 25 give a label of 3 pages.
	 */
	private void refreshBottomView(int pages, int totalCount) {
		if (totalCount > 0) {
			mPagination.setPageCount(pages);
			mPageCountLabel.setText(String.format("共%d页, 转到第", pages));

			if (!mMainView.getChildren().contains(mBottomBox)) {
				mMainView.getChildren().add(mBottomBox);
			}

			updateTableData();
		} else {
			mMainView.getChildren().remove(mBottomBox);
			mTableView.setItems(null);
		}
	}

	private void refreshBottomView_old(List<KnowledgeCase> data, int pages) {
		mData = data;
		if (data == null || data.size() <= 0) {
            mMainView.getChildren().remove(mBottomBox);
            mTableView.setItems(null);
        } else {
            if (data.size() < mCountPerPage) {
                mPageCount = 1;
            } else {
                mPageCount = data.size() / mCountPerPage + (data.size() % mCountPerPage > 0 ? 1 : 0);
            }
            mPagination.setPageCount(mPageCount);
            mPageCountLabel.setText(String.format("共%d页, 转到第", mPageCount));

            if (!mMainView.getChildren().contains(mBottomBox)) {
                mMainView.getChildren().add(mBottomBox);
            }

            updateTableData();
        }
	}

	private void updateTableData_Old(int position) {
		if (position >= mPagination.getPageCount()) {
			return;
		}
		mPagination.setCurrentPageIndex(position);
		if (mData != null) {
			int start = mCountPerPage * position ;
			int end = mCountPerPage * (position + 1) > mData.size() ? mData.size() : start + mCountPerPage;
			if (start < end) {
				ObservableList<KnowledgeCase> data = FXCollections.observableArrayList(mData.subList(start, end));
				mTableView.setItems(data);
			} else {
				mTableView.setItems(null);
			}
		} else {
			mTableView.setItems(null);
		}
	}

	/**
	 * Copies mData into a new observable list, so later changes to mData reach the table only when
	 * this runs again.
	 */
	private void updateTableData() {
		if (mData != null) {
			ObservableList<KnowledgeCase> data = FXCollections.observableArrayList(mData);
			mTableView.setItems(data);
		} else {
			mTableView.setItems(null);
		}
	}

	/**
	 * Null is ignored; otherwise the info view gets title, subtitle and contents and card 1 is
	 * brought forward.
	 */
	private void showInfo(KnowledgeCase info) {
		if (info != null) {
			mInfoView.show(info.getTitle(), info.getSubTitle(), info.getContents());
			mCardPane.showCard(1);
		}
	}

}
