/*
 * Binds each main menu entry to a card showing its icon, name, an animated completion arc and two
 * optional count badges, and turns taps into navigation to another screen. onBindViewHolder
 * computes the completion percentage, starts a chain of delayed steps that raise the arc one point
 * at a time, and wires a Rebound spring that shrinks the icon while the card is held. A release
 * after a press, or the AppUtils spring helper on the icon, leads to launchAction, which maps the
 * item's action id to an activity. The pendingProgress map is shared across binds so each arc
 * keeps at most one pending animation step.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.CareerListActivity;
import org.welletra.DurbinStudent.activity.ContestFightActivity;
import org.welletra.DurbinStudent.activity.ForumActivity;
import org.welletra.DurbinStudent.activity.ForumGuestActivity;
import org.welletra.DurbinStudent.activity.NewsListActivityMatVpLib;
import org.welletra.DurbinStudent.activity.SSSubjectListSliding;
import org.welletra.DurbinStudent.activity.SplashScreen;
import org.welletra.DurbinStudent.activity.TutorialList;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.holders.MainMenuHolder;
import org.welletra.DurbinStudent.model.MainMenuItem;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuHolder>
{

    private static final String TAG = "v";

    private Activity activity;
    private ArrayList<MainMenuItem> items;
    /**
     * Read once in the constructor, so a login or logout afterwards does not change which forum
     * screen action 104 opens until a new adapter is built.
     */
    private boolean loggedIn;
    /**
     * Optional shared-element view for the screen transition; when null, activities start without
     * scene transition options.
     */
    private View transitionView;
    /**
     * Maps each arc to its next scheduled animation step so a later bind can cancel it; weak keys
     * let arcs dropped by the list be collected without removing entries by hand.
     */
    private final Map<ArcProgress, Runnable> pendingProgress = new WeakHashMap<>();


    public MainMenuAdapter(Activity activity, ArrayList<MainMenuItem> items, View bgView)
    {
        this.activity = activity;
        this.items = items;
        this.loggedIn = UserPrefs.isLoggedIn(activity);
        this.transitionView = bgView;
    }


    @Override
    public void onBindViewHolder(MainMenuHolder holder, final int pos)
    {
        final MainMenuItem item = items.get(pos);

        Glide.with(activity).load(item.getImgResId()).into(holder.iconImage);

        int p = item.getnCompleted();
        int t = item.getnTotal();
        // Integer percentage of completed over total: 3 of 8 gives 300 / 8 = 37, and an item with
        // a total of 0 gets 1.
        int per = t > 0 ? p*100/t : 1;
        // A zero result, such as 0 of 8, is raised to 1, so the animation always ends at 1 or
        // more.
        if (per < 1) per = 1;

        holder.progressArc.setUnfinishedStrokeColor(
          ContextCompat.getColor(activity, item.getPrimaryColorResId())
        );
        holder.progressArc.setFinishedStrokeColor(
          ContextCompat.getColor(activity, item.getSecondaryColorResId())
        );
        // Restarts from 0 on every bind and climbs one point per 25 ms step, so a target of 37
        // takes 38 steps, roughly a second.
        postAnimateProgress(0, per, holder.progressArc);

        holder.nameText.setTextColor(ContextCompat.getColor(
          activity, item.getPrimaryColorResId()
        ));
        holder.nameText.setText(item.getMenuName());

        int topNotifCount = item.getnNotifTop();
        // Negative counts hide the badge; a count of zero is still shown as "0".
        if (topNotifCount < 0)
        {// hide when negative
            holder.topCounterBadge.setVisibility(View.GONE);
        }
        else
        {
            holder.topCounterBadge.setVisibility(View.VISIBLE);
            holder.topCounterBadge.setTitleText(topNotifCount + "");
            holder.topCounterBadge.setBackgroundColor(ContextCompat.getColor(
              activity, item.getPrimaryColorResId()
            ));
        }

        int bottomNotifCount = item.getnNotifBottom();
        if (bottomNotifCount < 0)
        {// hide when negative
            holder.bottomCounterBadge.setVisibility(View.GONE);
        }
        else
        {
            holder.bottomCounterBadge.setVisibility(View.VISIBLE);
            holder.bottomCounterBadge.setTitleText(bottomNotifCount + "");
            holder.bottomCounterBadge.setBackgroundColor(ContextCompat.getColor(
              activity, item.getSecondaryColorResId()
            ));
        }

        // Both the card touch listener and the icon spring helper end in launchAction.
        setupPressAnimation(holder.menuItemLayout, holder.iconImage, item);
        AppUtils.setupSpringSystem(holder.iconImage, () -> openMenuItem(item));

    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    @Override
    public MainMenuHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.main_menu_item_view, parent, false);
        return new MainMenuHolder(v);
    }



    /**
     * Creates a fresh spring system on every bind; the spring value runs from 0 at rest to 1 when
     * pressed and drives the icon scale. The touch listener replaces any listener an earlier bind
     * set on the same layout, and its PressState is shared only by that listener's calls.
     */
    private void setupPressAnimation(RelativeLayout layout, final ImageView icon, final MainMenuItem item)
    {
        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        if (spring == null) return;

        spring.addListener(new SpringListener()
        {
            @Override
            public void onSpringUpdate(Spring updateSpring)
            {
                float value = (float) updateSpring.getCurrentValue();
                // Value 0 keeps full size and value 1 halves it, so a held press shrinks the icon
                // to 50%.
                float size = 1 - (value * 0.5f);
                icon.setScaleX(size);
                icon.setScaleY(size);
            }
            @Override
            public void onSpringAtRest(Spring spring) {}
            @Override
            public void onSpringActivate(Spring spring) {}
            @Override
            public void onSpringEndStateChange(Spring spring) {}
        });

        // Tension 500 and friction 15, in the order Rebound's SpringConfig constructor takes them.
        spring.setSpringConfig(new SpringConfig(500, 15));

        final PressState pressState = new PressState();
        pressState.pressed = false;
        layout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return handleTouch(spring, pressState, icon, item, view, event);
            }
        });
    }



    /**
     * Sends the spring back toward rest if its target is still the pressed value; run 750 ms after
     * a press so an icon held without a release grows back. The pressed flag is not changed here.
     */
    private static void resetScale(ImageView img, Spring spring)
    {
        if (img == null) return;
        // big value, pressed and not clicked, reset
        if (spring.getEndValue() > 0.5)
        {// pressed down
            spring.setEndValue(0.0);
        }
    }


    private boolean handleTouch(
      Spring spring,
      PressState pressState,
      final ImageView icon,
      final MainMenuItem item,
      View view,
      MotionEvent e)
    {
        // Down and up return true so the view keeps receiving the gesture; any other action,
        // including moves and cancels, returns false and leaves the spring and flag as they are.
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Target 1 shrinks the icon through the spring listener set up in
                // setupPressAnimation.
                spring.setEndValue(1);
                pressState.pressed = true;
                icon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetScale(icon, spring);
                    }
                }, 750);
                return true;
            }
            case MotionEvent.ACTION_UP:
            {
                spring.setEndValue(0);
                // Only a release that follows a recorded down opens the item; the flag is cleared
                // afterwards so a second up on its own does nothing.
                if (pressState.pressed)
                {
                    launchAction(item);
                }
                pressState.pressed = false;
                return true;
            }

            default:
                return false;
        }
    }



    private void openMenuItem(MainMenuItem item)
    {
        launchAction(item);
    }



    /**
     * Starts the activity that belongs to the given menu item
     * @param item menu item holding the action id
     */
    private void launchAction(MainMenuItem item)
    {
        // Scene transition options are built only on API 21 or later and only when a background
        // view was supplied; otherwise they stay null.
        ActivityOptions options =
          (transitionView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
          ActivityOptions.makeSceneTransitionAnimation(
            activity, Pair.create(transitionView, "bgTransition")): null;

        // Fallback target, kept for any action id not matched below.
        Intent nextActivity = new Intent(activity, SplashScreen.class);
        switch (item.getActionId())
        {
            case 105:
                nextActivity = new Intent(activity, NewsListActivityMatVpLib.class);
                break;
            case 103:
                nextActivity = new Intent(activity, ContestFightActivity.class);
                break;
            case 101:
                nextActivity = new Intent(activity, CareerListActivity.class);
                break;
            case 104:
                // The forum opens the member or guest screen depending on the login state captured
                // at construction.
                nextActivity = new Intent(activity, loggedIn ?
                        ForumActivity.class: ForumGuestActivity.class);
                break;
            case 106:
                nextActivity = new Intent(activity, TutorialList.class);
                break;
            case 102:
                nextActivity = new Intent(activity, SSSubjectListSliding.class);
                break;
        }
        // NEW_TASK with CLEAR_TOP: if the target already runs in the task, the activities above it
        // are closed rather than stacked over.
        nextActivity.setFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        // Repeats the API check together with the null check, so the bundle form is used only when
        // a transition was built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && options != null)
        {
            activity.startActivity(nextActivity, options.toBundle());
        }
        else
        {
            activity.startActivity(nextActivity);
        }
    }



    /**
     * Replaces the item at pos and redraws only that row, which rebinds it and restarts its
     * progress animation from 0.
     */
    public void update(int pos, MainMenuItem item)
    {
        items.set(pos, item);
        notifyItemChanged(pos);
    }



    /**
     * Queues one step 25 ms ahead that will show value p on the arc on the way to t. Any step
     * already queued for the same arc is cancelled first, so a rebind or update replaces the
     * running chain instead of adding a second one.
     */
    private void postAnimateProgress(final int p, final int t, final ArcProgress progressArc)
    {
        Runnable step = new Runnable() {
            @Override
            public void run() {
                animateProgress(progressArc, p, t);
            }
        };
        Runnable previous = pendingProgress.put(progressArc, step);
        if (previous != null) progressArc.removeCallbacks(previous);
        progressArc.postDelayed(step, 25);
    }


    /**
     * Shows p, then queues p + 1 until t is reached; with t = 1 this shows 0, then 1, and stops.
     */
    private void animateProgress(ArcProgress progressArc, int p, int t)
    {
        progressArc.setProgress(p);
        if (p < t)
        {
            postAnimateProgress(p + 1, t, progressArc);
        }
    }


    /**
     * Mutable holder so the anonymous touch listener can carry the pressed flag from the down
     * event to the up event.
     */
    private static class PressState
    {
        boolean pressed;
    }

}
