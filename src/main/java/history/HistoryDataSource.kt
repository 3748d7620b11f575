package history

import com.ut.eld.api.EldAPI
import com.ut.eld.api.Resource
import com.ut.eld.api.body.DayHistoryParams
import com.ut.eld.api.model.EldHistoryResponse

/** The driver's history as the server keeps it, one item per day. Blocking calls. */
class HistoryDataSource(private val api: () -> EldAPI) {

    /** Every day the server holds for the driver (history/v2/get). */
    fun fetchAll(): Resource<EldHistoryResponse> = Resource.fromCall(api().getEldHistoryV2())

    /** The given days (yyyy-MM-dd keys) only; [mode] is the m query ("suggestion", "certification"). */
    fun fetchDays(dateKeys: List<String>, mode: String): Resource<EldHistoryResponse> {
        val params = DayHistoryParams()
        params.dates.addAll(dateKeys)
        return Resource.fromCall(
            api().getEldHistoryForDatesV2(params.toRequestBody(), params.buildCheckSum(params.toXmlString()), mode)
        )
    }
}
