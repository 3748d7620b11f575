/*
 * Manages driver certification signatures. It stores them on Realm HistoryDay rows and the
 * driver's info, reads them back for the UI, and exchanges certifications with the server. The
 * network and read methods do their work on AppExecutors or LocationFetchTask threads and post
 * Resource results into LiveData supplied by the caller. signMany writes signatures locally first.
 * If its request fails, it queues a SignMultipleItem, which syncCertifications later resends and
 * deletes after a successful request. Queries filter by UserData.driver.driverId, so the current
 * driver must be set before these calls.
 */
package com.ut.eld.view.tab.signredesign

import android.graphics.Bitmap
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import com.ut.eld.EventsManager
import com.ut.eld.RealmProvider
import com.ut.eld.api.Resource
import com.ut.eld.api.ResourceStatus
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.CertificationInfoResponse
import com.ut.eld.api.body.DeleteSignParams
import com.ut.eld.api.body.GetCertificationInfoParams
import com.ut.eld.api.body.SignMultipleParams
import com.ut.eld.api.model.CertificationInformation
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.api.model.HistoryDay
import com.ut.eld.data.UserData
import com.ut.eld.data.db.CdataParam
import com.ut.eld.data.db.DBManager
import com.ut.eld.data.db.SignMultipleItem
import com.ut.eld.loading
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.Validator
import com.ut.eld.success
import com.ut.eld.threading.AppExecutors
import com.ut.eld.threading.LocationFetchTask
import com.ut.eld.view.chat.core.room.EldDatabase
import com.ut.eld.view.tab.signredesign.data.model.Sign
import com.ut.eld.write
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import org.joda.time.DateTime

/**
 * Error messages posted when a day, or the driver's template, has no usable signature.
 */
private const val NO_SIGN_FOR_DAY = "NO_SIGN_FOR_DAY"
private const val NO_TEMPLATE_SIGN_FOR_DAY = "NO_TEMPLATE_SIGN_FOR_DAY"

object SignRepo {

    /**
     * Certification batches of the current driver that signMany queued after a failed request and
     * that still wait to be sent.
     */
    private fun getNotSyncedCertifications(realm: Realm) = realm.where(SignMultipleItem::class.java)
            .equalTo("driverId", UserData.driver.driverId)
            .findAll()

    /**
     * Days of the current driver that already carry a signature. They are hidden from the server's
     * list of days still to certify.
     */
    private fun getSignedDays(realm: Realm): RealmResults<HistoryDay> = realm
            .where(HistoryDay::class.java)
            .equalTo("driverId", UserData.driver.driverId)
            .isNotNull("signature")
            .findAll()

    private fun log(msg: String) {
        Logger.d("SignRepo", msg)
    }

    /**
     * Deletes one date's signature on the server. Only after a successful call does it clear the
     * local signature and refresh the selected day. The resource is posted whether or not the call
     * succeeded.
     */
    fun deleteSign(date: String, eldDatabase: EldDatabase, liveData: MutableLiveData<Resource<BaseEldResponse>>) {
        AppExecutors.networkIO().execute {
            val params = DeleteSignParams()
            params.items.add(date)
            val resource = Resource.fromCall(RetrofitManager.getApi().deleteSignature(params.toRequestBody(), params.buildCheckSum()))
            if (resource.isSuccessfull) {
                RealmProvider.writeReadTransaction { realm: Realm ->
                    invalidateSignForDateKeys(realm, date)
                    UserData.selectedDayHos?.refresh(eldDatabase, realm)
                }
            }
            liveData.postValue(resource)
        }
    }

