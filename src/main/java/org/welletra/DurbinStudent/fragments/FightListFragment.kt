/*
 * Shows the fights from the shared ContestViewModel in a RecyclerView with an empty-list message,
 * above a card that cycles through winners. Two observers fill the adapter and the winner list.
 * rotateWinners and updateRunnable then run on two main-thread handlers: one animates the old
 * winner out and fills in the next 500 ms later, and the other starts a new rotation every 5
 * seconds. A floating action menu opens the fight-related activities. The view model comes from
 * the hosting ContestFightActivity, and every view accessor needs the fragment's view to exist.
 */
package org.welletra.DurbinStudent.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionMenu
import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.activity.ContestFightActivity
import org.welletra.DurbinStudent.activity.HeroListActivity
import org.welletra.DurbinStudent.activity.LeaderListActivity
import org.welletra.DurbinStudent.activity.MyFightsActivity
import org.welletra.DurbinStudent.activity.NewFightsActivity
import org.welletra.DurbinStudent.adapter.FightListAdapter
import org.welletra.DurbinStudent.config.ImageLoader
import org.welletra.DurbinStudent.config.Logger
import org.welletra.DurbinStudent.config.UserPrefs
import org.welletra.DurbinStudent.model.FightItem
import org.welletra.DurbinStudent.model.Winner
import org.welletra.DurbinStudent.viewmodel.ContestViewModel

class FightListFragment : Fragment() {
    /**
     * Each of these getters runs findViewById on requireView() at every access, so nothing is
     * cached, and any use before onCreateView or after onDestroyView throws IllegalStateException.
     */
    private val tvWinnerContest get() = requireView().findViewById<TextView>(R.id.tvWinnerContest)
    private val tvWinnerTopic get() = requireView().findViewById<TextView>(R.id.tvWinnerTopic)
    private val tvWinnerName get() = requireView().findViewById<TextView>(R.id.tvWinnerName)
    private val tvWinnerInst get() = requireView().findViewById<TextView>(R.id.tvWinnerInst)
    private val tvNoContest get() = requireView().findViewById<TextView>(R.id.tvNoContest)
    private val ivWinner get() = requireView().findViewById<ImageView>(R.id.ivWinner)
    private val flWinnerHolder get() = requireView().findViewById<View>(R.id.flWinnerHolder)
    private val vTopShadow get() = requireView().findViewById<View>(R.id.vTopShadow)
    private val famFight get() = requireView().findViewById<FloatingActionMenu>(R.id.famFight)
    private val btnThrowFight get() = requireView().findViewById<View>(R.id.btnThrowFight)
    private val btnMyFights get() = requireView().findViewById<View>(R.id.btnMyFights)
    private val btnHeroes get() = requireView().findViewById<View>(R.id.btnHeroes)
    private val btnLeaders get() = requireView().findViewById<View>(R.id.btnLeaders)
    private val rvContests get() = requireView().findViewById<RecyclerView>(R.id.rvContests)
    companion object Factory{
        fun newInstance(): FightListFragment = FightListFragment()
    }
    /**
     * View model shared with the host activity; it stays null until onAttach or onViewCreated sets
     * it.
     */
    private var contestFightVm: ContestViewModel? =null
    /**
     * Winners being rotated, a private copy of the last non-null list delivered by
     * fightWinnersLive.
     */
    private var winners: ArrayList<Winner>? =null
    /**
     * Index into winners of the winner shown on the card; it is advanced modulo the list size
     * before each display.
     */
    private var winnerIndex: Int= 0
    private val tag= ContestListFragment::class.java.simpleName
    private val rotateIntervalMs= 5000L
    /**
     * Separate handlers let the rotation timer and the delayed card update be cancelled
     * independently; each posts to the looper of the thread that creates the fragment.
     */
    private val rotateHandler= Handler()
    private val updateHandler= Handler()

