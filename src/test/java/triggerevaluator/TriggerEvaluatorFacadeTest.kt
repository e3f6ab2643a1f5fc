/*
 * Runs TriggerEvaluatorFacade against the real database and writes every listener callback into
 * results as a string such as "failed CONDITION_NOT_MET [c2]". Each test registers the listener
 * for one SdkInstance and module, then syncs JSON campaigns built by campaign(). It then feeds
 * PerformedEvents and compares the strings. evaluateCampaignsAsync calls back on other threads, so
 * every access to results goes through its lock, and the tests wait with waitFor or a latch.
 */
package triggerevaluator

import coredatabase.SqlDatabaseHelper
import coreinternal.SdkInstanceRegistry
import coremodels.AppMeta
import coremodels.CampaignEvaluationCallback
import coremodels.EvaluationResult
import coremodels.PerformedEvent
import model.InstanceMeta
import model.SdkInstance
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import platform.PlatformInfo
import triggermodels.CampaignEvaluationFailureReason
import triggermodels.CampaignEvaluationListener
import triggermodels.CampaignModule
import triggermodels.EvaluationTriggerPoint
import triggermodels.ExecutionStatus
import triggerstorage.TriggerRepository
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TriggerEvaluatorFacadeTest {

    private val context = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    private val listener = object : CampaignEvaluationListener {
        override fun onCampaignEvaluationSuccess(campaignIds: MutableMap<String, EvaluationTriggerPoint>) {
            synchronized(results) { results.add("success $campaignIds") }
        }

        override fun onCampaignEvaluationFailed(reason: CampaignEvaluationFailureReason, campaignIds: Set<String>) {
            synchronized(results) { results.add("failed $reason $campaignIds") }
        }
    }

    /**
     * Builds one campaign with a primary event name, an optional secondary event whose filter
     * holds the executed flag, and a wait period in seconds (getTriggerWaitPeriod turns 90 into
     * 90000 ms, as asserted below).
     */
    private fun campaign(id: String, primary: String, secondary: String? = null, executed: Boolean = true, waitSeconds: Long = 60) =
        JSONObject().put("campaign_id", id).put("trigger", JSONObject()
            .put("primary_condition", JSONObject().put("event_name", primary))
            .put("trigger_wait_time", JSONObject().put("wait_period", waitSeconds))
            .apply {
                if (secondary != null) put("secondary_condition", JSONObject().put("event_name", secondary)
                    .put("filter", JSONObject().put("executed", executed)))
            })

    /**
     * evaluateCampaignsAsync takes no instance, so instances left over from earlier tests would
     * otherwise be evaluated as well.
     */
    @Before
    fun onlyThisTestsInstances() = SdkInstanceRegistry.instances.clear()

    private fun event(name: String, time: Long) = PerformedEvent(name, mapOf("screen" to "home"), time)

    @Test
    fun eventsTriggerSyncedCampaignsAndWaitUntilTheSync() {
        val instance = SdkInstance(InstanceMeta("trigger-evaluator-events"))
        val now = System.currentTimeMillis()
        TriggerEvaluatorFacade.registerCampaignEvaluation(instance, CampaignModule.IN_APP, listener)
        TriggerEvaluatorFacade.handleEvent(context, instance, CampaignModule.IN_APP, event("Viewed", now - 1000))
        // An event that arrives before any campaign is synced gives no callback yet; the sync
        // below matches it.
        assertEquals(emptyList<String>(), results)

        TriggerEvaluatorFacade.syncCampaignsData(context, instance, CampaignModule.IN_APP, listOf(
            campaign("c1", "Viewed"), campaign("c2", "AddedToCart", "Purchased"),
            campaign("c3", "AddedToCart", "Purchased", executed = false, waitSeconds = 60)
        ))
        // The sync matches the stored Viewed event, so c1 fires, still tagged EVENT_PERFORMED; c2
        // and c3 report nothing because no AddedToCart has happened yet.
        assertEquals(listOf("success {c1=EVENT_PERFORMED}"), results)

        TriggerEvaluatorFacade.handleEvent(context, instance, CampaignModule.IN_APP, event("AddedToCart", now - 120_000))
        TriggerEvaluatorFacade.handleEvent(context, instance, CampaignModule.IN_APP, event("Purchased", now - 100_000))
        // AddedToCart 120 s ago, then Purchased 100 s ago: the secondary event follows 20 s later,
        // within c2's 60 s wait, and c2's filter is executed=true, so c2 is expected to succeed.
        assertEquals("success {c2=EVENT_PERFORMED}", results.last())

        TriggerEvaluatorFacade.handleEvent(context, instance, CampaignModule.IN_APP, event("AddedToCart", now - 90_000))
        TriggerEvaluatorFacade.evaluateCampaignsAsync(context, "c3", "IN_APP", EvaluationTriggerPoint.CAMPAIGN_SYNC, null)
        TriggerEvaluatorFacade.evaluateCampaignsAsync(context, "c2", "IN_APP", EvaluationTriggerPoint.CAMPAIGN_SYNC, null)
        // The new AddedToCart is 90 s old, past the 60 s wait, with no Purchased after it, so c3
        // (executed=false) is expected to succeed and c2 to fail. The two async results can arrive
        // in either order, so the test waits for four entries and checks them with contains.
        waitFor { results.size == 4 }
        assertTrue(results.contains("success {c3=CAMPAIGN_SYNC}"))
        assertTrue(results.contains("failed CONDITION_NOT_MET [c2]"))
    }

    @Test
    fun asyncEvaluationReportsToListenerAndCallbackForEveryInstance() {
        val instance = SdkInstance(InstanceMeta("trigger-evaluator-async"))
        TriggerEvaluatorFacade.registerCampaignEvaluation(instance, CampaignModule.PUSH, listener)
        TriggerEvaluatorFacade.syncCampaignsData(context, instance, CampaignModule.PUSH, listOf(campaign("p1", "Opened")))
        TriggerEvaluatorFacade.handleEvent(context, instance, CampaignModule.PUSH, event("Opened", System.currentTimeMillis()))
        // Drops whatever the setup produced, so the asserts below count only the async callbacks.
        results.clear()

        val done = CountDownLatch(1)
        // Set on the callback's thread; the countDown that happens before await returns makes the
        // write visible here.
        var result: EvaluationResult? = null
        val callback = CampaignEvaluationCallback(setOf("p1")) { result = it; done.countDown() }
        TriggerEvaluatorFacade.evaluateCampaignsAsync(context, "p1", "PUSH", EvaluationTriggerPoint.CAMPAIGN_SYNC, callback)
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // Both paths report: the callback gets the ids with false, and the listener gets a success
        // tagged CAMPAIGN_SYNC.
        assertEquals(EvaluationResult(setOf("p1"), false), result)
        assertEquals(listOf("success {p1=CAMPAIGN_SYNC}"), results)

        TriggerEvaluatorFacade.evaluateCampaignsAsync(context, "unknown", "PUSH", EvaluationTriggerPoint.CAMPAIGN_SYNC, null)
        waitFor { results.size == 2 }
        assertEquals("failed CAMPAIGN_NOT_FOUND [unknown]", results[1])

        val unknownModule = CountDownLatch(1)
        TriggerEvaluatorFacade.evaluateCampaignsAsync(context, "p1", "NEWS", EvaluationTriggerPoint.CAMPAIGN_SYNC,
            CampaignEvaluationCallback(setOf("p1")) { unknownModule.countDown() })
        // An unknown module name is expected to produce no callback; the check is that await
        // returns false after 300 ms.
        assertTrue(!unknownModule.await(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun resetClearsTheModuleAndMigrationCopiesItsCampaigns() {
        val instance = SdkInstance(InstanceMeta("trigger-evaluator-db"))
        val encrypted = SdkInstance(InstanceMeta("trigger-evaluator-db-encrypted"))
        TriggerEvaluatorFacade.registerCampaignEvaluation(instance, CampaignModule.IN_APP, listener)
        TriggerEvaluatorFacade.syncCampaignsData(context, instance, CampaignModule.IN_APP, listOf(campaign("m1", "A"), campaign("m2", "B")))
        val source = coreinternal.DatabaseProvider.getDatabase(context, instance)
        val target = SqlDatabaseHelper(context, "trigger-evaluator-encrypted")

        // Copies the module's data from the instance's database into the other helper for the
        // encrypted instance; a repository on target then lists both campaigns.
        TriggerEvaluatorModule().onDatabaseMigration(context, instance, encrypted, source, target)
        assertEquals(setOf("m1", "m2"), TriggerRepository(context, target, encrypted).getCampaigns().map { it.campaignId }.toSet())

        TriggerEvaluatorFacade.resetModuleState(context, instance, CampaignModule.IN_APP)
        TriggerEvaluatorFacade.handleEvent(context, instance, CampaignModule.IN_APP, event("A", System.currentTimeMillis()))
        // The sync above had no events to match, so an empty list here means the event after the
        // reset matched nothing.
        assertEquals(emptyList<String>(), results)
        assertEquals(emptyList<Any>(), TriggerRepository(context, source, instance).getCampaigns())
        assertEquals("trigger-evaluator", TriggerEvaluatorModule().getModuleInfo().single().name)
    }

    @Test
    fun helpersEnrichAttributesAndReadTriggerConditions() {
        val attributes = enrichAttributes(JSONObject().put("plan", "gold"), AppMeta(12, "1.2"), PlatformInfo("ANDROID", "phone"))
        // Existing keys stay, and five keys are added from the SDK, the platform info and the app
        // meta; getString returns each value as text.
        assertEquals(listOf("gold", "50009", "ANDROID", "phone", "12", "1.2"),
            listOf("plan", "sdkVersion", "os", "moe_os_type", "appVersion", "appVersionName").map { attributes.getString(it) })
        assertEquals(90_000L, getTriggerWaitPeriod(JSONObject().put("trigger_wait_time", JSONObject().put("wait_period", 90))))
        // A missing trigger_wait_time gives -1 rather than an exception.
        assertEquals(-1L, getTriggerWaitPeriod(JSONObject()))
        assertEquals(ExecutionStatus.HAS_NOT_EXECUTED, parseExecutionFilter(JSONObject().put("executed", false)))
    }

    private fun waitFor(condition: () -> Boolean) {
        // Checks up to 500 times, 10 ms apart, for about 5 s in all; each check holds the results
        // lock, and a timeout lists what did arrive.
        repeat(500) { if (synchronized(results) { condition() }) return; Thread.sleep(10) }
        throw AssertionError("condition not met: $results")
    }
}
