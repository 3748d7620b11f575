/*
 * Hands every request to the next chain step untouched and returns its response as is.
 */
package com.ut.eld.api.intercept

import com.ut.eld.view.Loggable

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Passes requests through unchanged.
 */
class HostInterceptor : Interceptor, Loggable {

  override fun intercept(chain: Interceptor.Chain): Response {
    return chain.proceed(chain.request())
  }

}
