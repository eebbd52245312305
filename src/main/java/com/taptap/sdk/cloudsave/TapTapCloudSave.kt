/*
 * A thin facade. Each @JvmStatic method passes its arguments unchanged to TapCloudSaveInternal, so
 * Java can call TapTapCloudSave.createArchive without going through INSTANCE. Each request's
 * outcome comes back through the TapCloudSaveRequestCallback passed in. Registered
 * TapCloudSaveCallback listeners hear state codes that belong to no single request.
 */
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveInternal
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback

/**
 * Cloud saves for apps, once TapTapSdk.init has run. Requests answer on a background thread.
 */
object TapTapCloudSave {
    @JvmStatic
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) =
        TapCloudSaveInternal.registerCloudSaveCallback(callback)

    @JvmStatic
    fun unregisterCloudSaveCallback(callback: TapCloudSaveCallback) =
        TapCloudSaveInternal.unregisterCloudSaveCallback(callback)

    /**
     * archiveCoverPath may be null for a save without a cover; the file path is required.
     */
    @JvmStatic
    fun createArchive(
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) {
        TapCloudSaveInternal.createArchive(metadata, archiveFilePath, archiveCoverPath, callback)
    }

    @JvmStatic
    fun updateArchive(
        archiveUUID: String,
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) {
        TapCloudSaveInternal.updateArchive(
            archiveUUID, metadata, archiveFilePath, archiveCoverPath, callback
        )
    }

    @JvmStatic
    fun deleteArchive(archiveUUID: String, callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.deleteArchive(archiveUUID, callback)
    }

    @JvmStatic
    fun getArchiveList(callback: TapCloudSaveRequestCallback) {
        TapCloudSaveInternal.getArchiveList(callback)
    }

    /**
     * archiveFileID is the fileId of an ArchiveData from a list, create or update result, passed
     * with its uuid.
     */
    @JvmStatic
    fun getArchiveData(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) {
        TapCloudSaveInternal.getArchiveData(archiveUUID, archiveFileID, callback)
    }

    @JvmStatic
    fun getArchiveCover(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) {
        TapCloudSaveInternal.getArchiveCover(archiveUUID, archiveFileID, callback)
    }
}
