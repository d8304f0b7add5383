package app.network

import app.ads.AdSdkManager
import app.util.MmkvStore
import app.util.WeightedRandom
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.Strategy
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The game strategies and the strategy rules. The strategy fetches stop at their hidden URL (before that, at signing: the
 * digest name is hidden), so the tests begin with what a fetch stores: the configs under the hidden key "".
 */
@RunWith(RobolectricTestRunner::class)
class GameStrategyTest {
    @Before
    fun setUp() {
        NetworkRig.fresh()
        StrategyLoader.inFlight = false
        AdSdkState.isFetching = false
    }

    private fun configs(vararg strategies: Pair<String, Int>) =
        """[{"channels":["organic"],"country":[],"scene_name":"s1","user_type":"","strategy":[""" +
            strategies.joinToString(",") { """{"rate":${it.second},"strategy_id":"${it.first}"}""" } + "]}]"

    /** The cached game strategies, with each scene's remembered pick, reach onGameStrategyUpdate. */
    @Test
    fun requestGameConfigDeliversRememberedStrategy() {
        MmkvStore.putString("", configs("g1" to 30, "g2" to 70))
        MmkvStore.putString("s1", "g2") // key: hidden prefix + scene
        EvlaLinSdk.requestGameConfig()
        NetworkRig.drain { NetworkRig.calls("onGameStrategyUpdate").isNotEmpty() }
        val (ok, map) = NetworkRig.calls("onGameStrategyUpdate").single()
        assertEquals(true, ok)
        assertEquals(mapOf("s1" to "g2"), (map as Map<*, *>).mapValues { (it.value as GameStrategy).strategy_id })
        assertTrue(ShadowLog.getLogsForTag("ThinkingAnalytics").any { it.msg.startsWith("user_uniqAppend {\"\":[\"g2\"]}") })
    }

    /**
     * The pick rules: nothing cached → the listener hears false; a remembered id no longer offered falls to the
     * weighted pick (whose seed hash stops at the hidden digest name); the weighted pick's checks (weights sum
     * to 100, none negative); the ad strategies keep a remembered pick the same way.
     */
    @Test
    fun strategyPickRules() {
        Adjust.initSdk(AdjustConfig(AdSdkManager.application, "t", "")) // the channel comes from attribution
        EvlaLinSdk.requestGameConfig()
        NetworkRig.drain { NetworkRig.calls("onGameStrategyUpdate").isNotEmpty() }
        assertEquals(listOf(false, emptyMap<String, GameStrategy>()), NetworkRig.calls("onGameStrategyUpdate").single())

        MmkvStore.putString("", configs("g1" to 100))
        MmkvStore.putString("s1", "gone")
        assertThrows(NoSuchAlgorithmException::class.java) { StrategyLoader.parseStrategies("organic") }
        assertThrows(IllegalArgumentException::class.java) { WeightedRandom.pickWeightedIndex("seed", listOf(30, 30)) }
        assertThrows(IllegalArgumentException::class.java) { WeightedRandom.pickWeightedIndex("seed", listOf(130, -30)) }

        val offered = listOf(Strategy(ad_status = 1, rate = 50, strategy_id = "a1"), Strategy(ad_status = 0, rate = 50, strategy_id = "a2"))
        AdSdkState.sceneConfigs["inter"] = AdStrategyConfig(null, "inter", offered, "")
        MmkvStore.putString("inter", "a2")
        assertEquals("a2", AdSdkState.selectStrategy("inter")?.strategy_id)
        assertNull(AdSdkState.selectStrategy("other"))
    }

    /** The 30-minute throttles: a game- or ad-strategy fetch within 30 minutes of the last one is skipped; retries. */
    @Test
    fun fetchesWithin30MinutesAreSkipped() {
        val attempted = "MessageDigest" // each attempt stops at signing (hidden digest name) and logs that
        StrategyLoader.inFlight = true
        StrategyLoader.lastRunAt = System.currentTimeMillis() - 29 * 60_000
        runBlocking { loadStrategyConfig("u1") }
        assertEquals(0, NetworkRig.errors(attempted))
        assertFalse(StrategyLoader.inFlight)
        StrategyLoader.lastRunAt = System.currentTimeMillis() - 31 * 60_000
        runBlocking { loadStrategyConfig("u1") }
        assertEquals(3, NetworkRig.errors(attempted)) // a failed fetch is tried three times

        AdSdkState.isFetching = true
        AdSdkState.lastRunAt = System.currentTimeMillis() - 29 * 60_000
        runBlocking { StrategyConfigSync("u1").sync() }
        assertEquals(3, NetworkRig.errors(attempted))
        assertFalse(AdSdkState.isFetching)
    }
}
