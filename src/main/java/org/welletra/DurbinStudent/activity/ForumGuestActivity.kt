/*
 * Shows a guest-accessible forum feed. It fills a PostAdapter from locally cached posts first,
 * then fetches pages of posts from the server. Each successful page is merged into the adapter and
 * written back to PostStorage. The swipe layout drives paging: a pull from the bottom asks for the
 * page after currentPage, and a pull from the top asks for page 1. onCreate must build postAdapter
 * before the first loadPosts call, because the request code reads postAdapter.itemCount.
 */
package org.welletra.DurbinStudent.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.CallbackManager
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import androidx.recyclerview.widget.RecyclerView
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout
import org.welletra.DurbinStudent.DurbinApplication
import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.adapter.PostAdapter
import org.welletra.DurbinStudent.config.AppConstants
import org.welletra.DurbinStudent.config.AppUtils
import org.welletra.DurbinStudent.config.UiUtils
import org.welletra.DurbinStudent.config.UserPrefs
import org.welletra.DurbinStudent.database.PostStorage
import org.welletra.DurbinStudent.listener.InternetListener
import org.welletra.DurbinStudent.listener.ResponseListener
import org.welletra.DurbinStudent.network.ApiClient
import org.welletra.DurbinStudent.model.Post
import org.json.JSONException
import org.json.JSONObject

class ForumGuestActivity : BaseActivity() {

    /**
     * Facebook SDK callback manager, created once in onCreate and shared with PostAdapter;
     * onActivityResult forwards every result to it so callbacks registered on it receive theirs.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Custom getters, so each access calls findViewById again instead of caching the view.
     */
    private val recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
    private val swipeRefreshLayoutOrangeLib get() = findViewById<SwipyRefreshLayout>(R.id.swipeRefreshLayoutOrangeLib)

    /**
     * The highest page known so far; the server's current_page replaces it after each successful
     * load, and bottom pulls request currentPage + 1.
     */
    private var currentPage = 1
    private lateinit var postAdapter: PostAdapter

    /**
     * Requests one page from /forum/post/list; the listener merges the result, caches it and
     * reports empty feeds, while the internet listener turns the refresh spinner on only when
     * there is connectivity.
     */
    private fun loadPosts(page: Int) {
        val postList = "/forum/post/list?page=$page"
        val apiResponseListener = object : ResponseListener {
            override fun onResponse(responseCode: Int, tag: String?) {
                swipeRefreshLayoutOrangeLib.isRefreshing = false
                // Only response code 1 is parsed; any other code, or a JSONException during
                // parsing, skips the early return and ends at the parsing-error warning below.
                if (responseCode == 1) {
                    try {
                        val response = JSONObject(tag).getJSONObject("data")
                        // Keeps the old value if current_page is absent, so a malformed page
                        // number does not reset paging.
                        currentPage = AppUtils.getIntJ(response, "current_page", currentPage)
                        val postList = Post.parsePostList(response.getJSONArray("data"))
                        postAdapter.addUniquely((postList))
                        cachePosts(postList)

                        // An empty adapter after merging means no posts at all; a non-empty
                        // adapter with an empty new page means the end of the feed, e.g. a bottom
                        // pull for page 4 that returns [].
                        if (postAdapter.itemCount < 1)
                            UiUtils.showWarningSnackBar(this@ForumGuestActivity, "There are no posts for guests!")
                        else if (postList.size < 1)
                            UiUtils.showSnackMsg(this@ForumGuestActivity, "No more posts for guest-view.")

                        // Only a first-page load (top pull or initial load) re-sorts, so cached
                        // and fresh posts are reordered together; appended later pages keep their
                        // order.
                        if (page <= 1)
                            postAdapter.sortItems()
                        return
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                UiUtils.showWarningSnackBar(this@ForumGuestActivity, "Error in parsing the post-list of your junior classes!")
            }
        }

        val internetListener = object : InternetListener {
            override fun notifyHasInternet(hasInternet: Boolean) {
                swipeRefreshLayoutOrangeLib.isRefreshing = hasInternet
            }
        }

        // The fourth argument is true only while the adapter has no items, cached or fetched;
        // isGuestAllowed is true for this activity.
        ApiClient.getRequest(this@ForumGuestActivity, postList, apiResponseListener, postAdapter.itemCount == 0, internetListener, isGuestAllowed)
    }

    /**
     * Posts the storage work as a message on the Handler's looper, so it runs after the current
     * response callback returns.
     */
    private fun cachePosts(postList: ArrayList<Post>) {
        Handler().post {
            val postStorage = PostStorage(this@ForumGuestActivity)
            for (post in postList)
                postStorage.insertPost(post)
            // After inserting the page, trims the cache using the stored user class as the
            // argument.
            postStorage.limitCacheSize(UserPrefs.getUserClass(this@ForumGuestActivity))
        }
    }

    override val layoutResId: Int
        get() = R.layout.actvity_forum_guest

    override val pageTitle: SpannableString
        get() = SpannableString(getString(R.string.txt_title_forum))

    override val isGuestAllowed: Boolean
        get() = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(this)

        // The last entry of AppConstants.classLevelNumbers plus 100, used only as the bound for
        // the cached junior post list.
        val maxJuniorClass = AppConstants.classLevelNumbers.last() + 100
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create()
        // The adapter starts with cached posts so the list shows content before the network
        // responds.
        postAdapter = PostAdapter(this@ForumGuestActivity, PostStorage(this).getJuniorPostList(maxJuniorClass), callbackManager)
        recyclerView.adapter = postAdapter

        swipeRefreshLayoutOrangeLib.direction = SwipyRefreshLayoutDirection.BOTH
        swipeRefreshLayoutOrangeLib.setOnRefreshListener {
            // Example: with currentPage 3, a bottom pull loads page 4, while a top pull loads page
            // 1 and re-sorts.
            loadPosts(if (it == SwipyRefreshLayoutDirection.BOTTOM) (currentPage + 1) else 1)
        }

        // currentPage is still 1 here, so the first request fetches page 1.
        loadPosts(currentPage)
    }

    override fun onResume() {
        super.onResume()
        AppUtils.trackPage(application as DurbinApplication, javaClass.simpleName)
    }
}