    fun getCertificationInformation(liveData: MutableLiveData<Resource<CertificationInfoResponse>>) {
        AppExecutors.networkIO().execute {
            log("[CERTIFICATION]: [INFO_GET]: begin")
            loading(liveData)
            // The range is computed in home time and runs from six months back through yesterday,
            // so today is left out of the request.
            val homeTimeNow = DateTimeUtil.homeTimeNow()
            val dateFrom = homeTimeNow.minusMonths(6).toString("yyyy-MM-dd")
            val dateTo = homeTimeNow.minusDays(1).toString("yyyy-MM-dd")

            val params = GetCertificationInfoParams()
            params.dateFrom = dateFrom
            params.dateTo = dateTo
            val resource = Resource.fromCall(RetrofitManager.getApi()
                    .getSignsInfo(params.toRequestBody(), params.buildCheckSum(params.toXmlString())))

            log("[CERTIFICATION]: [INFO_GET]: ${resource.inspect()}")

            if (resource.isSuccessfull) {
                val response = resource.data!!
                RealmProvider.readOnlyTransaction { realm: Realm ->

                    val signedDays = getSignedDays(realm)
                    if (!signedDays.isEmpty()) { // if has signed, filter out
                        val dates: MutableList<String> = ArrayList(signedDays.size)
                        for (historyDay in signedDays) {
                            dates.add(historyDay.date)
                        }

                        log("[CERTIFICATION]: [INFO_GET]: signed dates size ${dates.size}")
                        // Dates signed locally are dropped even if the server still lists them, so
                        // a day signed offline and not yet synced is not offered again.
                        val filtered = response.infos.filter { !dates.contains(it.date) }
                        log("[CERTIFICATION]: [INFO_GET]: filter result ${filtered.size}")
                        for (filtere in filtered) {
                            log("[CERTIFICATION]: $filtere")
                        }
                        response.infos.clear()
                        response.infos.addAll(filtered)
                        resource.data = response
                    }
                }
                liveData.postValue(resource)
            } else {

                // If the request fails, this falls back to local data and posts it as a success so
                // the screen still works offline. It lists the days from
                // DateTimeUtil.daysBetweenDates between 13 days ago and now that have a HistoryDay
                // but no signature.
                RealmProvider.readOnlyTransaction { realm: Realm ->
                    val now = DateTimeUtil.homeTimeNow()
                    val cert = CertificationInfoResponse()
                    val historyDays: RealmResults<HistoryDay> = realm
                            .where(HistoryDay::class.java)
                            .equalTo("driverId", UserData.driver.driverId).findAll()

                    val daysBetweenDates = DateTimeUtil.daysBetweenDates(now.minusDays(13), now)

                    for (it in daysBetweenDates) {
                        log("[CERTIFICATION]: [DATE]: it")

                        val day = historyDays.where().equalTo("date", it.toString("yyyy-MM-dd")).findFirst()
                        if (day != null && day.signature == null) {
                            cert.infos.add(day.toCertificationInformation())
                        }
                    }

                    success(liveData, cert)
                }
            }
        }
    }

    /**
     * Posts a detached copy of the date's stored signature, or a NO_SIGN_FOR_DAY error when the
     * day has none.
     */
    fun getSignForDate(date: String, liveData: MutableLiveData<Resource<Sign>>) {
        log("[GET_SIGN] :: date $date")

        AppExecutors.networkIO().execute {
            Realm.getDefaultInstance().use { realm ->
                val dayForDate = DBManager.getInstance().getHistoryDayForDate(realm, date)
                // Copying out of Realm keeps the sign usable after the realm closes at the end of
                // use.
                val sign = dayForDate.signature?.let { if (RealmObject.isManaged(it)) realm.copyFromRealm(it) else it }
                log("[GET_SIGN] :: HistoryDay found. Has sign? -> ${sign != null}")
                // The bitmap is built here on the worker thread, so observers receive a ready
                // image. The Boolean result is not checked.
                sign?.produceBitmap()

                if (sign != null) {
                    liveData.postValue(Resource.success(sign))
                } else {
                    liveData.postValue(Resource.error(NO_SIGN_FOR_DAY))
                }
            }
        }
    }

    /**
     * A cached UserData.driver.driverSign is posted at once, without producing a bitmap. Otherwise
     * the driver info in the database is used: a detached copy is posted only when produceBitmap
     * returns true, and the NO_TEMPLATE_SIGN_FOR_DAY error otherwise. If the driver info or its
     * sign is absent, nothing is posted.
     */
    fun getTemplateSign(liveData: MutableLiveData<Resource<Sign>>) {
        AppExecutors.diskIO().execute {
            RealmProvider.readOnlyTransaction { realm: Realm ->
                val driver = UserData.driver
                driver.driverSign?.let {
                    liveData.postValue(Resource.success(it))
                    log("[GET_TEMPLATE_SIGN] :: fetched cashed sign from UserData")
                }
                if (driver.driverSign == null) {
                    val driverInfoByInternalIdFromDbSync = DBManager.getInstance()
                            .getDriverInfoByInternalIdFromDbSync(realm, Pref.getDriverId())
                    if (driverInfoByInternalIdFromDbSync != null) {
                        val sign = driverInfoByInternalIdFromDbSync.driverSign
                        if (sign != null) {
                            val signCopy = if (RealmObject.isManaged(sign)) realm.copyFromRealm(sign) else sign
                            if (signCopy.produceBitmap()) {
                                log("[GET_TEMPLATE_SIGN] :: template exists")
                                liveData.postValue(Resource.success(signCopy))
                            } else {
                                log("[GET_TEMPLATE_SIGN] :: no template")
                                liveData.postValue(Resource.error(NO_TEMPLATE_SIGN_FOR_DAY))
                            }
                        } else {
                            log("[GET_TEMPLATE_SIGN] :: no template")
                        }
                    }
                }
            }
        }
    }

