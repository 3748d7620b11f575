package com.ut.eld.view.editRequests

/** What EditRequestsRepository.fetch returns: the same items the screens pass around. */
typealias NetworkEditRequest = com.ut.eld.view.editRequests.model.EditRequest
