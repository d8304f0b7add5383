/*
 * Copies the text of the selected item into the fragment's productId, so that field follows the
 * current choice.
 */
package app.ui

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentThree

class FragmentThreeSelectionListener(fragmentThree: FragmentThree) : AdapterView.OnItemSelectedListener {
    @JvmField
    val fragment: FragmentThree = fragmentThree

    override fun onItemSelected(adapterView: AdapterView<*>, v: View?, pos: Int, id: Long) {
        this.fragment.productId = adapterView.getItemAtPosition(pos).toString()
    }

    /**
     * When the selection is cleared, the last productId stays in place.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }
}
