/*
 * Copies the text of the chosen adapter item into the fragment's bannerScene on each selection. A
 * cleared selection leaves the last value in place.
 */
package app.ui

import android.view.View
import android.widget.AdapterView
import com.evlaLin.mediation.test.FragmentTwo

class FragmentTwoBannerSelectionListener(fragmentTwo: FragmentTwo) : AdapterView.OnItemSelectedListener {
    @JvmField
    val fragment: FragmentTwo = fragmentTwo

    override fun onItemSelected(adapterView: AdapterView<*>, v: View?, pos: Int, id: Long) {
        this.fragment.bannerScene = adapterView.getItemAtPosition(pos).toString()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }
}
