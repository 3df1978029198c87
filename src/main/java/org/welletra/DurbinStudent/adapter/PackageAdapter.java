/*
 * Lists subscription packages as expandable cards with monthly and yearly buttons, and assigns a
 * chosen package to a guardian after payment. Each button first requires a saved guardian, meaning
 * a non-negative id. promptPayment then collects the amount paid and a transaction id, and only an
 * amount at least equal to the plan's price leads to assignPackage. The assignment reply itself is
 * not read; the caller's callback learns only whether a connection was available.
 */
package org.welletra.DurbinStudent.adapter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.BkashPayment;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.listener.Callback;
import org.welletra.DurbinStudent.listener.InternetListener;
import org.welletra.DurbinStudent.listener.ResponseListener;
import org.welletra.DurbinStudent.network.ApiClient;
import org.welletra.DurbinStudent.holders.PackageHolder;
import org.welletra.DurbinStudent.model.PkgItem;

public class PackageAdapter extends ModelListAdapter<PkgItem>
{

    private Activity activity;
    /**
     * Negative means the guardian has not been saved yet; both purchase buttons check this before
     * prompting.
     */
    private int guardianId;
    /**
     * Receives the connectivity flag from assignPackage; a null value is skipped.
     */
    private Callback<Boolean> assignCallback;

    public PackageAdapter(Activity activity, ArrayList<PkgItem> items,
                          int gId, Callback<Boolean> callback)
    {
        super(items);
        this.activity = activity;
        this.guardianId = gId;
        this.assignCallback = callback;
    }



    @Override
    public PackageHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.pkg_item, parent, false);
        return new PackageHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final PackageHolder myHolder = (PackageHolder) holder;
        final PkgItem item = getItem(position);
        myHolder.titleText.setText(item.getTitle());
        myHolder.detailsText.setText(item.getBody());
        myHolder.monthlyButton.setText("Subscribe for a month\n" + item.getPriceMonthly() + " BDT");
        myHolder.yearlyButton.setText("Subscribe for a year\n" + item.getPriceYearly() + " BDT");
        // Selection state comes from the item, so a recycled card shows its own state.
        myHolder.detailsLayout.setSelected(item.isSelected());

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Current visibility decides the direction, so each tap toggles the details open
                // or shut.
                boolean expanded = myHolder.detailsLayout.getVisibility() == View.VISIBLE;
                if (!expanded)
                {
                    AppUtils.expand(myHolder.detailsLayout);
                }
                else
                {
                    AppUtils.collapse(myHolder.detailsLayout);
                }
            }
        });

        myHolder.monthlyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Blocks payment for an unsaved guardian and explains why in a toast.
                if (guardianId < 0)
                {
                    UiUtils.showToastLong(activity, "Save this guardian first!");
                }
                else
                {
                    promptPayment(item, Plan.MONTHLY);
                }
            }
        });

        myHolder.yearlyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (guardianId < 0)
                {
                    UiUtils.showToastLong(activity, "Save this guardian first!");
                }
                else
                {
                    promptPayment(item, Plan.YEARLY);
                }
            }
        });
    }


    private void promptPayment(final PkgItem item, final Plan plan)
    {
        // The callback pair holds the amount paid first and the transaction id second.
        BkashPayment.INSTANCE.inputTransactionId(activity, new Callback<Pair<Integer, String>>() {
            @Override
            public void callback(Pair<Integer, String> bdtPaid_TranxId)
            {
                int paid = bdtPaid_TranxId.first;
                int required = (plan == Plan.MONTHLY)?
                  item.getPriceMonthly(): item.getPriceYearly();
                // Example: with a yearly price of 1200, a payment of 1200 passes; 1000 falls
                // short, and the callback ends with no message and no assignment.
                if (paid >= required)
                {
                    UiUtils.showToastShort(activity,
                      "Paid " + paid + "BDT matches required " + required + "BDT"
                    );
                    UiUtils.showToastLong(activity,
                      "Assigning the package to this guardian ...");
                    assignPackage(item);
                }
            }
        });
    }


    /**
     * Sends the guardian and package ids. The ResponseListener leaves the result code and body
     * unused; only the InternetListener reports back, passing its flag to assignCallback when one
     * was given.
     */
    private void assignPackage(final PkgItem item)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_id", guardianId + "");
        params.put("package_id", item.getId() + "");

        ApiClient.postRequest(
          activity,
          "/package/assign?",
          params,
          new ResponseListener() {
              @Override
              public void onResponse(int resultCode, String response)
              {
              }
          },
          new InternetListener() {
              @Override
              public void notifyHasInternet(boolean hasInternet)
              {
                  if (assignCallback != null)
                  {
                      assignCallback.callback(hasInternet);
                  }
              }
          }
        );
    }


    /**
     * Selects which price promptPayment compares the payment against.
     */
    private enum Plan
    {
        MONTHLY, YEARLY
    }

}
