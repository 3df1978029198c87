/*
 * First sign-up page, where tapping the student or mentor label reports account type 5 or 20 to
 * the host and moves to page 1. pickTransitionView gives the shared transition name to the tapped
 * label and placeholder names to the other two, so only one view carries that name. The back arrow
 * finishes the host activity.
 */
package org.welletra.DurbinStudent.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.listener.BasicInfoReceiver;
import org.welletra.DurbinStudent.listener.PageTransitioner;

public class SignUpTypeFragment extends Fragment {
    private static final String TAG = "u";
    /**
     * Both listeners are the host activity, cast in onAttach; a host that lacks either interface
     * makes onAttach throw.
     */
    private BasicInfoReceiver classListener;
    private PageTransitioner navListener;

    public SignUpTypeFragment() {
    }

    private void onAccountTypeSelected(final View rootView, int type) {
        Logger.i(TAG, "selectAccType : " + type);

        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100); // 100ms

        // The type is reported before the transition so the host has it when page 1 is shown.
        classListener.passType( type );
        final ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
        sharedViews.add(Pair.create(
                pickTransitionView(rootView, type),
                getString(R.string.acc_type_transition)));
        navListener.transitToPage(1, sharedViews, null);
    }

    /**
     * Only type 5 picks the student label; any other value, 20 included, picks the mentor label.
     */
    private View pickTransitionView(View rootView, int accType) {
        View tvStudent = rootView.findViewById(R.id.tvStudent);
        View tvUniAdmission = rootView.findViewById(R.id.tvUniAdmission);
        View tvMentor = rootView.findViewById(R.id.tvMentor);

        View tv;

        if (accType == 5) {
            tv = tvStudent;
            // setTransitionName exists only from API 21, so on older devices no names are set and
            // the label is returned unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tvStudent.setTransitionName(getString(R.string.acc_type_transition));
                // The other labels get distinct placeholder names, so only the chosen label
                // carries the shared transition name.
                tvUniAdmission.setTransitionName("abal1");
                tvMentor.setTransitionName("abal2");
            }
        } else {
            tv = tvMentor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tvStudent.setTransitionName("abal1");
                tvUniAdmission.setTransitionName("abal2");
                tvMentor.setTransitionName(getString(R.string.acc_type_transition));
            }
        }

        return tv;
    }

    public static SignUpTypeFragment newInstance() {
        Bundle args = new Bundle();

        SignUpTypeFragment fragment = new SignUpTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        classListener = (BasicInfoReceiver) context;
        navListener = (PageTransitioner) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_sign_up_type, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rootView.findViewById(R.id.tvStudent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountTypeSelected(rootView, 5);
            }
        });

        rootView.findViewById(R.id.tvMentor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountTypeSelected(rootView, 20);
            }
        });

        rootView.findViewById(R.id.ivBackSU).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity leaves sign-up altogether instead of popping a page.
                getActivity().finish();
            }
        });
    }
}
