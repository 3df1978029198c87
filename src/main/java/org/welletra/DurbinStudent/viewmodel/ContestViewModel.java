/*
 * Holds four observable lists (contests, contest winners, fights and fight winners) that live as
 * long as the ViewModel, so they survive configuration changes. Each setter checks its argument
 * and throws if the list is null, then publishes a new ArrayList copy, so later changes to the
 * caller's list do not reach observers. The getters return the MutableLiveData objects themselves,
 * so callers can observe them and can also set values directly without the copy.
 */
package org.welletra.DurbinStudent.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

import org.welletra.DurbinStudent.model.Contest;
import org.welletra.DurbinStudent.model.FightItem;
import org.welletra.DurbinStudent.model.Winner;

public final class ContestViewModel extends ViewModel {

    /**
     * Each holder has no value until its setter is first called, so observers must allow for that.
     */
    private final MutableLiveData<ArrayList<Contest>> contestListLive = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Winner>> contestWinnersLive = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FightItem>> fightListLive = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Winner>> fightWinnersLive = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<Contest>> getContestListLive() {
        return contestListLive;
    }
    public final MutableLiveData<ArrayList<Winner>> getContestWinnersLive() {
        return contestWinnersLive;
    }
    public final MutableLiveData<ArrayList<FightItem>> getFightListLive() {
        return fightListLive;
    }
    public final MutableLiveData<ArrayList<Winner>> getFightWinnersLive() {
        return fightWinnersLive;
    }
    public final void setContestList(ArrayList<Contest> newContestList) {
        Intrinsics.checkParameterIsNotNull(newContestList, "newContestList");
        // setValue has to be called on the main thread and notifies active observers immediately.
        contestListLive.setValue(new ArrayList<>((Collection)newContestList));
    }
    public final void setContestWinners(ArrayList<Winner> newContestList) {
        Intrinsics.checkParameterIsNotNull(newContestList, "newContestList");
        contestWinnersLive.setValue(new ArrayList<>((Collection)newContestList));
    }
    public final void setFightList(ArrayList<FightItem> newContestList) {
        Intrinsics.checkParameterIsNotNull(newContestList, "newContestList");
        fightListLive.setValue(new ArrayList<>((Collection)newContestList));
    }
    public final void setFightWinners(ArrayList<Winner> newContestList) {
        Intrinsics.checkParameterIsNotNull(newContestList, "newContestList");
        fightWinnersLive.setValue(new ArrayList<>((Collection)newContestList));
    }
}