    /**
     * For each date key, this clears the signature on that date's HistoryDay inside realm.write.
     * The date is added to UserData.datesToRemakeSign only when invalidateSignature returns true.
     */
    fun invalidateSignForDateKeys(realm: Realm, vararg dateKey: String) {
        for (s in dateKey) {
            log("invalidateSignForDateKeys: $s")
            val dayForDate = DBManager.getInstance().getHistoryDayForDate(realm, s)

            realm.write {
                if (dayForDate.invalidateSignature()) {
                    UserData.datesToRemakeSign.add(s)
                }
            }
        }
    }

    /**
     * Saves a newly drawn signature for dateKey together with the current location. In one
     * transaction the Sign is marked needSync, becomes the driver's template in DriverInfo, is
     * cached in UserData, and is attached to the day.
     */
    fun saveSign(signBitmap: Bitmap, dateKey: String, database: EldDatabase, liveData: MutableLiveData<Resource<Sign>>) {
        loading(liveData)
        LocationFetchTask(false, false, object : LocationFetchTask.LocationFetchCallback<Any> {
            override fun doInBackground(eldLocation: ELDLocation?, bestAvailableTime: DateTime): Any {
                UserData.datesToRemakeSign.remove(dateKey)

                return Realm.getDefaultInstance().use { realm ->
                    realm.executeTransaction {
                        UserData.datesToRemakeSign.remove(dateKey)
                        val sign = Sign()

                        val base64Sign = EventsManager.bitmapToBase64(signBitmap)

                        sign.time = dateKey
                        sign.sign = base64Sign
                        sign.needSync = true
                        // With no location, an empty coordinate string is stored.
                        sign.eldFormattedCoordinates = eldLocation?.eldFormattedCoordinates ?: ""

                        log("[SAVE_SIGN]: created signature")
                        val info = DBManager.getInstance().getDriverInfoByInternalIdFromDbSyncManaged(realm, Pref.getDriverId())
                        // Each copyToRealm call yields a managed object linked from DriverInfo or
                        // the HistoryDay. UserData keeps the unmanaged sign, so it stays usable
                        // after the realm closes.
                        val realmSign = realm.copyToRealm(sign)
                        if (info != null) {
                            info.driverSign = realmSign
                            log("[SAVE_SIGN]: updated DriverInfo")
                        }
                        UserData.driver.driverSign = sign
                        val dayForDate = DBManager.getInstance().getHistoryDayForDate(realm, dateKey)
                        dayForDate.setSignature(realm.copyToRealm(sign))
                        log("[SAVE_SIGN]: attached to the HistoryDay ${dayForDate.date}")

                        UserData.selectedDayHos?.refresh(database, realm)
                        success(liveData, sign)
                    }
                }
            }
        }, null)
    }

