/*
 * Takes its ContestViewModel from the hosting ContestFightActivity and observes two LiveData
 * streams tied to the view lifecycle. Contest lists go into a ContestAdapter and switch a
 * no-contest message on or off. Winner lists drive a banner through two Handlers: showNextWinner
 * advances winnerIndex and plays exit animations. It then posts showWinnerRunnable 500 ms later to
 * fill and animate in the next winner, and reposts itself every rotationIntervalMs. Pending
 * callbacks are cleared at the start of each rotation and again when the view or the fragment is
 * destroyed.
 */
package org.welletra.DurbinStudent.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.activity.ContestFightActivity
import org.welletra.DurbinStudent.adapter.ContestAdapter
import org.welletra.DurbinStudent.config.ImageLoader
import org.welletra.DurbinStudent.config.Logger
import org.welletra.DurbinStudent.config.UserPrefs
import org.welletra.DurbinStudent.model.Winner
import org.welletra.DurbinStudent.viewmodel.ContestViewModel

/**
 * Lists the contests and rotates through the contest winners.
 */
class ContestListFragment : Fragment() {

    companion object {
        fun newInstance() =
                ContestListFragment().apply {
                    arguments = Bundle().apply {

                    }
                }
    }

    private val tag = ContestListFragment::class.java.simpleName
    private var viewModel: ContestViewModel? = null
    /**
     * Set to an empty list in onViewCreated if still null, then replaced by a copy of each
     * non-null list the winner observer receives.
     */
    private var winners: ArrayList<Winner>? = null
    /**
     * Incremented before display, so with 3 winners a fresh fragment shows index 1, then 2, then
     * 0. It is not reset when a new list arrives; the modulo brings it back into range, e.g. 4
     * with 3 winners becomes 2.
     */
    private var winnerIndex = 0
    private val rotationIntervalMs: Long = 5000
    private val rotationHandler = Handler()
    private val animationHandler = Handler()
    private val rotateRunnable = Runnable { showNextWinner() }
    /**
     * Fills the banner from winners[winnerIndex]: contest and topic slide in from the right, name
     * and subtitle from the left, and the picture fades in. Any exception, such as requireView
     * throwing after the view is gone or an index out of range, is caught and printed rather than
     * thrown from the Handler.
     */
    private val showWinnerRunnable = Runnable {
        try {
            val winner= winners?.get(winnerIndex)
            winner?.let {
                requireView().findViewById<TextView>(R.id.tvWinnerContest).text = winner.winnable
                requireView().findViewById<TextView>(R.id.tvWinnerTopic).text = winner.topic
                requireView().findViewById<TextView>(R.id.tvWinnerName).text = UserPrefs.getShowableName(winner)
                requireView().findViewById<TextView>(R.id.tvWinnerInst).text = winner.subtitle
                ImageLoader.loadProfilePicRounded(activity, requireView().findViewById<ImageView>(R.id.ivWinner),
                        winner.profilePicUrl)

                // The same Animation instance is started on both views that use it, so each pair
                // moves together.
                var animation = AnimationUtils.loadAnimation(activity, R.anim.fab_slide_in_from_right)
                requireView().findViewById<TextView>(R.id.tvWinnerContest).startAnimation(animation)
                requireView().findViewById<TextView>(R.id.tvWinnerTopic).startAnimation(animation)
                animation = AnimationUtils.loadAnimation(activity, R.anim.fab_slide_in_from_left)
                requireView().findViewById<TextView>(R.id.tvWinnerName).startAnimation(animation)
                requireView().findViewById<TextView>(R.id.tvWinnerInst).startAnimation(animation)
                animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in)
                requireView().findViewById<ImageView>(R.id.ivWinner).startAnimation(animation)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNextWinner() {
        // Clearing both callbacks first leaves at most one pending rotation, even when
        // showNextWinner is reached from both the observer and onViewCreated.
        animationHandler.removeCallbacks(showWinnerRunnable)
        rotationHandler.removeCallbacks(rotateRunnable)
        //hide view if no winners to show
        if (winners?.isEmpty() == true) {
            requireView().findViewById<FrameLayout>(R.id.flWinnerHolder).visibility = View.GONE
            return
        } else if ( requireView().findViewById<FrameLayout>(R.id.flWinnerHolder).visibility != View.VISIBLE)
            requireView().findViewById<FrameLayout>(R.id.flWinnerHolder).visibility = View.VISIBLE

        // With winners null the divisor falls back to 1, so the index becomes 0 and
        // showWinnerRunnable finds no winner and leaves the views as they are.
        val numWinner = winners?.size ?: 1
        winnerIndex = (winnerIndex + 1) % numWinner

        val animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_top_bottom)
        requireView().findViewById<TextView>(R.id.tvWinnerContest).startAnimation(animation)
        requireView().findViewById<TextView>(R.id.tvWinnerTopic).startAnimation(animation)
        requireView().findViewById<TextView>(R.id.tvWinnerName).startAnimation(animation)
        requireView().findViewById<TextView>(R.id.tvWinnerInst).startAnimation(animation)
        requireView().findViewById<ImageView>(R.id.ivWinner).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out))
        // The new winner is filled in half a second later, after the exit animations have started.
        animationHandler.postDelayed(showWinnerRunnable, 500L)
        // Schedule the next rotation
        rotationHandler.postDelayed(rotateRunnable, rotationIntervalMs)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws unless the host is ContestFightActivity, so this fragment can only be
        // attached there.
        viewModel = (context as ContestFightActivity).contestFightVm
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_contest_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = activity
        val topShadow = view.findViewById<View>(R.id.vTopShadow)
        topShadow.visibility = View.VISIBLE
        if (viewModel == null) viewModel = (activity as ContestFightActivity).contestFightVm
        // Guarantees a non-null list before any observer or rotation reads it; a list kept from an
        // earlier view is left as it is.
        if (winners == null) winners = ArrayList()
        val rvContests = view.findViewById<RecyclerView>(R.id.rvContests)
        rvContests.layoutManager = LinearLayoutManager(context)
        val mAdapter = ContestAdapter(context)
        view.findViewById<RecyclerView>(R.id.rvContests).adapter = mAdapter
        val contestListLive = viewModel?.getContestListLive()
        // Observed with this fragment's view as lifecycle owner.
        contestListLive?.observe(viewLifecycleOwner, Observer {
            // A null value only logs; the no-contest text below is still set from what the adapter
            // already holds.
            if (it == null) {
                Logger.w(tag, "NULL Response")
            } else {
                Logger.d(tag, "Response size -> ${it.size}")
                mAdapter.refreshWith(it)
            }
            //showing the no-contest text only when there are no contests
          requireView().findViewById<TextView>(R.id.tvNoContest).visibility =
                    when (mAdapter.itemCount) {
                        0 -> View.VISIBLE
                        else -> View.GONE
                    }
        })
        // Uses the value the LiveData already holds right away. The observer also receives the
        // current value once the view lifecycle starts, and then refreshWith runs on it.
        if (contestListLive != null) {
            val value = contestListLive.value
            if (!value.isNullOrEmpty()) mAdapter.addUniquely(value)
            //showing the no-contest text only when there are no contests
            view.findViewById<TextView>(R.id.tvNoContest).visibility =
                    when (mAdapter.itemCount) {
                        0 -> View.VISIBLE
                        else -> View.GONE
                    }
        }
        //the winners must be set to the holder
        val winnerQ = viewModel?.getContestWinnersLive()
        // A null or empty list hides the banner. Otherwise the list is copied into winners and
        // showNextWinner restarts the rotation.
        winnerQ?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if (it == null) {
                requireView().findViewById<FrameLayout>(R.id.flWinnerHolder).visibility = View.GONE
                Logger.w(tag, "NULL Response")
            } else {
                Logger.d(tag, "Response size -> ${it.size}")
                winners = ArrayList(it)
                if(it.size<1)requireView().findViewById<FrameLayout>(R.id.flWinnerHolder).visibility = View.GONE
                else showNextWinner()
            }
        })
        // showNextWinner reads the winners field, not winnerQ.value. That field is filled only by
        // the observer above, which LiveData calls once the view lifecycle is started.
        if(!winnerQ?.value.isNullOrEmpty())
               showNextWinner()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the rotation with the view. showNextWinner calls requireView outside any try, so a
        // callback running after this point would throw.
        animationHandler.removeCallbacks(showWinnerRunnable)
        rotationHandler.removeCallbacks(rotateRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared again here so that no callback is left pending on the Handlers when the fragment
        // itself is destroyed.
        animationHandler.removeCallbacks(showWinnerRunnable)
        rotationHandler.removeCallbacks(rotateRunnable)
    }
}
