package com.ut.eld

import androidx.lifecycle.MutableLiveData
import com.ut.eld.api.Resource
import com.ut.eld.api.body.LoginResponse

/** The login screen's state: loading, then the server's answer to the logon. */
typealias EldLiveData = MutableLiveData<Resource<LoginResponse>>
