// Stand-in for the native library cloudsave_sdk and the cloud save server behind it: keeps each
// archive's metadata, data and cover as files under the init config's data_dir, in a folder for the
// player whose sdk token it is, and answers in the library's forms (BaseResponse JSON; reads: a
// status byte, then the bytes or the error JSON).
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.internal.model.ArchiveListResponse
import com.taptap.sdk.cloudsave.internal.model.CloudSaveError
import com.taptap.sdk.cloudsave.internal.model.CloudSaveToken
import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapLogin
import java.io.File
import java.net.URLEncoder
import java.util.UUID
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object TapCloudSaveRemote {
    private const val BAD_REQUEST = 400
    private const val NO_TOKEN = 401
    private const val NOT_FOUND = 404
    private const val META = "meta.json"
    private const val SAVE = "save"
    private const val COVER = "cover"
    private const val CREATED = "created.txt"

    private class RemoteError(val code: Int, override val message: String) : Exception(message)

    private val json = TapJson.json
    private var dataDir: File? = null
    private var token: CloudSaveToken? = null

    /** Takes data_dir and sdk_token from the config; 0 when set up, -1 for a bad config. */
    @Synchronized
    fun initialize(config: String): Int = try {
        val root = json.parseToJsonElement(config).jsonObject
        dataDir = File(root.getValue("data_dir").jsonPrimitive.content).apply { mkdirs() }
        val sdkToken = root["sdk_token"]?.jsonObject
        val kid = sdkToken?.get("kid")?.jsonPrimitive?.contentOrNull
        val key = sdkToken?.get("key")?.jsonPrimitive?.contentOrNull
        token = if (kid != null && key != null) CloudSaveToken(kid, key) else null
        0
    } catch (e: Exception) {
        -1
    }

    /** A CloudSaveToken JSON after a login, null after a logout. */
    @Synchronized
    fun updateSdkToken(tokenJson: String?) {
        token = tokenJson?.let { runCatching { json.decodeFromString<CloudSaveToken>(it) }.getOrNull() }
    }

    @Synchronized
    fun createSave(metadata: String, save: ByteArray, cover: ByteArray?): String = answer {
        write(UUID.randomUUID().toString(), metadata, save, cover, null)
    }

    @Synchronized
    fun updateSave(uuid: String, metadata: String, save: ByteArray, cover: ByteArray?): String =
        answer { write(uuid, metadata, save, cover, find(uuid)) }

    @Synchronized
    fun deleteSave(uuid: String): String = answer {
        find(uuid).also { archiveDir(uuid).deleteRecursively() }
    }

    @Synchronized
    fun listSaves(): String = answer {
        // The player's archives in the order they were made, from the list that creation appends to.
        val created = File(playerDir(), CREATED)
        val uuids = if (created.isFile) created.readLines() else emptyList()
        ArchiveListResponse(uuids.filter { File(archiveDir(it), META).isFile }.map { find(it) })
    }

    @Synchronized
    fun readSave(uuid: String, fileId: String): ByteArray = read(uuid, fileId, SAVE)

    @Synchronized
    fun readCover(uuid: String, fileId: String): ByteArray = read(uuid, fileId, COVER)

    private fun read(uuid: String, fileId: String, name: String): ByteArray = try {
        if (find(uuid).fileId != fileId) throw RemoteError(NOT_FOUND, "file not found")
        val file = File(archiveDir(uuid), name)
        if (!file.isFile) throw RemoteError(NOT_FOUND, "$name not found")
        byteArrayOf(0) + file.readBytes()
    } catch (e: RemoteError) {
        byteArrayOf(1) + failure(e).toByteArray(Charsets.UTF_8)
    }

    private fun write(
        uuid: String,
        metadata: String,
        save: ByteArray,
        cover: ByteArray?,
        old: ArchiveData?
    ): ArchiveData {
        val player = playerDir()
        val meta = try {
            json.decodeFromString<ArchiveMetadata>(metadata)
        } catch (e: IllegalArgumentException) {
            throw RemoteError(BAD_REQUEST, "invalid metadata")
        }
        val dir = File(player, uuid).apply { mkdirs() }
        File(dir, SAVE).writeBytes(save)
        // Without a new cover the old one stays.
        cover?.let { File(dir, COVER).writeBytes(it) }
        val now = System.currentTimeMillis() / 1000
        val archive = ArchiveData(
            uuid, UUID.randomUUID().toString(), meta.name, meta.summary, meta.extra, meta.playtime,
            save.size, File(dir, COVER).length().toInt(), old?.createdTime ?: now, now
        )
        File(dir, META).writeText(json.encodeToString(archive))
        if (old == null) File(player, CREATED).appendText(uuid + "\n")
        return archive
    }

    private fun find(uuid: String): ArchiveData {
        val meta = File(archiveDir(uuid), META)
        if (!meta.isFile) throw RemoteError(NOT_FOUND, "archive not found")
        return json.decodeFromString(meta.readText())
    }

    /** The folder of the player the sign-in service made the sdk token for. */
    private fun playerDir(): File {
        val player = token?.let { TapTapLogin.playerOf(AccessToken(it.kid, it.macKey)) }
            ?: throw RemoteError(NO_TOKEN, "sdk token missing")
        return File(dataDir ?: throw RemoteError(BAD_REQUEST, "not initialized"), URLEncoder.encode(player, "UTF-8"))
    }

    private fun archiveDir(uuid: String) = File(playerDir(), uuid)

    private inline fun <reified T> answer(block: () -> T): String = try {
        json.encodeToString(BaseResponse(true, json.encodeToJsonElement(block())))
    } catch (e: RemoteError) {
        failure(e)
    }

    private fun failure(e: RemoteError) =
        json.encodeToString(BaseResponse(false, json.encodeToJsonElement(CloudSaveError(e.code, e.message))))
}
