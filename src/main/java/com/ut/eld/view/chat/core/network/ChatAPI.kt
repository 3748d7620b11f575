/*
 * Retrofit declarations for the chat endpoints. sync posts a body with time and hash query values,
 * getContacts fetches contacts for a phone number, and activatePhoneNo calls whatever URL the
 * caller passes, which replaces the relative path.
 */
package com.ut.eld.view.chat.core.network

import com.ut.eld.api.body.BaseEldResponse
import com.ut.eld.api.body.ChatResponse
import com.ut.eld.view.chat.core.model.ContactResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ChatAPI {

    @POST("chat/sync/{phoneNo}")
    fun sync(
        @Path("phoneNo") phoneNo: String,
        @Query("t") timeString: String,
        @Query("h") hash: String,
        @Body body: RequestBody
    ): Call<ChatResponse>

    @GET("chat/contacts/{phoneNo}")
    fun getContacts(
        @Path("phoneNo") phoneNo: String,
        @Query("h") hash: String
    ): Call<ContactResponse>

    @GET
    fun activatePhoneNo(@Url url: String): Call<BaseEldResponse>
}
