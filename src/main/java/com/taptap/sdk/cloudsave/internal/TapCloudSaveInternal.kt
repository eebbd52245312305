/*
 * Handles cloud-save requests: it creates, updates, deletes, lists and downloads archives, and
 * each request body is handed to runAsync. Every request gets a fresh session id, records a
 * tracker start event and then passes a login check. It then calls TapCloudSaveRemote, decodes a
 * BaseResponse envelope, and decodes its data into either a result model or a CloudSaveError
 * before reporting through the per-call TapCloudSaveRequestCallback. A separate list of
 * TapCloudSaveCallback listeners receives bare status codes through notifyResult. onInit must run
 * for login status changes to push the SDK token, or null, to the remote layer.
 */
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.cloudsave.internal.model.ArchiveListResponse
import com.taptap.sdk.cloudsave.internal.model.CloudSaveError
import com.taptap.sdk.cloudsave.internal.model.CloudSaveToken
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.toByteArray
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

internal object TapCloudSaveInternal {
    /**
     * Looked up once on first use; if the service is not found this stays null, so checkLogin
     * fails on every call and onInit registers nothing.
     */
    private val loginService: LoginService? by lazy {
        ServiceManager.getService(LoginService::class.java)
    }

    /**
     * A copy-on-write list lets register, unregister and notifyResult run from different threads
     * without a ConcurrentModificationException while iterating.
     */
    private val cloudSaveCallbacks: MutableList<TapCloudSaveCallback> = CopyOnWriteArrayList()

    /**
     * Treats a null or empty access-token kid as logged out. It then broadcasts 300001 to the
     * registered listeners and returns false. In that case the per-call request callback is never
     * invoked, and callers only record a tracker failure.
     */
    internal fun checkLogin(): Boolean {
        val token = loginService?.currentTapAccount?.accessToken?.kid
        if (token.isNullOrEmpty()) {
            notifyResult(300001)
            logInfo("未登录，请先登录")
            return false
        }
        return true
    }

    fun createArchive(
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        // The same session id links the start event to whichever success or failure event ends
        // this call.
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("createArchive", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("createArchive", sessionId, null, "not login")
            return@runAsync
        }
        try {
            // Reads the whole archive into memory; a missing or unreadable file throws and is
            // reported by the catch below with code -1.
            val archive = File(archiveFilePath).toByteArray()
            // A null or empty cover path means no cover is uploaded, and the remote call receives
            // null.
            val cover = if (archiveCoverPath.isNullOrEmpty()) null else {
                File(archiveCoverPath).toByteArray()
            }
            // When toJson yields null, the literal fallback text is sent in the metadata slot
            // instead of serialized metadata.
            val result = TapCloudSaveRemote.createSave(
                toJson(archiveMetadata) ?: "json convert error",
                archive,
                cover
            )
            // The result is null when the reply is empty or not a valid envelope, which leads to
            // the -1 branch further down.
            val response = fromJson<BaseResponse>(result)
            if (response != null) {
                if (response.success) {
                    // If the data cannot be decoded, error() throws an IllegalStateException with
                    // that message, and the catch reports it as code -1.
                    val archiveData = fromJson<ArchiveData>(response.data)
                    archiveData?.let {
                        CloudSaveTracker.trackSuccess("createArchive", sessionId)
                        // The server's archive record is returned with the caller's name, summary,
                        // extra and playtime copied over it, so the callback sees the metadata as
                        // submitted.
                        callback.onArchiveCreated(
                            it.copy(
                                name = archiveMetadata.name,
                                summary = archiveMetadata.summary,
                                extra = archiveMetadata.extra,
                                playtime = archiveMetadata.playtime
                            )
                        )
                    } ?: error("数据解析异常")
                } else {
                    // On an unsuccessful envelope, the server's own error code is forwarded, while
                    // the message gets a localized prefix.
                    val cloudSaveError = fromJson<CloudSaveError>(response.data)
                    cloudSaveError?.let {
                        CloudSaveTracker.trackFail(
                            "createArchive",
                            sessionId,
                            it.code,
                            it.msg
                        )
                        callback.onRequestError(
                            it.code,
                            "创建存档失败: ${cloudSaveError.msg}"
                        )
                    } ?: error("数据解析异常")
                }
            } else {
                CloudSaveTracker.trackFail(
                    "createArchive",
                    sessionId,
                    null,
                    "创建存档失败: 数据解析异常"
                )
                callback.onRequestError(-1, "创建存档失败: 数据解析异常")
            }
            // This line is reached only when no exception was thrown, so failed parses are logged
            // by the tracker but not here.
            logInfo("createArchive result: $result")
        } catch (e: Throwable) {
            // The callbacks above run inside the try. An exception thrown by onArchiveCreated or
            // onRequestError is therefore also caught here and reported again as code -1.
            CloudSaveTracker.trackFail(
                "createArchive",
                sessionId,
                null,
                "创建存档失败: ${e.message}"
            )
            callback.onRequestError(-1, "创建存档失败: ${e.message}")
        }
    }

