package org.welletra.DurbinStudent.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.config.UiUtils
import org.welletra.DurbinStudent.config.UserPrefs
import org.welletra.DurbinStudent.database.NotifStorage
import org.welletra.DurbinStudent.listener.Notifier

/**
 * Base of every app screen. It applies the window flags a screen asks for, reads the language
 * setting, puts the screen's layout inside a navigation drawer, sets the screen's toolbar up as
 * the action bar with its title and notification bell, and sends a visitor to the log-in screen
 * when the screen needs a logged-in user.
 *
 * The settings are properties, so Kotlin screens override them as "override val" and Java screens
 * override the generated getters (getLayoutResId(), getPageTitle(), isGuestAllowed(), ...).
 */
abstract class BaseActivity : AppCompatActivity() {

    /** The drawer around the screen's layout; set in onCreate. */
    @JvmField
    protected var drawerLayout: DrawerLayout? = null

    /** True when the language setting is Bengali (1). Set before the page title is built. */
    @JvmField
    protected var isBengali: Boolean = false

    /** Same value as isBengali, under the name the Bluetooth receiver uses. */
    @JvmField
    protected var IS_BENGALI_UI: Boolean = false

    /** The screen's own layout, inflated into the drawer's content frame. */
    protected abstract val layoutResId: Int

    /** The toolbar title; null leaves the title empty. */
    protected abstract val pageTitle: SpannableString?

    /** The toolbar used as the action bar; null means the screen has none. */
    protected open val toolBar: Toolbar?
        get() = findViewById<Toolbar>(R.id.toolbar)

    /** A guest (nobody logged in) may use the screen. */
    protected open val isGuestAllowed: Boolean
        get() = false

    /** A screen that is not guest-allowed sends a guest to the log-in screen. */
    protected open val isLogInMust: Boolean
        get() = true

    /** Adds the notification bell to the toolbar. */
    protected open val isToShowNotif: Boolean
        get() = true

    /** The navigation drawer can be opened; otherwise it stays locked closed. */
    protected open val isToShowDrawer: Boolean
        get() = true

    /** Colours the status bar with the app's dark primary colour. */
    protected open val isToColorBars: Boolean
        get() = true

    /** Keeps the window out of screenshots and screen recordings (FLAG_SECURE). */
    protected open val isSecurityRequired: Boolean
        get() = false

    /** Hides the status bar. */
    protected open val isFullScreenRequired: Boolean
        get() = false

