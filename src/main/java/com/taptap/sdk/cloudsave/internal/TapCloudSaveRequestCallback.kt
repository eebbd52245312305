/*
 * One interface covers every request kind, so an implementer must supply all methods, though a
 * request uses only its own success method or onRequestError.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData

/** Hears the result of one request; each request calls one of these. */
interface TapCloudSaveRequestCallback {
    fun onArchiveCreated(archive: ArchiveData)
    fun onArchiveUpdated(archive: ArchiveData)
    fun onArchiveDeleted(archive: ArchiveData)
    fun onArchiveListResult(archives: List<ArchiveData>)
    fun onArchiveDataResult(data: ByteArray)
    fun onArchiveCoverResult(cover: ByteArray)
    fun onRequestError(code: Int, message: String)
}
