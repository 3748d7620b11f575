package geocoding

import android.location.Location
import com.ut.eld.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A position is named by the nearest city of the app's list: the city alone within a mile, else miles and direction from it. */
@RunWith(RobolectricTestRunner::class)
class ReverseGeocoderTest {

    private fun at(lat: Double, lng: Double) = Location("test").apply { latitude = lat; longitude = lng }

    @Test
    fun namesTheNearestCity_withMilesAndDirectionBeyondAMile() {
        val geocoder = (RuntimeEnvironment.getApplication() as App).reverseGeocodeProvider
        assertEquals("Chicago, IL", geocoder.getLocationName(at(41.8781, -87.6298)))
        // Joliet is not on the list: 34 miles south-west of Chicago
        assertEquals("34 mi SW Chicago, IL", geocoder.getLocationName(at(41.525, -88.0817)))
    }
}
