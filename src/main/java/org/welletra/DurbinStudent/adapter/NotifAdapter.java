/*
 * Lists notifications with an icon by type, title, body, elapsed time and a read marker, and keeps
 * the read state in step with the server and the local NotifStorage. Tapping a row marks it read
 * on the server through markNotifRead, redraws it, and for some types opens the target screen;
 * tapping the icon toggles the read state. markNotifRead writes the item to local storage only
 * after the server reports success.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.activity.ForumDetailsActivity;
import org.welletra.DurbinStudent.activity.NewsDetailsActivity;
import org.welletra.DurbinStudent.activity.TutorialList;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.config.UserPrefs;
import org.welletra.DurbinStudent.database.NotifStorage;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.holders.NotifHolder;
import org.welletra.DurbinStudent.model.NotifItem;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifAdapter extends ModelListAdapter<NotifItem>
{

    private static final String TAG = "y";
    /**
     * Indexed by the value chosen in onBindViewHolder: 0 for type 0 and unknown types, 1 and 2 for
     * types 1 and 2, 3 for type 10.
     */
    private static int iconResIds[] = {
      R.drawable.ic_durbin_white,
      R.drawable.ic_thumb_up_white_24dp,
      R.drawable.ic_chat_bubble_white_18dp,
      R.drawable.ico_contest_white
    };

    private Activity activity;
    /**
     * Local notification store, opened with the activity as its context.
     */
    private NotifStorage dbHelper;


    public NotifAdapter(Activity activity, ArrayList<NotifItem> items) {
        super(items);
        this.activity = activity;
        this.dbHelper = new NotifStorage(activity);
    }


    @Override
    public void addUniquely(ArrayList<NotifItem> newItems)
    {
        int i, j;
        int sz = newItems.size();
        boolean okFlag = false;
        NotifItem t;
        // Duplicates are found by id against the rows present when each item is checked, so a
        // repeat later in newItems is skipped as well.
        for (i = 0; i < sz; i++)
        {
            t = newItems.get(i);
            okFlag = false;
            int listSize = getItemCount();
            for (j = 0; j < listSize; j++)
            {
                if (t.getId() == getItem(j).getId())
                {
                    okFlag = true;
                    break;
                }
            }
            if (!okFlag)
            {
                Logger.e(TAG, "Doesn't exist! Adding ..." + t.getTitle());
                add(t);
            }
            else
            {
                Logger.e(TAG, "Exists! Skipping ... " + t.getTitle());
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        final NotifHolder myHolder = (NotifHolder) holder;
        final NotifItem notif = getItem(pos);
        myHolder.titleText.setText(notif.getTitle());
        myHolder.bodyText.setText(notif.getBody());
        myHolder.timeText.setText(AppUtils.getTimeElapsedAfterPost(notif.getTime()));

        // Any type other than 0, 1, 2 or 10 keeps index 0; for example, type 8 shows the same icon
        // as type 0.
        int icIndex = 0, type = notif.getType();
        if (type == 0)
        {
            icIndex = 0;
        }
        else if (type == 1)
        {
            icIndex = 1;
        }
        else if (type == 2)
        {
            icIndex = 2;
        }
        else if (type == 10)
        {
            icIndex = 3;
        }
        myHolder.iconImage.setImageResource(iconResIds[icIndex]);

        // The marker is shown for read items and hidden for unread ones.
        if (notif.isRead())
        {
            myHolder.markerView.setVisibility(View.VISIBLE);
        }
        else
        {
            myHolder.markerView.setVisibility(View.GONE);
        }

        myHolder.iconImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The live adapter position is read at click time because the bound pos can be out
                // of date once rows move.
                int curPos = myHolder.getAdapterPosition();
                // Flips the read state; when it becomes read the server is told, otherwise the
                // item is written to the local store directly.
                notif.setRead(!notif.isRead());
                ((NotifItem) getItem(curPos)).setRead(notif.isRead());
                notifyItemChanged(curPos);
                if (notif.isRead()) markNotifRead(notif);
                else dbHelper.insertNotif(notif);
            }
        });


        // Type 0 shows its full text; other types are clipped to two title lines and three body
        // lines. Both branches set the limits, so a recycled row does not keep the previous item's
        // limits.
        if (type == 0)
        {
            myHolder.titleText.setMaxLines(Integer.MAX_VALUE);
            myHolder.bodyText.setMaxLines(Integer.MAX_VALUE);
        }
        else
        {
            myHolder.titleText.setMaxLines(2);
            myHolder.bodyText.setMaxLines(3);
        }

        final int finalType = type;
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i(TAG, "Clicked Notif: " + notif.toString());

                // The server call is made on every row tap, even for items already marked read.
                markNotifRead(notif);
                int curPos = myHolder.getAdapterPosition();
                ((NotifItem) getItem(curPos)).setRead(true);
                notifyItemChanged(curPos);

                Intent intent;

                // Types 1 and 2 open the forum post and 8 the news story, each by target id; 9
                // opens the tutorial list. Any other type returns here after marking read, with no
                // navigation.
                switch (finalType)
                {
                    case 1:
                    case 2:
                        intent = new Intent(activity, ForumDetailsActivity.class);
                        intent.putExtra("post_id", notif.getTargetId());
                        break;
                    case 8:
                        intent = new Intent(activity, NewsDetailsActivity.class);
                        intent.putExtra("news_id", notif.getTargetId());
                        break;
                    case 9:
                        intent = new Intent(activity, TutorialList.class);
                        break;
                    default:
                        return;
                }

                activity.startActivity(intent);
            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.notif_item, parent, false);
        return new NotifHolder(v);
    }



    /**
     * Sends the notification id as a form field, with the user id in the query string. On result
     * code 1 the item is stored locally. Then the "msg" field of the JSON reply is shown, or a
     * fixed retry message when the reply cannot be parsed, has no message, or the message is
     * shorter than two characters.
     */
    public void markNotifRead(final NotifItem notif)
    {
        int userId = UserPrefs.getUserID(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("noti_id", notif.getId() + "");
        String url = "/noti/seen?" +
                "user_id" + "=" + userId + "&";

        ApiClient.postRequest(activity, url, params, new ResponseListener() {
            @Override
            public void onResponse(int resultCode, String response) {
                try
                {
                    if (resultCode == 1 && dbHelper != null)
                    {
                        dbHelper.insertNotif(notif);
                    }
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        response = AppUtils.getStringJ(obj, "msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        response = null;
                    }
                    // A one-character message such as "1" is replaced by the fallback text.
                    if (response == null|| response.length() < 2)
                    {
                        response = "Can't update online! Please try again later";
                    }
                    UiUtils.showToastLong(activity, response);
                }
                catch (Exception e)
                {   e.printStackTrace();    }
            }
        });
    }

}