    /**
     * Wraps rotateWinners so it can be posted to and removed from rotateHandler by identity.
     */
    private val rotateRunnable = object: Runnable{
        override fun run() { rotateWinners() }
    }
    // Fills the winner card with the current winner and slides it back in
    private val updateRunnable= object: Runnable{
        override fun run() {
            try {
                // Any exception here, such as an index that no longer fits a replaced list or a
                // missing view, is printed and swallowed, and the card keeps its previous content.
                val winner= winners?.get(winnerIndex)
                if (winner!=null){
                    tvWinnerContest.text= winner.winnable
                    tvWinnerTopic.text= winner.topic
                    tvWinnerName.text= UserPrefs.getShowableName(winner)
                    tvWinnerInst.text= winner.subtitle
                    ImageLoader.loadProfilePicRounded(activity, ivWinner, winner.profilePicUrl)

                    // Contest and topic lines enter from the right while name and subtitle enter
                    // from the left, and the picture fades in.
                    val animSlideRight= AnimationUtils.loadAnimation(activity, R.anim.fab_slide_in_from_right)
                    tvWinnerContest.startAnimation(animSlideRight)
                    tvWinnerTopic.startAnimation(animSlideRight)
                    val animSlideLeft= AnimationUtils.loadAnimation(activity, R.anim.fab_slide_in_from_left)
                    tvWinnerName.startAnimation(animSlideLeft)
                    tvWinnerInst.startAnimation(animSlideLeft)
                    ivWinner.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in))
                }
            } catch (e:Exception){ e.printStackTrace() }
        }
    }

    private fun openNewFight(){
        // Collapses the floating menu with animation before launching the activity.
        famFight.close(true)
        val createFightIntent=Intent(activity, NewFightsActivity::class.java)
        createFightIntent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
        // The "create" extra is the only difference from the intents built by openActivity.
        createFightIntent.putExtra("create", true)
        startActivity(createFightIntent)
    }

    private fun openActivity(c: Class<out AppCompatActivity>) {
        famFight.close(true)
        val activityIntent= Intent(activity, c)
        activityIntent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(activityIntent)
    }

    // Slides the current winner out, shows the next one and schedules the following rotation
    private fun rotateWinners(){
        // A non-null but empty list hides the card; otherwise the card is made visible and
        // rotation proceeds.
        if (winners==null || winners!!.isNotEmpty()) {
            if (flWinnerHolder.visibility!= View.VISIBLE) flWinnerHolder.visibility= View.VISIBLE

            // With a null list s falls back to 1, so the modulo never divides by zero. With 3
            // winners and an index of 0, successive calls give 1, 2, 0, 1, so the first winner
            // shown after a fresh start is index 1.
            val s= winners?.size ?:1
            winnerIndex= (winnerIndex+1)%s
            val animSlideOutLeft= AnimationUtils.loadAnimation(activity, R.anim.slide_out_top_bottom)
            tvWinnerContest.startAnimation(animSlideOutLeft)
            tvWinnerTopic.startAnimation(animSlideOutLeft)
            tvWinnerName.startAnimation(animSlideOutLeft)
            tvWinnerInst.startAnimation(animSlideOutLeft)

            ivWinner.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out))
            // Removing before posting keeps at most one pending update and one pending rotation,
            // so calls from observers and from the timer do not pile up. The 500 ms delay lets the
            // slide-out play before the text changes.
            updateHandler.removeCallbacks(updateRunnable)
            updateHandler.postDelayed(updateRunnable, 500L)

            rotateHandler.removeCallbacks(rotateRunnable)
            // Because this reschedules itself, rotation repeats every rotateIntervalMs (5000 ms)
            // until the callbacks are removed.
            rotateHandler.postDelayed(rotateRunnable, rotateIntervalMs)
        } else flWinnerHolder.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host is a ContestFightActivity.
        contestFightVm= (context as ContestFightActivity).contestFightVm
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_fight_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both teardown callbacks cancel pending posts, so no runnable calls requireView after the
        // view is gone.
        updateHandler.removeCallbacks(updateRunnable)
        rotateHandler.removeCallbacks(rotateRunnable)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        updateHandler.removeCallbacks(updateRunnable)
        rotateHandler.removeCallbacks(rotateRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vTopShadow.visibility= View.GONE

        btnThrowFight.setOnClickListener{ openNewFight() }
        btnMyFights.setOnClickListener{ openActivity(MyFightsActivity::class.java) }
        btnHeroes.setOnClickListener { openActivity(HeroListActivity::class.java) }
        btnLeaders.setOnClickListener { openActivity(LeaderListActivity::class.java) }
        tvNoContest.text= "No Fight Found!\nPlease synchronize online."
        // Falls back to the activity when the view model was still null after attach.
        if(contestFightVm==null) contestFightVm= (activity as ContestFightActivity).contestFightVm

        if (winners==null) winners= ArrayList()

        rvContests.layoutManager= LinearLayoutManager(activity)
        // The adapter starts empty and is filled by the observer and by the seeding step below.
        val adapter= FightListAdapter(activity, ArrayList())
        rvContests.adapter= adapter

        val fligs= contestFightVm?.fightListLive
        // The observer is tied to this fragment's view lifecycle.
        fligs?.observe(viewLifecycleOwner, object : Observer<ArrayList<FightItem>?> {
            override fun onChanged(t: ArrayList<FightItem>?) {
                // A null value leaves the adapter's current items in place.
                if(t==null) Logger.w(tag,"NULL Response")
                else{
                    Logger.d(tag,"Response size -> ${t.size}")
                    adapter.refreshWith(t)
                }
                // The empty message follows the adapter's count rather than t, so after a null
                // response it stays hidden if items remain.
                tvNoContest.visibility= if (adapter.itemCount<=0) View.VISIBLE else View.GONE
            }
        })
        fligs?.let { live ->
            val value = live.value
            // Seeds the adapter with a value that is already present; this path uses addUniquely
            // while the observer uses refreshWith.
            if (value != null && value.isNotEmpty()) adapter.addUniquely(value)
            tvNoContest.visibility= if (adapter.itemCount<=0) View.VISIBLE else View.GONE
        }

        val floWinners= contestFightVm?.fightWinnersLive
        floWinners?.observe(viewLifecycleOwner, object: Observer<ArrayList<Winner>?> {
            override fun onChanged(t: ArrayList<Winner>?) {
                if (t==null){
                    flWinnerHolder.visibility= View.GONE
                    Logger.w(tag, "NULL Response")
                }
                else{
                    Logger.d(tag, "Response size -> ${t.size}")
                    // Copying keeps later changes to t's list out of the rotation.
                    winners= ArrayList(t)
                    // Each non-empty update calls rotateWinners, which advances the index and
                    // restarts the 5-second timer.
                    if (t.size<1) flWinnerHolder.visibility = View.GONE
                    else rotateWinners()
                }
            }
        })
        // Starts rotation at once if winners are already loaded, without waiting for the observer.
        floWinners?.value?.let {
            if (!it.isEmpty()) rotateWinners()
        }
    }
}
