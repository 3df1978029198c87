/*
 * Provides the fixed set of class covers and keeps a topic list for each class, plus lock flags,
 * as LiveData. Class numbers 5, 6, 7, 8, 10 and 12 each map to their own slot; any other number,
 * including 20 on the mentor cover, falls to the mentor slot. The position passed to each
 * ClassCoverItem matches the lockFlags index that setLockFlag uses for the same class.
 */
package org.welletra.DurbinStudent.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

import org.welletra.DurbinStudent.R;
import org.welletra.DurbinStudent.config.Logger;
import org.welletra.DurbinStudent.model.ClassCoverItem;
import org.welletra.DurbinStudent.model.CategoryWithTopics;

public final class LearnTopicsViewModel extends ViewModel {
    /**
     * Seven entries indexed like the cover positions: 0 for class 5 through 5 for class 12, and 6
     * for mentor.
     */
    private final MutableLiveData<Integer[]> lockFlags = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<CategoryWithTopics>>
            class5Items = new MutableLiveData<>(), class6Items = new MutableLiveData<>(),
            class7Items = new MutableLiveData<>(), class8Items = new MutableLiveData<>(),
            sscItems = new MutableLiveData<>(), hscItems = new MutableLiveData<>(),
            mentorItems = new MutableLiveData<>();
    /**
     * Builds a new list on each call. A true argument picks the first label of each pair and false
     * picks the Latin-script one, such as V or SSC.
     */
    public final ArrayList<ClassCoverItem> getAllClassItems(boolean isLtrLayout) {
        ArrayList<ClassCoverItem> classItemList = new ArrayList<>();
        classItemList.add(new ClassCoverItem(0, 5,
                isLtrLayout ? "\u09eb\u09ae" : "V",
                R.color.bg_class_5
        ));
        classItemList.add(new ClassCoverItem(1, 6,
                isLtrLayout ? "\u09ec\u09b7\u09cd\u09a0" : "VI",
                R.color.bg_class_6
        ));
        classItemList.add(new ClassCoverItem(2, 7,
                isLtrLayout ? "\u09ed\u09ae" : "VII",
                R.color.bg_class_7
        ));
        classItemList.add(new ClassCoverItem(3, 8,
                isLtrLayout ? "\u09ee\u09ae" : "VIII",
                R.color.bg_class_8
        ));
        classItemList.add(new ClassCoverItem(4, 10,
                isLtrLayout ? "এস.এস.সি." : "SSC",
                R.color.bg_class_ssc
        ));
        classItemList.add(new ClassCoverItem(5, 12,
                isLtrLayout ? "এইচ.এস.সি." : "HSC",
                R.color.bg_class_hsc
        ));
        // Class number 20 matches no case in setList or setLockFlag, so mentor data goes through
        // their default branches.
        classItemList.add(new ClassCoverItem(6, 20,
                isLtrLayout ? "মেন্টর" : "Mentor",
                R.color.bg_class_mentor
        ));
        return classItemList;
    }
    @Override
    protected void onCleared() {
        super.onCleared();
        // Runs once the owning screen is finished for good, not on a rotation.
        Logger.i("ELearnTopicsVm", "onCleared");
    }

    /**
     * Publishes a copy to the LiveData for the given class number and throws if the list is null.
     */
    public final void setList(final int classNumber, ArrayList<CategoryWithTopics> newContentList) {
        Intrinsics.checkParameterIsNotNull(newContentList, "newContentList");
        switch (classNumber) {
            case 5:
                class5Items.setValue(new ArrayList<>((Collection)newContentList));
                break;
            case 6:
                class6Items.setValue(new ArrayList<>((Collection)newContentList));
                break;
            case 7:
                class7Items.setValue(new ArrayList<>((Collection)newContentList));
                break;
            case 8:
                class8Items.setValue(new ArrayList<>((Collection)newContentList));
                break;
            case 10:
                sscItems.setValue(new ArrayList<>((Collection)newContentList));
                break;
            case 12:
                hscItems.setValue(new ArrayList<>((Collection)newContentList));
                break;
            // Every class number that is not listed, not only 20, replaces the mentor list.
            default:
                mentorItems.setValue(new ArrayList<>((Collection)newContentList));
                break;
        }
    }
    /**
     * Starts a new array of zeros on each call, so only the given class keeps lockFlag and all
     * others go back to 0. For example, setLockFlag(7, 1) publishes [0,0,1,0,0,0,0], and a later
     * setLockFlag(8, 1) publishes [0,0,0,1,0,0,0].
     */
    public final void setLockFlag(final int classNumber, int lockFlag) {
        Integer[] tempFlags = new Integer[]{0,0,0,0,0,0,0};
        switch (classNumber) {
            case 5:
                tempFlags[0] = lockFlag; break;
            case 6:
                tempFlags[1] = lockFlag; break;
            case 7:
                tempFlags[2] = lockFlag; break;
            case 8:
                tempFlags[3] = lockFlag; break;
            case 10:
                tempFlags[4] = lockFlag; break;
            case 12:
                tempFlags[5] = lockFlag; break;
            default:
                tempFlags[6] = lockFlag; break;
        }
        lockFlags.setValue(tempFlags);
    }
}
