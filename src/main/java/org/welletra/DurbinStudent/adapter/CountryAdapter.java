/*
 * Supplies country rows showing name, phone prefix and flag to a list widget through ArrayAdapter.
 * Each row's child views are looked up once and kept in a CountryViewHolder stored as the row's
 * tag, so a recycled row is rebound without further findViewById calls.
 */
package org.welletra.DurbinStudent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.model.Country;

public class CountryAdapter extends ArrayAdapter<Country> {

    private Context context;
    private LayoutInflater inflater;

    static class CountryViewHolder {
        public TextView nameLabel;
        public TextView phonePrefixLabel;
        public ImageView flagImage;
    }

    public CountryAdapter(Context context, List<Country> itemList) {
        super(context, R.layout.country_row, itemList);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        CountryViewHolder viewHolder;

        // A null convertView means a fresh row must be inflated. Otherwise the holder is read back
        // from the tag set when that row was first created.
        if (convertView == null) {
            viewHolder = new CountryViewHolder();
            rowView = inflater.inflate(R.layout.country_row, parent, false);

            viewHolder.nameLabel = rowView.findViewById(R.id.tvCountryName);
            viewHolder.phonePrefixLabel = rowView.findViewById(R.id.tvCountryCodePhonePrefix);
            viewHolder.flagImage = rowView.findViewById(R.id.ivCountryFlag);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (CountryViewHolder) rowView.getTag();
        }

        Country item = getItem(position);

        viewHolder.nameLabel.setText(item.getCountryName());
        viewHolder.phonePrefixLabel.setText(item.getPhonePrefix());
        // Flags are found by resource name, so code "US" becomes "flag_us". Locale.ENGLISH keeps
        // the lowercasing independent of the device locale; under a Turkish locale, for example,
        // "I" would become a dotless i.
        String imgName = "flag_" + item.getCountryCode().toLowerCase(Locale.ENGLISH);

        // The id from AppUtils.getResId is loaded by Glide into the row's image, replacing any
        // flag a recycled row still shows.
        Glide.with(context).load(AppUtils.getResId(imgName)).into(viewHolder.flagImage);
        return rowView;
    }
}