    /**
     * Follows the same envelope, error and tracking pattern as createArchive; the server's
     * ArchiveData for the removed archive is passed on unchanged.
     */
    fun deleteArchive(archiveUUID: String, callback: TapCloudSaveRequestCallback) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("deleteArchive", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("deleteArchive", sessionId, null, "not login")
            return@runAsync
        }
        try {
            // The UUID is passed through as given; an empty or unknown id is left to the server to
            // reject through the error envelope.
            val result = TapCloudSaveRemote.deleteSave(archiveUUID)
            val response = fromJson<BaseResponse>(result)
            if (response != null) {
                if (response.success) {
                    val archiveData = fromJson<ArchiveData>(response.data)
                    archiveData?.let {
                        CloudSaveTracker.trackSuccess("deleteArchive", sessionId)
                        callback.onArchiveDeleted(it)
                    } ?: error("数据解析异常")
                } else {
                    val cloudSaveError = fromJson<CloudSaveError>(response.data)
                    cloudSaveError?.let {
                        CloudSaveTracker.trackFail(
                            "deleteArchive",
                            sessionId,
                            it.code,
                            "删除存档失败: ${cloudSaveError.msg}"
                        )
                        callback.onRequestError(
                            it.code,
                            "删除存档失败: ${cloudSaveError.msg}"
                        )
                    } ?: error("数据解析异常")
                }
            } else {
                CloudSaveTracker.trackFail(
                    "deleteArchive",
                    sessionId,
                    null,
                    "删除存档失败: 数据解析异常"
                )
                callback.onRequestError(-1, "删除存档失败: 数据解析异常")
            }
            logInfo("deleteArchive result: $result")
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                "deleteArchive",
                sessionId,
                null,
                "删除存档失败: ${e.message}"
            )
            callback.onRequestError(-1, "删除存档失败: ${e.message}")
        }
    }

    /**
     * Downloads a cover as raw bytes rather than JSON, so the outcome is carried in a leading
     * status byte instead of the envelope's success flag.
     */
    fun getArchiveCover(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("getArchiveCover", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("getArchiveCover", sessionId, null, "not login")
            return@runAsync
        }
        try {
            // The first byte is the status and the rest is the payload. For example, [0, 7, 9]
            // gives status 0 and data [7, 9]. An empty array makes allResult[0] throw, which is
            // reported as -1.
            val allResult = TapCloudSaveRemote.readCover(archiveUUID, archiveFileID)
            val status = allResult[0]
            val data = allResult.copyOfRange(1, allResult.size)
            if (status == 0.toByte()) {
                CloudSaveTracker.trackSuccess("getArchiveCover", sessionId)
                callback.onArchiveCoverResult(data)
            } else {
                // Any non-zero status means the payload is a JSON error envelope. It is decoded
                // with the platform default charset, and the envelope's success flag is not
                // consulted.
                val dataStr = String(data)
                val resp = fromJson<BaseResponse>(dataStr)
                if (resp != null) {
                    val cloudSaveError = fromJson<CloudSaveError>(resp.data)
                    cloudSaveError?.let {
                        CloudSaveTracker.trackFail(
                            "getArchiveCover",
                            sessionId,
                            it.code,
                            "获取封面失败: ${cloudSaveError.msg}"
                        )
                        callback.onRequestError(it.code, "获取封面失败: ${cloudSaveError.msg}")
                    } ?: error("数据解析异常")
                } else error("数据解析异常")
            }
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                "getArchiveCover",
                sessionId,
                null,
                "获取封面失败: ${e.message}"
            )
            callback.onRequestError(-1, "获取封面失败: ${e.message}")
        }
    }

    /**
     * Mirrors getArchiveCover, but reads the archive content through readSave; a status byte of 0
     * delivers the remaining bytes as the save data.
     */
    fun getArchiveData(
        archiveUUID: String,
        archiveFileID: String,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("getArchiveData", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("getArchiveData", sessionId, null, "not login")
            return@runAsync
        }
        try {
            val allResult = TapCloudSaveRemote.readSave(archiveUUID, archiveFileID)
            val status = allResult[0]
            val data = allResult.copyOfRange(1, allResult.size)
            if (status == 0.toByte()) {
                CloudSaveTracker.trackSuccess("getArchiveData", sessionId)
                callback.onArchiveDataResult(data)
            } else {
                val dataStr = String(data)
                val resp = fromJson<BaseResponse>(dataStr)
                if (resp != null) {
                    val cloudSaveError = fromJson<CloudSaveError>(resp.data)
                    cloudSaveError?.let {
                        CloudSaveTracker.trackFail(
                            "getArchiveData",
                            sessionId,
                            it.code,
                            "获取存档失败: ${cloudSaveError.msg}"
                        )
                        callback.onRequestError(it.code, "获取存档失败: ${cloudSaveError.msg}")
                    } ?: error("数据解析异常")
                } else error("数据解析异常")
            }
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                "getArchiveData",
                sessionId,
                null,
                "获取存档失败: ${e.message}"
            )
            callback.onRequestError(-1, "获取存档失败: ${e.message}")
        }
    }

    fun getArchiveList(callback: TapCloudSaveRequestCallback) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("getArchiveList", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("getArchiveList", sessionId, null, "not login")
            return@runAsync
        }
        try {
            // The list reply uses the JSON envelope; on success, only the saves field of
            // ArchiveListResponse reaches the callback.
            val result = TapCloudSaveRemote.listSaves()
            val resp = fromJson<BaseResponse>(result)
            if (resp != null) {
                if (resp.success) {
                    val archiveListResponse =
                        fromJson<ArchiveListResponse>(resp.data)
                    archiveListResponse?.let {
                        CloudSaveTracker.trackSuccess("getArchiveList", sessionId)
                        callback.onArchiveListResult(it.saves)
                    } ?: error("数据解析异常")
                } else {
                    val cloudSaveError =
                        fromJson<CloudSaveError>(resp.data)
                    cloudSaveError?.let {
                        CloudSaveTracker.trackFail(
                            "getArchiveList",
                            sessionId,
                            it.code,
                            "获取存档列表失败: ${cloudSaveError.msg}"
                        )
                        callback.onRequestError(it.code, "获取存档列表失败: ${cloudSaveError.msg}")
                    } ?: error("数据解析异常")
                }
            } else {
                CloudSaveTracker.trackFail(
                    "getArchiveList",
                    sessionId,
                    null,
                    "获取存档列表失败: 数据解析异常"
                )
                callback.onRequestError(-1, "获取存档列表失败: 数据解析异常")
            }
            logInfo("getArchiveList result: $result")
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                "getArchiveList",
                sessionId,
                null,
                "获取存档列表失败: ${e.message}"
            )
            callback.onRequestError(-1, "获取存档列表失败: ${e.message}")
        }
    }

    /**
     * Copies the listeners into an array before iterating, so a listener that registers or
     * unregisters during onResult does not change this pass.
     */
    fun notifyResult(result: Int) {
        cloudSaveCallbacks.toTypedArray().forEach { it.onResult(result) }
    }

    /**
     * Kept in a field so that onInit registers this one instance with the login service.
     */
    private val loginCallback = object : TapTapLoginCallback {
        override fun onLoginStatusChange(status: Int) {
            logInfo("onLoginStatusChange: status=$status")
            var cloudSaveToken: String? = null
            // 200001 forwards the current SDK token, 200004 clears it, other statuses are ignored
            when (status) {
                200001 -> {
                    val sdkToken =
                        loginService?.currentTapAccount?.sdkToken ?: return
                    // Only the kid and macKey are forwarded, serialized as CloudSaveToken. If
                    // serialization fails, the fallback text is stored as the token.
                    cloudSaveToken = toJson(CloudSaveToken(sdkToken.kid, sdkToken.macKey))
                        ?: "json convert error"
                }
                200004 -> {}
                else -> return
            }
            // Reached only for 200001 with a token, or for 200004, where cloudSaveToken is still
            // null.
            TapCloudSaveRemote.updateSdkToken(cloudSaveToken)
        }
    }

    /**
     * Until this runs, login status changes never reach TapCloudSaveRemote, and remote calls
     * proceed with whatever token it already holds.
     */
    fun onInit() {
        loginService?.registerTapLoginCallback(loginCallback)
    }

    /**
     * Clearing first means a new registration replaces any earlier listener, so at most one is
     * normally held. Right after the clear, the contains check finds the callback only if another
     * thread re-added it in between.
     */
    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {
        cloudSaveCallbacks.clear()
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("registerCloudSaveCallback", sessionId)
        if (!cloudSaveCallbacks.contains(callback)) {
            CloudSaveTracker.trackSuccess("registerCloudSaveCallback", sessionId)
            cloudSaveCallbacks.add(callback)
        } else {
            CloudSaveTracker.trackFail(
                "registerCloudSaveCallback",
                sessionId,
                null,
                "callback has already registered"
            )
        }
    }

    /**
     * Success is tracked whether or not the callback was registered; removing a callback that is
     * absent leaves the list unchanged.
     */
    fun unregisterCloudSaveCallback(callback: TapCloudSaveCallback) {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("unregisterCloudSaveCallback", sessionId)
        CloudSaveTracker.trackSuccess("unregisterCloudSaveCallback", sessionId)
        cloudSaveCallbacks.remove(callback)
    }

    /**
     * Same flow as createArchive with the target UUID added. Here the server's ArchiveData goes to
     * onArchiveUpdated without overlaying the caller's metadata.
     */
    fun updateArchive(
        archiveUUID: String,
        archiveMetadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback
    ) = runAsync {
        val sessionId = generateSessionId()
        CloudSaveTracker.trackStart("updateArchive", sessionId)
        if (!checkLogin()) {
            CloudSaveTracker.trackFail("updateArchive", sessionId, null, "not login")
            return@runAsync
        }
        try {
            // The archive is read before the remote call; a missing file throws and produces code
            // -1 with the exception message.
            val archive = File(archiveFilePath).toByteArray()
            val cover = if (archiveCoverPath.isNullOrEmpty()) null else {
                File(archiveCoverPath).toByteArray()
            }
            val result = TapCloudSaveRemote.updateSave(
                archiveUUID,
                toJson(archiveMetadata) ?: "json convert error",
                archive,
                cover
            )
            val response = fromJson<BaseResponse>(result)
            if (response != null) {
                if (response.success) {
                    val archiveData = fromJson<ArchiveData>(response.data)
                    archiveData?.let {
                        CloudSaveTracker.trackSuccess("updateArchive", sessionId)
                        // The server's ArchiveData is passed to onArchiveUpdated as returned, so
                        // any fields the server omits arrive unset.
                        callback.onArchiveUpdated(it)
                    } ?: error("数据解析异常")
                } else {
                    val cloudSaveError = fromJson<CloudSaveError>(response.data)
                    cloudSaveError?.let {
                        CloudSaveTracker.trackFail(
                            "updateArchive",
                            sessionId,
                            it.code,
                            "更新存档失败: ${cloudSaveError.msg}"
                        )
                        callback.onRequestError(
                            it.code,
                            "更新存档失败: ${cloudSaveError.msg}"
                        )
                    } ?: error("数据解析异常")
                }
            } else {
                CloudSaveTracker.trackFail(
                    "updateArchive",
                    sessionId,
                    null,
                    "更新存档失败: 数据解析异常"
                )
                callback.onRequestError(-1, "更新存档失败: 数据解析异常")
            }
            logInfo("updateArchive result: $result")
        } catch (e: Throwable) {
            CloudSaveTracker.trackFail(
                "updateArchive",
                sessionId,
                null,
                "更新存档失败: ${e.message}"
            )
            callback.onRequestError(-1, "更新存档失败: ${e.message}")
        }
    }

    // Encodes with TapJson; logs and yields null on failure
    private inline fun <reified T> toJson(value: T): String? {
        return try {
            val json = TapJson.json
            // The serializer is resolved from TapJson's module with the reified type, so
            // contextual serializers registered there are used as well as generated ones.
            json.encodeToString(json.serializersModule.serializer<T>(), value)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
    }

    // Decodes a non-empty string with TapJson; logs and yields null on failure
    private inline fun <reified T> fromJson(str: String?): T? {
        // A null or empty string returns null without logging; only malformed input reaches the
        // logged catch below.
        if (str.isNullOrEmpty()) return null
        return try {
            val json = TapJson.json
            json.decodeFromString(json.serializersModule.serializer<T>(), str)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
    }

    // Decodes a JSON element with TapJson; logs and yields null on failure
    private inline fun <reified T> fromJson(element: JsonElement?): T? {
        // A null element returns null without logging, which callers above turn into the "数据解析异常"
        // failure path.
        if (element == null) return null
        return try {
            val json = TapJson.json
            json.decodeFromJsonElement(json.serializersModule.serializer<T>(), element)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", null, e)
            null
        }
    }

}
