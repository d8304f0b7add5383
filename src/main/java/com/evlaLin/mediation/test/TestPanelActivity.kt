package com.evlaLin.mediation.test

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.ui.TestPagerAdapter
import com.evlaLin.mediation.R

/**
 * The SDK's test panel: three pages (info, ads, billing and device) in a ViewPager2.
 */
class TestPanelActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wsdk_activity_test_panel)
        val viewPager = findViewById<ViewPager2>(R.id.vp_test_panel)
        viewPager.adapter = TestPagerAdapter(this, listOf(FragmentOne(), FragmentTwo(), FragmentThree()))
    }
}
