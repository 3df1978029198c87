/*
 * Sign-up page where the user picks a class level and, for levels 9 to 19, a group. Each choice is
 * reported to the host through passClass, and the fragment moves to page 2 only when
 * validateSelection accepts the pair. selectedClass and selectedGroup are shared by both spinner
 * listeners, by setGroupVisibility and by the validator. Hiding the group row resets the group to
 * 0.
 */
package org.welletra.DurbinStudent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.AppConstants;
import org.welletra.DurbinStudent.config.UiUtils;
import org.welletra.DurbinStudent.listener.BasicInfoReceiver;
import org.welletra.DurbinStudent.listener.PageTransitioner;

public class SignUpClassFragment extends Fragment {
    private BasicInfoReceiver classListener;
    private PageTransitioner navListener;
    /**
     * Class level taken from classLevelNumbers at the spinner position; it starts at 5 before any
     * spinner event.
     */
    private int selectedClass;
    private int selectedGroup;

    public SignUpClassFragment() {
    }

    private void setupSpinners(View rootView, final LinearLayout group) {

        Spinner spnrClass = rootView.findViewById(R.id.spnrClassSU);
        ArrayAdapter<CharSequence> classArrayAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.spinner_textview_item, AppConstants.classLevels);
        spnrClass.setAdapter(classArrayAdapter);

        spnrClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Gives a 50 ms vibration on every class selection.
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                // The spinner position indexes both classLevels (the labels) and
                // classLevelNumbers, so the two arrays must line up entry by entry.
                selectedClass = AppConstants.classLevelNumbers[position];

                // For example, class 10 shows the group row, while class 8 or 20 hides it and sets
                // the group to 0.
                boolean groupRequired = (selectedClass>8 && selectedClass<20);
                // This sets selectedGroup, with the group spinner's choice when a group
                // is required and 0 otherwise.
                setGroupVisibility(group, groupRequired);
                // Called after setGroupVisibility, so the host receives a class and group that
                // belong together.
                classListener.passClass(selectedClass, selectedGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spnrGroup = rootView.findViewById(R.id.spnrGroupSU);
        ArrayAdapter<CharSequence> groupArrayAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.spinner_textview_item, AppConstants.streams);
        spnrGroup.setAdapter(groupArrayAdapter);

        spnrGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // streamIds must line up with the streams labels shown in this spinner.
                selectedGroup = AppConstants.streamIds[position];
                classListener.passClass(selectedClass, selectedGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Showing the group row sets selectedGroup to the group spinner's current choice.
     * Hiding it sets 0.
     */
    private void setGroupVisibility(LinearLayout group, boolean groupRequired) {
        if (groupRequired) {
            group.setVisibility(View.VISIBLE);
            // Reads the spinner through getView() rather than a passed-in root, so it depends on
            // the fragment's view already existing.
            Spinner spnrGroup = getView().findViewById(R.id.spnrGroupSU);
            selectedGroup = AppConstants.streamIds[spnrGroup.getSelectedItemPosition()];
        } else {
            group.setVisibility(View.GONE);
            selectedGroup = 0;
        }
    }

    /**
     * Shows a single snackbar for the first problem found and returns false; otherwise returns
     * true. For example, class 10 with group 0 fails with the group message, and class 20 with
     * group 0 passes.
     */
    private boolean validateSelection() {
        FragmentActivity activity = getActivity();
        String alertMsg = null;
        // Accepted classes are 5 to 12 and 20; classes 9 to 12 also need a group
        if (selectedClass < 5 || (selectedClass > 12 && selectedClass < 20))
            alertMsg = "Please tell us about your class.";
        else if (selectedClass > 20)
            alertMsg = "Please tell us about your class.";
        else if (selectedClass > 8 && selectedClass < 20)
            if (selectedGroup != 1 && selectedGroup != 2 && selectedGroup != 3)
                alertMsg = "Please tell us about your group.";
        if (alertMsg!=null) {
            UiUtils.showWarningSnackBar(activity, alertMsg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores the account type under "type" in the arguments.
     */
    public static SignUpClassFragment newInstance(int accountType) {
        Bundle args = new Bundle();
        args.putInt("type", accountType);

        SignUpClassFragment fragment = new SignUpClassFragment();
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
        return inflater.inflate(R.layout.frag_sign_up_class, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        LinearLayout group = rootView.findViewById(R.id.llGroupSU);

        // The false branch only hides the row and sets the group to 0, without reading any
        // spinner.
        setGroupVisibility(group, false); // by default, group not required
        // Defaults to 5, the lowest class validateSelection accepts, so pressing Next before any
        // spinner event still passes.
        selectedClass = 5;
        selectedGroup = 0;

        rootView.findViewById(R.id.btnNextClassSU).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateSelection()) {

                    ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
                    // The account-type label is shared with page 2 under the acc_type_transition
                    // name.
                    sharedViews.add(Pair.create(
                            (TextView) rootView.findViewById(R.id.tvAccTypeSU),
                            getString(R.string.acc_type_transition)));
                    // Page 2 is requested with no result callback.
                    navListener.transitToPage(2, sharedViews, null);
                }
            }
        });

        rootView.findViewById(R.id.ivBackSU).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // The spinners are set up last, so when their listeners fire they overwrite the defaults
        // set above.
        setupSpinners(rootView, group);
    }
}
