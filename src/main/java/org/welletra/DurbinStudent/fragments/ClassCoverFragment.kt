/*
 * Shows one class cover: newInstance stores a ClassCoverItem in the arguments, and onViewCreated
 * reads it back to fill the class name, a top label and the background colour. The label text is a
 * Bengali literal or the app's string resource, chosen by a flag in the companion that newInstance
 * sets from UserPrefs.getLangSettings() just before the arguments are attached.
 */
package org.welletra.DurbinStudent.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import org.welletra.DurbinStudent.R
import org.welletra.DurbinStudent.config.UserPrefs
import org.welletra.DurbinStudent.model.ClassCoverItem

class ClassCoverFragment : Fragment() {
    companion object {
        var keyClassItem = "class_cover_item"
            private set
        /**
         * Lives in the companion object, so one value is shared by every ClassCoverFragment and
         * the latest newInstance call decides it for all of them.
         */
        private var isBengali = false
        fun setBengali(case: Boolean){isBengali = case}
        fun newInstance(cover: ClassCoverItem) =
                ClassCoverFragment().apply {
                    setBengali(UserPrefs.getLangSettings()==1)
                    arguments = Bundle().apply {
                        putSerializable(keyClassItem, cover)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.class_cover_item, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val holder = view.findViewById(R.id.rlClassCoverHolderItem) as View
        val cCover = view.findViewById(R.id.tvClassCoverItem) as TextView
        val cvClass = view.findViewById(R.id.tvClassTopCoverItem) as TextView
        // Needs the arguments written by newInstance; without them arguments is null and !! throws
        // here.
        val item = arguments!!.getSerializable(keyClassItem) as ClassCoverItem
        cCover.text = item.className

        val string = if(isBengali)"শ্রেণী" else activity!!.getString(R.string._class)
        cvClass.text = string
        // Only a classValue of exactly 20 hides the top label; every other value shows it.
        cvClass.visibility =when(item.classValue){20-> View.GONE
            else -> View.VISIBLE}
        // colorResId must be a colour resource id; ContextCompat.getColor resolves it through the
        // activity to the actual colour.
        holder.setBackgroundColor(ContextCompat.getColor(activity!!, item.colorResId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