    /**
     * Certifies several days with one signature. It first writes the signature to the driver's
     * info and to each matching HistoryDay, then sends one SignMultipleItem that lists all the
     * dates.
     */
    fun signMany(location: ELDLocation?, sign: Bitmap, dates: List<CertificationInformation>,
                 liveData: MutableLiveData<Resource<BaseEldResponse>>) {
        AppExecutors.networkIO().execute {
            val part1 = System.currentTimeMillis()
            log("[CERTIFICATION]: [ACTION]: begin")

            loading(liveData)
            val nowString = DateTimeUtil.getUtcNowIsoString()
            val base64 = EventsManager.bitmapToBase64(sign)

            val signMultipleItem = SignMultipleItem()
            signMultipleItem.driverId = UserData.driver.driverId
            signMultipleItem.coordinates = Validator.getValidString(location?.eldFormattedCoordinates)
            signMultipleItem.time = nowString

            val cdataParam = CdataParam()
            cdataParam.sign = base64
            cdataParam.mimeType = "image/png"
            signMultipleItem.cdataParam = cdataParam
            signMultipleItem.dates.addAll(dates.map { it.date })

            val localSign = Sign()
            localSign.eldFormattedCoordinates = signMultipleItem.coordinates
            localSign.sign = base64

            // The local write comes before the request, so the days show as signed even when the
            // server cannot be reached.
            RealmProvider.writeReadTransaction {
                val info = DBManager.getInstance().getDriverInfoByInternalIdFromDbSyncManaged(it, UserData.driver.driverId)
                info?.driverSign = it.copyToRealm(localSign)
                UserData.driver.driverSign = localSign

                log("[CERTIFICATION]: [ACTION]: begin db signs update")
                var count = 0
                // Dates without a HistoryDay for this driver are skipped. localSign is reused,
                // with its time set to each date before copying, so every day gets its own row
                // stamped with its own date.
                for (date in dates) {
                    val day = it.where(HistoryDay::class.java)
                            .equalTo("driverId", UserData.driver.driverId).findAll()
                            .where().equalTo("date", date.date).findFirst()
                    if (day != null) {
                        localSign.time = date.date
                        day.signature = it.copyToRealm(localSign)
                        count++
                        log("[CERTIFICATION]: [ACTION]: saved for history day ${date.date}")
                    }
                }
                log("[CERTIFICATION]: [ACTION]: updated in db $count")
            }

            val params = SignMultipleParams()
            params.items.add(signMultipleItem)
            log("[CERTIFICATION]: [ACTION]: created params. Start request...")
            val resource = signManyRequest(params)
            // A failed request is stored for syncCertifications and then reported as SUCCESS, so
            // the caller treats the days as certified.
            if (resource.status != ResourceStatus.SUCCESS) {
                RealmProvider.writeReadTransaction {
                    it.copyToRealmOrUpdate(signMultipleItem)
                    resource.status = ResourceStatus.SUCCESS
                    log("[CERTIFICATION]: [ACTION]: request failed! copied to realm $signMultipleItem")
                }
            }

            liveData.postValue(resource)
            log("[CERTIFICATION]: [ACTION]: done in ${System.currentTimeMillis() - part1}")
        }
    }

    /**
     * Sends the batch synchronously and turns any thrown exception into an error resource. The
     * same UTC timestamp is sent as a request field and also goes into the checksum.
     */
    @WorkerThread
    fun signManyRequest(params: SignMultipleParams): Resource<BaseEldResponse> {
        val nowString = DateTimeUtil.getUtcNowIsoString()
        val base: Resource<BaseEldResponse>
        try {
            log("[CERTIFICATION]: [REQUEST]: ${params.logXmlString()}")

            base = Resource.fromResponse(RetrofitManager.getApi().signMany(params.toRequestBody(), nowString, params.buildCheckSum(nowString, params.toXmlString())).execute().body())

            log("[CERTIFICATION]: [REQUEST]: ${base.inspect()}")
        } catch (e: Exception) {
            log("[CERTIFICATION]: [REQUEST]: Exception $e")
            return Resource.error(e)
        }
        return base
    }

    /**
     * Resends all queued certifications of the current driver in one request and deletes the
     * queued rows only when it succeeds. The request blocks, so this runs off the main thread.
     */
    fun syncCertifications(realm: Realm) {
        // A snapshot fixes the set of rows, so the rows that are deleted are the rows that were
        // sent.
        val needSync = getNotSyncedCertifications(realm).createSnapshot()
        log("[CERTIFICATION]: [SYNC]: need sync ${needSync.size}")

        if (!needSync.isEmpty()) {
            val params = SignMultipleParams()
            for (item in needSync) {
                // Detached copies keep the request body independent of the managed rows that are
                // deleted afterwards.
                params.items.add(realm.copyFromRealm(item))
            }
            log("[CERTIFICATION]: [SYNC]: need sync $params")

            val resource = signManyRequest(params)
            if (resource.status == ResourceStatus.SUCCESS) {
                realm.executeTransaction {
                    val deleted = needSync.deleteAllFromRealm()
                    log("[CERTIFICATION]: [SYNC]: deleted?  $deleted")
                }
            }
        }
    }
}
