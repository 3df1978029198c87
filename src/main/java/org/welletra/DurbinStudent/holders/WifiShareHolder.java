/*
 * Caches a Wi-Fi share row's title, file size and speed texts, its icon and done images, and a
 * progress arc, each looked up once at construction.
 */
package org.welletra.DurbinStudent.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.welletra.DurbinStudent.R;

public class WifiShareHolder extends RecyclerView.ViewHolder {
    public TextView titleText, fileSizeText, speedText;
    public ImageView iconImage, doneImage;
    /**
     * ArcProgress comes from the circleprogress library, the same view type the main menu holder
     * uses.
     */
    public ArcProgress progressArc;

    public WifiShareHolder(View itemView) {
        super(itemView);

        titleText = itemView.findViewById(R.id.tvTitleWifiShare);
        fileSizeText = itemView.findViewById(R.id.tvFileSizeWifiShare);
        speedText = itemView.findViewById(R.id.tvSpeedWifiShare);
        iconImage = itemView.findViewById(R.id.ivIconWifiShare);
        doneImage = itemView.findViewById(R.id.ivDoneWifiShare);
        progressArc = itemView.findViewById(R.id.apBarWifiShare);
    }
}
