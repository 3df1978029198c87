/*
 * Wraps one ClassCoverItem in a fragment. newInstance puts the item into the arguments under
 * keyItem. onViewCreated reads the login state from UserPrefs and the item from those arguments,
 * then calls loadItems, so both are set before loadItems runs.
 */
package org.welletra.DurbinStudent.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.config.UserPrefs
import org.welletra.DurbinStudent.model.ClassCoverItem

class ClassItemFragment : Fragment() {
    companion object {
        var keyItem = "class_item"
            private set
        fun newInstance(item: ClassCoverItem) =
                ClassItemFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(keyItem, item)
                    }
                }
    }

    private var item: ClassCoverItem? = null
    private var isEnabled = true
    private var maxItems = 5
    private var loggedIn = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.frag_el_cat_topic_list, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read on every view creation, so a rebuilt view follows the current UserPrefs login
        // state.
        loggedIn = UserPrefs.isLoggedIn(activity)
        // The cast needs arguments built by newInstance; a fragment created any other way fails
        // here.
        item = arguments!!.getSerializable(keyItem) as ClassCoverItem
        loadItems()
    }

    private fun loadItems(){}
}
