/*
 * Shows the rows of files being transferred, each with a name, sizes, a percentage, a progress
 * arc, a done mark and a speed or status line. Each bind works out progress from the bytes
 * transferred and the total size. From the same values it estimates the time left.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.model.TransferItem;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.holders.WifiShareHolder;

public class TransferringFileAdapter extends ModelListAdapter<TransferItem> {
    private Context context;

    public TransferringFileAdapter(Context context, ArrayList<TransferItem> items) {
        super(items);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        WifiShareHolder wifiHolder = (WifiShareHolder) holder;

        TransferItem item = getItem(position);

        wifiHolder.titleText.setText(item.getTitle());
        long tSize = item.getTransferredSizeInBytes();
        long fSize = item.getFileSizeInBytes();
        // Integer percentage, truncated: 512000 of 1024000 bytes gives 50. A zero or unknown total
        // yields 0 and avoids dividing by zero.
        int progress = fSize > 0 ? (int) (tSize * 100 / fSize) : 0;

        // files smaller than 1 KB are shown with a total size of 0
        wifiHolder.fileSizeText.setText(
                AppUtils.getFormattedSize(tSize)
                        + " / "
                        + AppUtils.getFormattedSize(fSize < 1024 ? 0 : fSize)
                        + "    (" + progress + "%)"
        );

        // The arc never drops below 1, so a transfer that has just started still draws a sliver.
        wifiHolder.progressArc.setProgress(progress < 1 ? 1 : progress);
        // The done mark appears only once progress reaches 100.
        wifiHolder.doneImage.setVisibility(progress > 99 ? View.VISIBLE : View.GONE);

        // Below 98 the row shows speed and time left; 98 and 99 read "Almost done ...", and 100 or
        // more reads "DONE".
        if (progress < 98) {
            float speed = item.getSpeed();
            if (speed > 0) {
                // Bytes left divided by speed in KB/s, then by 1000, gives seconds: 512000 bytes
                // at 100 KB/s gives 5.12, cast to 5.
                float totalLeft = (fSize - tSize) / speed / 1000;

                String speedText = speed + "KB/s"
                        + "\t\t\t("
                        + AppUtils.parseSecondsToTimeStr((int) (totalLeft))
                        + " remaining)";
                wifiHolder.speedText.setText(speedText);
            } else {
                wifiHolder.speedText.setText("---");
            }
        } else {
            wifiHolder.speedText.setText(progress < 100 ? "Almost done ..." : "DONE");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tranferring_file_item, parent, false);
        return new WifiShareHolder(itemView);
    }
}
