/*
 * Runs the Profile tab end to end against the stub server's default data. setUp points the app's
 * API at that server. Each test then calls profileTab with a driver's credentials to log in,
 * confirm a vehicle and select the Profile tab. The helpers find rows by their adapter item, read
 * the horizontal sections, fill dialogs and pick entries from picker screens. save taps the
 * Carrier row's save button and waits for a toast, and the assertions then read the server's XML.
 */
package com.ut.eld.view.tab.profile

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.ServerDriver
import com.ut.eld.StartRun
import com.ut.eld.data.UserData
import com.ut.eld.view.tab.MainActivity
import com.ut.eld.view.tab.profile.view.ProfileAdapterKt
import com.ut.eld.view.tab.profile.view.ProfileFragment
import com.ut.eld.view.tab.profile.view.ProfileSection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The profile tab from the app's start against stubs/server: a driver logs in, confirms a vehicle
 * and opens Main's Profile tab, the day's form; what the driver saves reaches the server.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {

    @get:Rule
    val driver = ServerDriver()
    /**
     * The stub server the rule runs; setUp and serverState both read it.
     */
    private val server get() = driver.server
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Null until a test calls profileTab, hence the safe call in tearDown.
     */
    private var run: StartRun? = null

    @Before
    fun setUp() {
        // Must be set before any run starts, so that the login and every save reach this server.
        app.apiUrlUseCase.url = server.url
        StartRun.readyDevice()
    }

    @After
    fun tearDown() {
        run?.stopServices()
    }

    /** Main, then its Profile tab once the day's form is shown. */
    private fun profileTab(user: String = "jsmith", password: String = "Haul2024!") {
        // The field is set before toMainWithVehicle runs, so tearDown can stop the services even
        // if the login fails midway; the local run shadows the field.
        val run = StartRun().also { run = it }.toMainWithVehicle(user, password)
        val tabs = run.view<TabLayout>(R.id.tab_layout_main)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == app.getString(R.string.profile_tab) }.select()
        // A non-null profile on the adapter means the day's form is loaded.
        run.follow(90_000) { adapter().profile != null }
    }

    private fun fragment() = (run!!.current as MainActivity).supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().first()
    private fun list() = fragment().requireView() as RecyclerView
    private fun adapter() = list().adapter as ProfileAdapterKt

    /** The row of [item], scrolled into view. */
    private fun row(item: Any): View {
        val list = list()
        // Rows are found by equality with the adapter's items; an item that is not there gives −1,
        // and the `!!` below then throws.
        val position = adapter().items.indexOf(item)
        // Scrolling first, then measuring and laying out, binds a holder at that position even
        // when the row starts off screen.
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The texts a horizontal section shows. */
    private fun values(section: ProfileSection): List<String> {
        val inner = row(section).findViewById<RecyclerView>(R.id.list)
        // A height spec of 0 is UNSPECIFIED, so the horizontal list takes its content's height
        // before a 200-pixel layout.
        inner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        inner.layout(0, 0, 1080, 200)
        // One text per child, read from each child's tv_value.
        return (0 until inner.childCount).map { inner.getChildAt(it).findViewById<TextView>(R.id.tv_value).text.toString() }
    }

    private fun typeIntoDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Only the first EditText in the latest AlertDialog is filled; the positive button then
        // accepts it.
        descendants(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run!!.follow()
    }

    private fun descendants(view: View): List<View> =
        listOf(view) + (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } }.orEmpty()

    /** What the server holds, without the blanks between tags. */
    private fun serverState() = server.state().replace(Regex(">\\s+<"), "><")

    private fun save() {
        // The form's single save button sits on the Carrier row.
        row(ProfileSection.Carrier).findViewById<View>(R.id.btn_save).performClick()
        // Any toast ends the wait, so a failed save shows up later when the server text is
        // checked.
        run!!.follow(90_000) { ShadowToast.getTextOfLatestToast() != null }
        run!!.show()
    }

    /**
     * Opens [section]'s picker and taps the row reading [text] once the list is loaded; with a
     * [search] field, [text] is typed there first and the row is the one the filter leaves.
     */
    private fun pick(section: ProfileSection, listId: Int, text: String, search: Int? = null) {
        row(section).findViewById<View>(R.id.imb_add).performClick()
        // Waits until the picker has replaced Main and its list has items; what follow returns is
        // kept as run for the rest of the method.
        val run = run!!.follow(90_000) { run!!.current !is MainActivity && (run!!.view<RecyclerView>(listId).adapter?.itemCount ?: 0) > 0 }
        // With a search field, the text is typed and the wait continues until the filter leaves
        // exactly one row.
        search?.let { field ->
            run.view<EditText>(field).setText(text)
            run.follow(30_000) { run.view<RecyclerView>(listId).adapter?.itemCount == 1 }
        }
        val list = run.view<RecyclerView>(listId)
        // UNSPECIFIED in both directions, so the list lays out its full content before rows are
        // read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        run.show()
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> descendants(row).filterIsInstance<TextView>().any { it.text.startsWith(text) } }.performClick()
        run.follow().deliverResult()
    }

    @Test
    fun profileTab_showsTheConfirmedVehicle_andSendsATrailerAndAShippingDocument() {
        profileTab()
        // Right after login, the confirmed vehicle is the only one on the form.
        assertEquals(listOf(UserData.currentVehicle.vehicleId), values(ProfileSection.Vehicles))
        row(ProfileSection.Trailers).findViewById<View>(R.id.imb_add).performClick()
        typeIntoDialog("TR-4471")
        row(ProfileSection.ShippingDocs).findViewById<View>(R.id.imb_add).performClick()
        typeIntoDialog("BOL-99812")
        assertEquals(listOf("TR-4471"), values(ProfileSection.Trailers))
        assertEquals(listOf("BOL-99812"), values(ProfileSection.ShippingDocs))
        // Typed straight into the row's field, with no dialog in between.
        row(ProfileSection.From).findViewById<EditText>(R.id.et_input_value).setText("Joliet, IL")
        save()
        val state = serverState()
        // Trailers and shipping documents must sit next to each other in the saved XML.
        assertTrue(state, state.contains("<trailers><item>TR-4471</item></trailers><shippingdocuments><item>BOL-99812</item>"))
        assertTrue(state, state.contains("<from>Joliet, IL</from>"))
    }

    @Test
    fun addVehicle_aSecondVehicleFromTheServersList_isSavedOnTheForm() {
        profileTab()
        val confirmed = UserData.currentVehicle.vehicleId
        // Whichever of the two stub vehicles was not confirmed; if the confirmed one is neither of
        // them, T-14 is used.
        val second = listOf("T-14", "T-20").first { it != confirmed }
        pick(ProfileSection.Vehicles, R.id.rcv_vehicles, second)
        // Added vehicles follow the confirmed one in the section.
        assertEquals(listOf(confirmed, second), values(ProfileSection.Vehicles))
        save()
        assertTrue(serverState(), serverState().contains("<vehicleid>$second</vehicleid>"))
    }

    @Test
    fun addVehicle_anIdNotOnTheServersList_isAddedAsTyped() {
        profileTab()
        pick(ProfileSection.Vehicles, R.id.rcv_vehicles, "TRK-9", search = R.id.edt_vehicle_id)
        // a typed vehicle is made on the server first, then listed on the form
        run!!.follow(90_000) { values(ProfileSection.Vehicles).size > 1 }
        assertEquals(listOf(UserData.currentVehicle.vehicleId, "TRK-9"), values(ProfileSection.Vehicles))
    }

    @Test
    fun addCoDriver_fromTheServersDrivers_isSavedOnTheForm() {
        profileTab()
        // The picker row is found by the co-driver's displayed name.
        pick(ProfileSection.CoDrivers, R.id.rcv_co_drivers, "Maria Garcia")
        assertEquals(listOf("Maria Garcia"), values(ProfileSection.CoDrivers))
        save()
        // The saved co-driver carries the server's own ids along with the name.
        assertTrue(serverState(), serverState().contains("<codrivers><item><ID>102</ID><DriverID>MG1002</DriverID><FirstName>Maria</FirstName>"))
    }

    @Test
    fun odometers_startAndEndEntered_makeTheDaysDistance_andReachTheServer() {
        profileTab()
        val add = adapter().items.first { it is ProfileAdapterKt.AddOdometer }
        // Tapping add opens an editable odometer row.
        row(add).findViewById<View>(R.id.img_add_odometer).performClick()
        val edited = row(adapter().items.first { it is ProfileAdapterKt.EditedOdometer })
        edited.findViewById<EditText>(R.id.start).setText("120500")
        edited.findViewById<EditText>(R.id.end).setText("120740")
        // The sum updates as the fields are typed: 120740 − 120500 = 240.
        assertEquals("240 mi", edited.findViewById<TextView>(R.id.sum).text.toString())
        // A second tap on add commits the edited span, and the form's distance becomes 240.
        row(add).findViewById<View>(R.id.img_add_odometer).performClick()
        run!!.follow(180_000) { adapter().profile?.distance == 240.0 }
        assertEquals("240 mi", row(ProfileSection.TotalDistance).findViewById<TextView>(R.id.tv_total_distance).text.toString())
        save()
        assertTrue(serverState(), serverState().contains("<start>120500</start><end>120740</end><distance>240</distance>"))
    }

    @Test
    fun odometerDialog_refusesAnEndBelowTheStart_thenAddsTheSpan() {
        // mgarcia enters her day's distance through the dialog: her odometers are hidden
        profileTab("mgarcia", "Road\$1234")
        row(ProfileSection.TotalDistance).findViewById<View>(R.id.ibtn_edit_distance).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // An end of 87900 below the start of 88000 is refused: the dialog stays open with the
        // error set.
        dialog.findViewById<EditText>(R.id.start_odometer).setText("88000")
        dialog.findViewById<EditText>(R.id.end_odometer).setText("87900")
        dialog.findViewById<View>(R.id.btn_add).performClick()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.profile_incorrect_odometer_error),
            dialog.findViewById<TextInputLayout>(R.id.til_end_odometer).error)
        // 88150 − 88000 = 150 mi, so the dialog closes and the total shows 150.
        dialog.findViewById<EditText>(R.id.end_odometer).setText("88150")
        dialog.findViewById<View>(R.id.btn_add).performClick()
        assertTrue(!dialog.isShowing)
        assertEquals("150 mi", row(ProfileSection.TotalDistance).findViewById<TextView>(R.id.tv_total_distance).text.toString())
        // The span and its distance reach the server without a separate save.
        run!!.follow(90_000) { serverState().contains("<start>88000</start><end>88150</end><distance>150</distance>") }
        assertTrue(serverState(), serverState().contains("<start>88000</start><end>88150</end><distance>150</distance>"))
    }
}
