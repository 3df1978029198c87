/*
 * Shows the user's notifications and fetches further pages from "/noti/list". The list is seeded
 * from NotifStorage, so stored items appear at once. The first page is requested in onCreate, and
 * each pull from the bottom asks for currentPage + 1. Each response updates currentPage, merges
 * new items into the adapter and saves them to storage. The loading indicator and the pull spinner
 * follow the network callbacks, and the empty-state text appears only when the list has no rows at
 * all.
 */
package org.welletra.DurbinStudent.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.DurbinApplication;
import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.adapter.NotifAdapter;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.database.NotifStorage;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.model.NotifItem;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {
    private static final String TAG = "NotificationActivity";
    private SwipyRefreshLayout swipeRefreshLayout;
    private NotifAdapter notificationAdapter;
    /**
     * The last page the server reported. It starts at 0, so the first request asks for page 1.
     */
    private int currentPage;
    private TextView emptyNoticeText;
    private AVLoadingIndicatorView loadingIndicator;
    private NotifStorage notificationRepository;


    private void loadNotifications(int page) {
        ApiClient.getRequest(this, "/noti/list?page=" + page, new ResponseListener() {
            @Override
            public void onResponse(int resultCode, String response) {
                // Both indicators are hidden for any result. After a failed request the screen is
                // idle, and the next pull asks for the same page again.
                swipeRefreshLayout.setRefreshing(false);
                loadingIndicator.setVisibility(View.GONE);
                if (resultCode == 1) {
                    try {
                        JSONObject object = new JSONObject(response).getJSONObject("data");
                        // The current value is passed to getIntJ along with the key, and the next
                        // pull asks for the page this leaves plus one.
                        currentPage = AppUtils.getIntJ(object, "current_page", currentPage);
                        ArrayList<NotifItem> notifItems = NotifItem.parseNotifItemList(AppUtils.getJSONArrayJ(object, "data"));
                        if (notifItems.size() > 0) {
                            emptyNoticeText.setVisibility(View.GONE);
                            // The adapter already holds the notifications loaded from storage, so
                            // each new page goes through addUniquely before being saved.
                            notificationAdapter.addUniquely(notifItems);
                            notificationRepository.insertAllNotif(notifItems);
                        } else {
                            // The empty text appears only when the adapter has no rows, for
                            // example when nothing is stored and the first page is empty. The
                            // toast shows on every empty page.
                            if (notificationAdapter.getItemCount() < 1) {
                                emptyNoticeText.setVisibility(View.VISIBLE);
                            }
                            UiUtils.showToastShort(NotificationActivity.this, "No more notifications");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new InternetListener() {
            @Override
            public void notifyHasInternet(boolean hasInternet) {
                // When hasInternet is false both indicators are hidden; when it is true both show
                // until onResponse hides them.
                swipeRefreshLayout.setRefreshing(hasInternet);
                loadingIndicator.setVisibility(hasInternet ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notification;
    }

    @Override
    protected SpannableString getPageTitle() {
        return new SpannableString("Notifications");
    }

    @Override
    protected Toolbar getToolBar() {
        return findViewById(R.id.toolbar);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs with the transition set in onCreate, so leaving the screen uses its own pair of
        // animations.
        overridePendingTransition(R.anim.slide_bottom_top, R.anim.slide_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied right after super.onCreate, so the screen opens with these animations instead of
        // the default ones.
        overridePendingTransition(R.anim.slide_top_bottom, R.anim.slide_down);
        notificationRepository = new NotifStorage(this);
        currentPage = 0;


        emptyNoticeText = findViewById(R.id.tvNoNotif);
        emptyNoticeText.setVisibility(View.GONE);

        loadingIndicator = findViewById(R.id.pbarLoading);
        loadingIndicator.setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.rvNotification);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Stored notifications are shown at once, before any network response arrives.
        notificationAdapter = new NotifAdapter(this, notificationRepository.getNotifList());
        // A zero change duration stops rows from cross-fading when the adapter updates them.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(notificationAdapter);

        swipeRefreshLayout = findViewById(R.id.srlNotifList);
        // Only a pull from the bottom edge calls onRefresh, so the direction is not checked there.
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                loadNotifications(currentPage + 1);
            }
        });

        loadNotifications(currentPage + 1);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the toolbar's rlNotifCountHolderToolbar view on each resume.
        findViewById(R.id.rlNotifCountHolderToolbar).setVisibility(View.GONE);
        AppUtils.trackPage((DurbinApplication) getApplication(), getClass().getSimpleName());
    }

}
