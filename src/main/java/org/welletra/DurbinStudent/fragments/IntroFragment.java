/*
 * Renders one intro page chosen by the "item" index that newInstance stores. onViewCreated looks
 * up the title, localized details, text color, background color and image for that index through
 * the private lookup methods. It then sizes the image view to the screen's smaller dimension while
 * keeping the bitmap's aspect ratio. Indices 0 to 5 each have their own content, and each lookup
 * has its own fallback for other values.
 */
package org.welletra.DurbinStudent.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppUtils;
import org.welletra.DurbinStudent.config.BackgroundCache;
import org.welletra.DurbinStudent.config.UserPrefs;

public class IntroFragment extends Fragment {
    /**
     * Maps the index to a text-background color. Index 5 and any value outside 0–4, negatives
     * included, all get intro_6.
     */
    private int getIntroColor(int intro_i) {
        int col;
        if(intro_i==0) {
            col = R.color.intro_1;
        }
        else if(intro_i==1) {
            col = R.color.intro_2;
        }
        else if(intro_i==2) {
            col = R.color.intro_3;
        }
        else if(intro_i==3) {
            col = R.color.intro_4;
        }
        else if(intro_i==4) {
            col = R.color.intro_5;
        }
        else {
            col = R.color.intro_6;
        }
        // getActivity() is used as the context, so this only works while the fragment is attached.
        return ContextCompat.getColor(getActivity(), col);
    }
    /**
     * Uses the same index mapping as getIntroColor, but for the whole page background; 5 and any
     * out-of-range value share intro_6_bg.
     */
    private int getIntroBackgroundColor(int intro_i) {
        int col;
        if(intro_i==0) {
            col = R.color.intro_1_bg;
        }
        else if(intro_i==1) {
            col = R.color.intro_2_bg;
        }
        else if(intro_i==2) {
            col = R.color.intro_3_bg;
        }
        else if(intro_i==3) {
            col = R.color.intro_4_bg;
        }
        else if(intro_i==4) {
            col = R.color.intro_5_bg;
        }
        else {
            col = R.color.intro_6_bg;
        }
        return ContextCompat.getColor(getActivity(), col);
    }
    /**
     * Indices 0–5 have distinct images. Any other value reuses intro_exam, the same image as index
     * 1.
     */
    private int getIntroImage(int intro_i) {
        if(intro_i==0) {
            return R.drawable.intro_vision;
        }
        else if(intro_i==1) {
            return R.drawable.intro_exam;
        }
        else if(intro_i==2) {
            return R.drawable.intro_contest;
        }
        else if(intro_i==3) {
            return R.drawable.intro_sn;
        }
        else if(intro_i==4) {
            return R.drawable.intro_news;
        }
        else if(intro_i==5) {
            return R.drawable.intro_el;
        }
        else {
            return R.drawable.intro_exam;
        }
    }
    /**
     * An out-of-range index returns an empty title rather than failing.
     */
    private String getTitle(int intro_i) {
        String title = "";
        if(intro_i==0) {
            title = getString(R.string.txt_title_vision);
        }
        else if(intro_i==1) {
            title = getString(R.string.txt_title_exam);
        }
        else if(intro_i==2) {
            title = getString(R.string.txt_title_contest);
        }
        else if(intro_i==3) {
            title = getString(R.string.txt_title_forum);
        }
        else if(intro_i==4) {
            title = getString(R.string.txt_title_news);
        }
        else if(intro_i==5) {
            title = getString(R.string.txt_title_e_learning);
        }
        return title;
    }
    private String getDetails(int intro_i) {
        // Any language setting other than 0 selects the Bangla text; 0 selects English.
        boolean shouldShowBanglaText = (UserPrefs.getLangSettings(getActivity())!=0);
        String details = "";
        if(intro_i==0) {
            if(shouldShowBanglaText) {
                details = "ভবিষ্যৎ ক্যারিয়ার পরিকল্পনা";
            }
            else {
                details = "Future career planning";//detailsInEng
            }
        }
        else if(intro_i==1) {
            if(shouldShowBanglaText) {
                details = "পরীক্ষা দিয়ে অর্জিত জ্ঞান এবং দক্ষতা যাচাই করে নিন যখন যেখানে খুশি";
            }
            else {
                details = "Evaluate your knowledge and skill from anywhere, anytime";//detailsInEng
            }
        }
        else if(intro_i==2) {
            if(shouldShowBanglaText) {
                details = "অনলাইন প্রতিযোগিতায় অংশ নিয়ে নিজের দক্ষতা ও আত্মবিশ্বাস বাড়িয়ে নিন";
            }
            else {
                details = "Do contest and build up your skill and confidence";//detailsInEng
            }
        }
        else if(intro_i==3) {
            if(shouldShowBanglaText) {
                details = "যেকোন জ্ঞানসম্পন্ন প্রশ্ন করুন এবং অন্যের প্রশ্নের উত্তর দিন";
            }
            else {
                details = "Ask any erudite question and answer other ones";//detailsInEng
            }
        }
        else if(intro_i==4) {
            if(shouldShowBanglaText) {
                details = "জ্ঞান-বিজ্ঞানের বহু জানা-অজানা তথ্য";
            }
            else {
                details = "Lots of known & unknown facts";//detailsInEng
            }
        }
        else if(intro_i==5) {
            if(shouldShowBanglaText) {
                details = "এক হাজারেরও বেশি অভিনব ই-লার্নিং ভিডিও দেখে শিখুন সবখানে";
            }
            else {
                details = "Learn from 1000+ awesome videos from anywhere";//detailsInEng
            }
        }
        return details;
    }
    /**
     * The index goes into the arguments bundle so it survives the system recreating the fragment.
     */
    public static IntroFragment newInstance(int intro_i) {
        Bundle args = new Bundle();
        args.putInt("item", intro_i);

        IntroFragment f = new IntroFragment();
        f.setArguments(args);

        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_intro, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the index that newInstance wrote. A fragment created without newInstance would
        // have null arguments here.
        int position = getArguments().getInt("item");

        TextView tvTitle = view.findViewById(R.id.tvTitleIntro);
        tvTitle.setText( getTitle(position) );
        TextView tvDetails = view.findViewById(R.id.tvDetailsIntro);
        tvDetails.setText( getDetails(position) );

        View layoutView = view.findViewById(R.id.bgFrag);
        layoutView.setBackgroundColor( getIntroBackgroundColor(  position ) );
        int introColor = getIntroColor(position);
        tvDetails.setBackgroundColor( introColor );
        tvTitle.setBackgroundColor( introColor );

        //Set image:
        View imageView = view.findViewById(R.id.vIntro);
        // BackgroundCache applies the image to the view, and the returned bitmap is used only for
        // its dimensions.
        Bitmap bitmapBg = BackgroundCache.setAppBgImage( getActivity(), getIntroImage(position), imageView );
        int newWidth = AppUtils.getScreenMinHW(getActivity());
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = newWidth;
        if(bitmapBg!=null) {
            // The height keeps the bitmap's aspect ratio, and multiplying before dividing keeps
            // integer precision. For example, width 1080 with an 800×600 bitmap gives 1080*600/800
            // = 810. Without a bitmap, the height from the layout stays as it is.
            params.height = (newWidth * bitmapBg.getHeight()) / bitmapBg.getWidth();
        }
        imageView.setLayoutParams(params);
    }
}