    protected open fun isLoggedIn(): Boolean = UserPrefs.isLoggedIn(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowFlags()

        // Read before anything builds the page title, which may depend on it.
        isBengali = UserPrefs.getLangSettings(this) == 1
        IS_BENGALI_UI = isBengali

        setContentView(R.layout.activity_base)
        drawerLayout = findViewById<DrawerLayout>(R.id.dlBase)
        val contentFrame = findViewById<FrameLayout>(R.id.flContentBase)
        layoutInflater.inflate(layoutResId, contentFrame, true)

        setUpActionBar(toolBar)
        setUpDrawer()

        if (!isGuestAllowed && isLogInMust && !isLoggedIn()) {
            UiUtils.showToastShort(this, "Please log in first")
            startActivity(Intent(this, AccessActivity::class.java))
            finish()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The screen's onCreate has run now, so a title that depends on its fields is complete.
        refreshTitle()
    }

    override fun onResume() {
        super.onResume()
        refreshDrawer()
        refreshNotifCount()
    }

    /**
     * Activity.setTitle also updates the toolbar's title view, which replaces the action bar's
     * own title.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // Before onCreate has set the layout up there is no toolbar to update.
        if (drawerLayout == null) return
        val titleView = toolBar?.findViewById<TextView>(R.id.tvTitleToolbar)
        titleView?.text = title ?: ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val drawer = drawerLayout
            if (isToShowDrawer && drawer != null) {
                drawer.openDrawer(GravityCompat.START)
            } else {
                onBackPressed()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val drawer = drawerLayout
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return
        }
        super.onBackPressed()
    }

    /**
     * Puts the page title and, when the screen wants it, the notification bell on the toolbar.
     * Calling it again reuses the views already added and refreshes the title and the unread
     * count.
     */
    protected open fun configToolbar(toolbar: Toolbar?) {
        if (toolbar == null) return

        var titleView = toolbar.findViewById<TextView>(R.id.tvTitleToolbar)
        if (titleView == null) {
            titleView = TextView(this)
            titleView.id = R.id.tvTitleToolbar
            titleView.setTextColor(Color.WHITE)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            titleView.maxLines = 1
            titleView.ellipsize = TextUtils.TruncateAt.END
            toolbar.addView(titleView, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        }
        titleView.text = pageTitle ?: ""

        if (isToShowNotif) {
            var bell = toolbar.findViewById<View>(R.id.rlNotifCountHolderToolbar)
            if (bell == null) {
                bell = layoutInflater.inflate(R.layout.toolbar_notif_bell, toolbar, false)
                // Its own 48dp size and end gravity: wrapped, the layout would stretch over the toolbar.
                toolbar.addView(bell)
                bell.setOnClickListener { startActivity(Intent(this, NotificationActivity::class.java)) }
                bell.visibility = if (isLoggedIn()) View.VISIBLE else View.GONE
            }
            showNotifCount(bell)
        }
    }

    fun toast(msg: String?) {
        UiUtils.showToastShort(this, msg ?: "")
    }

    /** Opens the bKash how-to video. */
    fun seeBKashUnlockVideo() {
        val intent = Intent(this, VideoAd::class.java)
        intent.putExtra("url", BKASH_HOW_TO_VIDEO_ID)
        startActivity(intent)
    }

    private fun applyWindowFlags() {
        if (isSecurityRequired) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        if (isFullScreenRequired) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (isToColorBars && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }
    }

    private fun setUpActionBar(toolbar: Toolbar?) {
        if (toolbar == null) return
        try {
            setSupportActionBar(toolbar)
        } catch (e: IllegalStateException) {
            // The window already has an action bar (a theme with one); the toolbar stays a plain view.
            e.printStackTrace()
        }
        supportActionBar?.let { actionBar ->
            // The title is shown by the toolbar's title view (configToolbar).
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            if (isToShowDrawer) {
                val drawerIcon = DrawerArrowDrawable(this)
                drawerIcon.color = Color.WHITE
                actionBar.setHomeAsUpIndicator(drawerIcon)
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            }
        }
        configToolbar(toolbar)
    }

    private fun refreshTitle() {
        try {
            val title = pageTitle ?: return
            toolBar?.findViewById<TextView>(R.id.tvTitleToolbar)?.text = title
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun refreshNotifCount() {
        if (!isToShowNotif) return
        val bell = toolBar?.findViewById<View>(R.id.rlNotifCountHolderToolbar) ?: return
        bell.visibility = if (isLoggedIn()) View.VISIBLE else View.GONE
        showNotifCount(bell)
    }

    private fun showNotifCount(bell: View) {
        val countView = bell.findViewById<TextView>(R.id.tvNotifCountToolbar) ?: return
        var count = 0
        if (isLoggedIn()) {
            try {
                count = NotifStorage(this).getUnreadNotifCount()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        countView.text = if (count > 99) "99+" else count.toString()
        countView.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    private fun setUpDrawer() {
        val drawer = drawerLayout ?: return
        if (!isToShowDrawer) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return
        }
        bindDrawerEntry(R.id.drawerProfile) { openScreen(ProfileActivity::class.java) }
        bindDrawerEntry(R.id.drawerPoints) { openScreen(PointActivity::class.java) }
        bindDrawerEntry(R.id.drawerNotifications) { openScreen(NotificationActivity::class.java) }
        bindDrawerEntry(R.id.drawerBookmarks) { openScreen(MyBookmarksActivity::class.java) }
        bindDrawerEntry(R.id.drawerSettings) { openScreen(SettingsActivity::class.java) }
        bindDrawerEntry(R.id.drawerFaq) { openScreen(FAQActivity::class.java) }
        bindDrawerEntry(R.id.drawerFeedback) { openScreen(FeedbackActivity::class.java) }
        bindDrawerEntry(R.id.drawerAbout) { openScreen(AboutUsActivity::class.java) }
        bindDrawerEntry(R.id.drawerLogIn) { openScreen(AccessActivity::class.java) }
        bindDrawerEntry(R.id.drawerLogOut) { confirmLogOut() }
        // The header and the entries for the login state are filled in onResume (refreshDrawer).
    }

    private fun bindDrawerEntry(id: Int, action: () -> Unit) {
        findViewById<View>(id)?.setOnClickListener {
            drawerLayout?.closeDrawer(GravityCompat.START)
            action()
        }
    }

    /** Fills the drawer header from the stored profile and shows the entries for the login state. */
    private fun refreshDrawer() {
        if (!isToShowDrawer) return
        val panel = findViewById<View>(R.id.llDrawerBase) ?: return
        val loggedIn = isLoggedIn()
        UserPrefs.setDrawerProfileValues(this, panel)
        if (!loggedIn) {
            panel.findViewById<TextView>(R.id.tvUserNameDrawer)?.text = "Guest"
            panel.findViewById<TextView>(R.id.tvUserClassDrawer)?.text = "Log in to use every feature"
        }
        val memberVisibility = if (loggedIn) View.VISIBLE else View.GONE
        for (id in intArrayOf(R.id.drawerProfile, R.id.drawerPoints, R.id.drawerNotifications,
                R.id.drawerBookmarks, R.id.drawerLogOut, R.id.llPointsDrawer)) {
            panel.findViewById<View>(id)?.visibility = memberVisibility
        }
        panel.findViewById<View>(R.id.drawerLogIn)?.visibility = if (loggedIn) View.GONE else View.VISIBLE
    }

    private fun openScreen(target: Class<out BaseActivity>) {
        // The drawer of a screen does not open the same screen again.
        if (target == javaClass) return
        startActivity(Intent(this, target))
    }

    private fun confirmLogOut() {
        UiUtils.showDialog(this, R.drawable.emo_sad, "Do you really want to log out?", Notifier { logOut() })
    }

    private fun logOut() {
        UserPrefs.signOut(this)
        val intent = Intent(this, AccessActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    companion object {
        /** YouTube id of the bKash how-to video (the same id BkashPayment opens). */
        private const val BKASH_HOW_TO_VIDEO_ID = "6bcOA-i_3HE"
    }
}
