/*
 * An item-selected listener held by a FragmentThree. On each selection it turns the chosen adapter
 * item into text and reads FragmentThree.ZERO_VALUE; a cleared selection does nothing.
 */
package app.ui

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentThree

class FragmentThreeSubscriptionSelectionListener(fragmentThree: FragmentThree) : AdapterView.OnItemSelectedListener {
    @JvmField
    val fragment: FragmentThree = fragmentThree

    // The selected value is read but not stored.
    override fun onItemSelected(adapterView: AdapterView<*>, v: View?, pos: Int, id: Long) {
        adapterView.getItemAtPosition(pos).toString()
        FragmentThree.ZERO_VALUE
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }
}
