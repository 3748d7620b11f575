package com.ut.eld.api

/**
 * The name RetrofitModule knows DateFormatTransformer by.
 */
class DateFormatTransformerKt : DateFormatTransformer()
