/*
 * Declares one Retrofit upload call that posts raw bytes as application/octet-stream to
 * chat/upload/{phoneNo}. It sends the file name in a content-disposition header, and the h query
 * value is added without further URL encoding.
 */
package com.ut.eld.view.chat.core.network

import com.ut.eld.view.chat.core.model.AttachmentResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AttachmentsApi {

    @Headers("Content-Type: application/octet-stream")
    @POST("chat/upload/{phoneNo}")
    fun uploadAttachment(
        @Path("phoneNo") phoneNo: String,
        @Header("content-disposition") fileName: String,
        @Query("id") id: String,
        @Query("h", encoded = true) checksSum: String,
        @Body body: RequestBody
    ): Call<AttachmentResponse>
}
