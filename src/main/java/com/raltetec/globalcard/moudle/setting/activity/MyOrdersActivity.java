/*
 * Lists the user's orders from a paged query, requesting the next page as soon as a reply holds at
 * least a full page. For users with userStatus 1 it first pages through orders under the phone
 * token with account type 104, then resets paging and pages through the uuid token and open id
 * with type 103, appending both into one list. Pull-to-refresh restarts the whole sequence.
 * Replies reach onMessage, which drops orders whose status is outside a fixed set before
 * onOrdersLoaded merges and shows them; failed or unsent requests take the page counter back and
 * show a toast.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Order;
import com.raltetec.globalcard.apigw.entity.OrderQueryCond;
import com.raltetec.globalcard.apigw.requestentity.QueryOrdersInput;
import com.raltetec.globalcard.apigw.response.QueryOrdersResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.AutoSwipeRefreshLayout;
import com.raltetec.globalcard.common.views.LoadMoreView;
import com.raltetec.globalcard.moudle.setting.activity.meal.adapter.MyOrderNewAdapter;
import com.raltetec.globalcard.moudle.setting.logic.BundleDataManager;
import com.raltetec.globalcard.util.NetworkUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyOrdersActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate; onRequestFailed uses it for its toast.
	 */
	Context context;
	private RecyclerView recyclerView;
	private AutoSwipeRefreshLayout refreshLayout;
	private MyOrderNewAdapter orderAdapter;
	private BundleDataManager ordersPresenter;
	/**
	 * The list the adapter shows and the item click indexes into; it is cleared only when page 1
	 * arrives and appended to otherwise.
	 */
	private List<Order> orders;
	/**
	 * True while the phone-token pass runs; set for userStatus 1 on create and on each refresh,
	 * and cleared once that pass runs out of pages.
	 */
	private boolean usePhoneToken = false;
	
	private int pageSize = 50;
	/**
	 * Last page requested; requestOrders increments it before sending, so the first request is
	 * page 1.
	 */
	private int pageNum = 0;
	/**
	 * True from the start of a refresh until its first shown reply or a failure; load-more
	 * requests are skipped while it holds, and onOrdersLoaded reads it to spot the first reply.
	 */
	private boolean refreshing = true;
	private boolean reachedEnd = false;

	/**
	 * During the phone-token pass, a last page (canLoad false) neither ends the refresh nor is
	 * shown here; the else-if branch below switches to the uuid token instead. Any reply with more
	 * pages sends the next request at once, so every page loads without scrolling.
	 */
	private void onOrdersLoaded(List<Order> rs, boolean canLoad) {
		// refreshing is still true for the first reply of a refresh.
		boolean firstReply = refreshing;
		if (!usePhoneToken || canLoad) {
			refreshing = false;
			orderAdapter.loadMoreComplete();
		}
		// Page 1 replaces the list. For status-1 users this happens only on the first reply of the
		// phone-token pass (its token may already be switched), so uuid-token pages are appended
		// after it.
		if (pageNum == 1 && (usePhoneToken || firstReply)) {
			orders.clear();
		}
		// Users without status 1 use only the uuid token, so any page-1 reply for them replaces
		// the list.
		if (pageNum == 1 && UserSessionManager.getInstance().getUserInfo().userStatus != 1) {
			orders.clear();
		}
		if (rs != null) {
			orders.addAll(rs);
		}
		if (!usePhoneToken || canLoad) {
			refreshLayout.setRefreshing(false);
			orderAdapter.setOrders(orders);
			// With nothing to show, the adapter gets the no-data layout as its empty view.
			if (orders == null || orders.size() <= 0) {
				orderAdapter.setEmptyView(emptyView);
			}
		}

		if (canLoad) {
			orderAdapter.loadMoreComplete();
			requestOrders();
		} else if (usePhoneToken) {
			// Phone pages are used up: paging restarts at 0 so the uuid pass asks for page 1.
			usePhoneToken = false;
			resetPaging();
			requestOrders();
		} else {
			// No more pages under either token, so the adapter's load-more footer is marked
			// finished.
			orderAdapter.loadMoreEnd();
		}
	}

	private void resetPaging() {
		pageSize = 50;
		pageNum = 0;

	}

	private void initRefresh() {
		refreshLayout = (AutoSwipeRefreshLayout) findViewById(R.id.swipeLayout);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				resetPaging();
				if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
					usePhoneToken = true;
				}
				// Each refresh runs the phone-token pass again, and its switch resets paging.
				reachedEnd = false;
				requestOrders();
			}
		});
	}
	private View emptyView;
	private void initList() {
		emptyView = LayoutInflater.from(this).inflate(R.layout.no_data_layout, null);
		recyclerView = (RecyclerView) findViewById(R.id.data_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		orderAdapter = new MyOrderNewAdapter(this, R.layout.item_order_record, orders);
		recyclerView.setAdapter(orderAdapter);
		// Load-more starts disabled; pages are chained from onOrdersLoaded instead.
		orderAdapter.setEnableLoadMore(false);
		orderAdapter.setLoadMoreView(new LoadMoreView());
		// Waits 50 ms, then sends nothing while a refresh is running, so no extra page is
		// requested during a refresh.
		orderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!refreshing) {
							requestOrders();
						}
					}
				}, 50);
			}
		}, recyclerView);
		orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// position indexes the orders list, the same list handed to the adapter through
				// setOrders.
				Order order = orders.get(position);
				Intent intent = OrdersInfoActivity.createIntent(MyOrdersActivity.this, order);
				startActivity(intent);
			}
		});
	}

	private void requestOrders() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.error_can_not_access_network, Toast.LENGTH_SHORT).show();
			onRequestFailed();
		} else {
			// Incremented before the token check, so the empty-token path's onRequestFailed takes
			// it back and the same page is asked for next time.
			pageNum++;
			String accessToken;
			if (usePhoneToken) {
				accessToken = UserSessionManager.getInstance().getUserInfo().phoneToken;
			} else {
				accessToken = UserSessionManager.getInstance().getUserInfo().uuidToken;
			}
			if (StringUtils.isNotEmpty(accessToken)) {
				QueryOrdersInput input = new QueryOrdersInput();
				input.accessToken = accessToken;
				OrderQueryCond orderQueryCond = new OrderQueryCond();
				orderQueryCond.orderUserID = UserSessionManager.getInstance().getOpenId();
				input.orderQueryCond = orderQueryCond;
				input.orderType = "GcpItemPurchaseOrder";
				input.pageSize = pageSize;
				input.pageNum = pageNum;
				// Phone-token pass: the full phone number serves as both account name and order
				// user, with account type 104; the uuid pass uses the open id and type 103.
				if (usePhoneToken) {
					input.accountName = UserSessionManager.getInstance().getFullPhone();
					orderQueryCond.orderUserID = UserSessionManager.getInstance().getFullPhone();
					input.accountType = 104;
				} else {
					input.accountName = UserSessionManager.getInstance().getOpenId();
					orderQueryCond.orderUserID = UserSessionManager.getInstance().getOpenId();
					input.accountType = 103;
				}
				ordersPresenter.queryOrders(true, input, false);
			} else {
				onRequestFailed();
			}
		}
	}

	private void onRequestFailed() {
		refreshing = false;
		// Undoes the increment so a retry asks for the same page; the check keeps pageNum from
		// going below 0.
		if (pageNum >= 1) {
			pageNum--;
		}
		orderAdapter.loadMoreFail();
		refreshLayout.setRefreshing(false);
		Toast.makeText(context, getResources().getString(R.string.get_order_fail), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		boolean canLoad = false;
		switch (msg.what) {
			case 1342177281:
				// A null reply counts as a failure. The page counts as full, so another is
				// requested, when at least pageSize orders came back; this is counted before
				// filtering, so a page of 50 still chains even if most orders are removed.
				QueryOrdersResp rs = (QueryOrdersResp) msg.obj;
				if (rs == null) {
					onRequestFailed();
					break;
				}
				if (rs.orderList != null && rs.orderList.size() > 0) {
					// 请求回来的数量小于每一页的size，说明已到最后一页
					if (rs.orderList.size() < pageSize) {
						canLoad = false;
					} else {
						canLoad = true;
					}

					for (Iterator<Order> iter = rs.orderList.iterator(); iter.hasNext(); ) {
						Order order = iter.next();
						// Only orders with status 5, 6, 100 or 101 are kept.
						if (order.status != 5 && order.status != 6 && order.status != 101 && order.status != 100) {
							iter.remove();
						}
					}
					// A short phone page ends that pass: the uuid page-1 request goes out first,
					// then onOrdersLoaded runs with usePhoneToken false. For example, a refresh
					// whose first phone page holds 30 orders has pageNum 1 and refreshing still
					// true, so the list is cleared, the 30 are shown, and the uuid reply appends.
					if (!canLoad) {
						//手机token的订单加载完了 改用uuid token加载
						if (usePhoneToken) {
							if (!reachedEnd) {
								resetPaging();
							}
							reachedEnd = true;
							usePhoneToken = false;
							requestOrders();
						}
					}
					onOrdersLoaded(rs.orderList, canLoad);
				} else {
					// An empty phone reply switches to the uuid pass without calling
					// onOrdersLoaded, so refreshing stays true and the first uuid reply replaces
					// the list.
					if (usePhoneToken) {
						if (!reachedEnd) {
							resetPaging();
						}
						reachedEnd = true;
						usePhoneToken = false;
						requestOrders();
					} else {
						onOrdersLoaded(new ArrayList<Order>(), false);
					}
				}
				break;
			case 1342177282:
				// Second reply kind: same page-size rule, keeps only statuses 5, 6 and 101, and
				// leaves any token switch to onOrdersLoaded.
				QueryOrdersResp orders = (QueryOrdersResp) msg.obj;
				if (orders != null && orders.orderList != null && orders.orderList.size() > 0) {
					// 请求回来的数量小于每一页的size，说明已到最后一页
					if (orders.orderList.size() >= pageSize) {
						canLoad = true;
					} else {
						canLoad = false; // 加载完了
					}
					for (Iterator<Order> iter = orders.orderList.iterator(); iter.hasNext(); ) {
						Order order = iter.next();
						if (order.status != 5 && order.status != 6 && order.status != 101) {
							iter.remove();
						}
					}
					onOrdersLoaded(orders.orderList, canLoad);
				} else {
					onOrdersLoaded(new ArrayList<Order>(), false);
				}
				break;
			case 1342177283:
				onRequestFailed();
				break;
			default:
				break;
		}
	}

	@Override
	protected void initLogics() {
		ordersPresenter = (BundleDataManager) getLogic(BundleDataManager.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		context = this;
		setTextById(R.id.tv_title, getString(R.string.my_order_title));
		setBackButtonVisible(true);
		orders = new ArrayList<>();
		// Users with userStatus 1 start with the phone-token pass.
		if (UserSessionManager.getInstance().getUserInfo().userStatus == 1) {
			usePhoneToken = true;
		}
		resetPaging();
		initRefresh();
		initList();
		refreshing = true;
		refreshLayout.autoRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
