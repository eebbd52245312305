/*
 * Receives an image that a web page sends as numbered base64 pieces, reassembles them per image
 * id, writes the result to an app-private file and, if the page asked for it, copies it into the
 * shared Pictures album, then reports the outcome back to the page as a JavaScript event. handle
 * decodes each request and waits for processImageChunk, which runs on the IO dispatcher, merges
 * the piece into the shared imageChunks map under a lock and, once ImageChunk reports completion,
 * calls saveImage and then notifyImageSaveResult. imageChunks and imageStartTimes persist across
 * calls and are cleared after each save attempt, after five minutes without completion, or by
 * cleanup. On Android 9 and below, album saving can only ask for permission if
 * createPermissionLauncher was called on an activity and its result was passed to
 * setPermissionLauncher first.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.components.androidx.webview.jsbridge.JSContext
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.ImageChunk
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.SaveImageRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.ImageSaveStatusData
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * One handler instance keeps partial images for all ids it receives, so pieces of several images
 * can interleave as long as their imageId values differ.
 */
class SaveImageHandler(
    override val action: String,
    override val context: Context
) : JSHandler {
    companion object {
        private const val TAG = "SaveImageHandler"

        // 分片超时时间（毫秒）- 5分钟
        private const val CHUNK_TIMEOUT_MS = 5 * 60 * 1000L
    }

    // 存储结构：key=imageId, value=ImageChunk
    private val imageChunks = ConcurrentHashMap<String, ImageChunk>()

    // 存储每个图片块的开始时间，用于超时检测
    private val imageStartTimes = ConcurrentHashMap<String, Long>()

    // 权限请求相关
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * Replaced before every permission request; the launcher callback completes whichever deferred
     * is current when the user answers.
     */
    private var permissionResult = CompletableDeferred<Boolean>()

    /**
     * The returned success only confirms that the piece was processed; whether the image was
     * actually saved reaches the page separately through the notifyImageSaveStatusChanged event. A
     * malformed request.data makes decoding throw here, before any state is touched.
     */
    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val saveImageReq = Json.decodeFromString<SaveImageRequest>(request.data)

        // 处理分片
        processImageChunk(request.jsContext, saveImageReq)

        // 返回成功，表示接收成功
        return JS2NativeResponse(true)
    }

    /**
     * 处理图片分片的核心逻辑
     */
    private suspend fun processImageChunk(
        jsContext: JSContext,
        request: SaveImageRequest
    ) = withContext(Dispatchers.IO) {

        val imageId = request.imageId
        val chunkIndex = request.chunkIndex

        // 参数验证
        if (chunkIndex < 0) {
            Log.e(TAG, "无效的分片索引: $chunkIndex, imageId: $imageId")
            notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
            return@withContext
        }

        // A totalChunks of zero or less skips this upper bound, so only negative indices are
        // rejected then; with totalChunks = 3, index 3 is refused and 0..2 are accepted.
        if (request.totalChunks > 0 && chunkIndex >= request.totalChunks) {
            Log.e(
                TAG,
                "分片索引超出范围: $chunkIndex >= ${request.totalChunks}, imageId: $imageId"
            )
            notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
            return@withContext
        }

        try {
            // 记录开始时间（如果是第一个分片）
            synchronized(imageStartTimes) {
                // The clock starts at whichever piece arrives first for this id, not necessarily
                // index 0.
                if (!imageStartTimes.containsKey(imageId)) {
                    imageStartTimes[imageId] = System.currentTimeMillis()
                }
            }

            // 清理超时的图片分片
            cleanupTimeoutChunks()

            // 使用同步块确保原子操作
            val chunk = synchronized(imageChunks) {
                // 获取或创建图片块
                var chunk = imageChunks[imageId] ?: ImageChunk(
                    totalChunks = request.totalChunks,
                    mimeType = request.mimeType,
                    saveAlbum = request.saveAlbum
                )

                // totalChunks, mimeType and saveAlbum come from the piece that created the entry;
                // the same fields on later pieces are not used. A repeated index keeps the data
                // that arrived first.
                if (chunk.receivedChunks.containsKey(chunkIndex)) {
                    Log.w(TAG, "重复接收分片: index=$chunkIndex, imageId=$imageId")
                } else {
                    chunk = chunk.reduce {
                        copy(receivedChunks = receivedChunks + (chunkIndex to request.base64Data))
                    }
                    // Writing the rebuilt chunk back inside the lock keeps two concurrent pieces
                    // for the same id from each starting with the old entry and losing the other's
                    // data.
                    imageChunks[imageId] = chunk
                }

                chunk
            }

            Log.d(
                TAG,
                "接收分片: imageId=$imageId, index=$chunkIndex, " +
                        "已接收=${chunk.receivedCount}/${request.totalChunks}"
            )

            // 检查是否所有分片都已接收完成
            if (chunk.isComplete) {
                Log.i(TAG, "所有分片接收完成，开始保存图片: $imageId")

                // saveImage catches its own decode and write errors, but createImageFile runs
                // outside its try, so an id rejected there lands in this catch.
                try {
                    // 保存图片
                    val saveResult = saveImage(chunk, imageId)
                    notifyImageSaveResult(jsContext, saveResult)
                } catch (e: Exception) {
                    Log.e(TAG, "图片保存失败: $imageId", e)
                    notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
                } finally {
                    // 清理已完成的图片块
                    synchronized(imageChunks) {
                        // Removal runs whether saving succeeded or not, so a later request reusing
                        // the same imageId starts from an empty set of pieces.
                        imageChunks.remove(imageId)
                    }
                    synchronized(imageStartTimes) {
                        imageStartTimes.remove(imageId)
                    }
                    Log.d(TAG, "清理图片块缓存: $imageId")
                }
            } else {
                // 记录还缺少的分片
                val missing = chunk.missingChunkIndices
                // Missing indices are logged only when one to five remain, to keep logs short for
                // large images.
                if (missing.isNotEmpty() && missing.size <= 5) { // 只打印少量缺失信息
                    Log.d(TAG, "等待分片: imageId=$imageId, 缺失索引=${missing.take(5)}")
                }
            }

        } catch (e: Exception) {
            // Any unexpected error is reported to the page as a failed save, and the pieces
            // gathered so far stay in the map until completion or timeout.
            Log.e(TAG, "处理分片时发生异常: imageId=$imageId, chunkIndex=$chunkIndex", e)
            notifyImageSaveResult(jsContext, ImageSaveStatusData(imageId, false, false))
        }
    }

    /**
     * Must be set before an image with saveAlbum arrives on Android 9 or lower, otherwise
     * requestStoragePermission returns false without asking.
     */
    fun setPermissionLauncher(launcher: ActivityResultLauncher<String>) {
        permissionLauncher = launcher
    }

    /**
     * 清理超时的图片分片
     */
    private fun cleanupTimeoutChunks() {
        // Runs on every incoming piece, so stale images are dropped only when some other piece
        // arrives. Example: a start time of 0 and a current time of 300001 ms exceeds the 300000
        // ms limit and is removed, while exactly 300000 ms is kept.
        val currentTime = System.currentTimeMillis()
        val timeoutImageIds = mutableListOf<String>()

        // 找出所有超时的图片分片
        synchronized(imageStartTimes) {
            // Ids are collected first and removed afterwards, so the map is not modified while its
            // entries are being iterated.
            imageStartTimes.entries.forEach { (imageId, startTime) ->
                if (currentTime - startTime > CHUNK_TIMEOUT_MS) {
                    timeoutImageIds.add(imageId)
                }
            }
        }

        // 清理超时的分片
        timeoutImageIds.forEach { imageId ->
            synchronized(imageChunks) {
                imageChunks.remove(imageId)
            }
            synchronized(imageStartTimes) {
                imageStartTimes.remove(imageId)
            }
            Log.w(TAG, "清理超时图片分片: $imageId (超时${CHUNK_TIMEOUT_MS}ms)")
        }
    }

    /**
     * 保存合并后的图片
     */
    private suspend fun saveImage(
        chunk: ImageChunk,
        imageId: String
    ): ImageSaveStatusData {
        // 1. 为每张图片创建独立的临时文件，扩展名取自页面给的 MIME 类型
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(chunk.mimeType) ?: "jpg"
        // The extension falls back to jpg when the MIME type has no known mapping; the same
        // imageId always maps to the same file, which is overwritten on reuse.
        val tempFile = createImageFile(context, imageId, extension)

        try {
            // 2. 解码并写入文件
            chunk.decodeToFile(tempFile)
            Log.d(TAG, "本地保存成功: ${tempFile.absolutePath}")

            // 3. 保存到相册（如果需要）
            var savedToAlbum = false
            // A failed or refused album copy still leaves the overall result successful, because
            // the local file was written; only the savedToAlbum flag is false.
            if (chunk.saveAlbum) {
                savedToAlbum = saveToAlbumWithPermission(tempFile)
            }

            return ImageSaveStatusData(imageId, true, savedToAlbum)
        } catch (e: Exception) {
            Log.e(TAG, "图片保存失败: $imageId", e)
            return ImageSaveStatusData(imageId, false, false)
        }
    }

    /**
     * 为单张图片创建独立的临时文件
     */
    private fun createImageFile(context: Context, baseName: String, extension: String): File {
        // getDir creates the private directory on demand, so mkdirs only matters if it was removed
        // afterwards.
        val imageDir = context.getDir("web_images", Context.MODE_PRIVATE)
        if (!imageDir.exists()) imageDir.mkdirs()
        val imageFile = File(imageDir, "$baseName.$extension")
        val dirPath = imageDir.canonicalPath + File.separator
        // Comparing canonical paths refuses ids that resolve outside the directory; for example an
        // id of ../x resolves into the parent directory and throws here.
        if (!imageFile.canonicalPath.startsWith(dirPath)) {
            throw IllegalArgumentException("无效的图片名称: $baseName")
        }
        return imageFile
    }

    /**
     * 保存图片到相册
     */
    private fun saveToAlbum(file: File) {
        // Build.VERSION_CODES.Q is API level 29; from there the MediaStore insert path is used
        // instead of writing to the public directory directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToAlbumAndroidQAbove(file)
        } else {
            saveToAlbumLegacy(file)
        }
    }


    /**
     * 保存图片到相册
     */
    private suspend fun saveToAlbumWithPermission(file: File): Boolean {
        // Every failure is turned into false instead of being thrown, so album errors never undo
        // the successful local save.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 不需要存储权限，使用 Scoped Storage
                saveToAlbum(file)
                Log.d(TAG, "相册保存成功")
                true
            } else {
                // Android 9及以下需要存储权限
                if (hasStoragePermission()) {
                    saveToAlbum(file)
                    Log.d(TAG, "相册保存成功")
                    true
                } else {
                    // Suspends until the user answers the system permission dialog.
                    if (requestStoragePermission()) {
                        saveToAlbum(file)
                        Log.d(TAG, "权限获取后，相册保存成功")
                        true
                    } else {
                        Log.w(TAG, "存储权限被拒绝，无法保存到相册")
                        false
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "相册保存失败", e)
            false
        }
    }

    /**
     * Android 9及以下版本的保存方式
     */
    private fun saveToAlbumLegacy(file: File) {
        // 复制到公共相册目录
        val destPath =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TapSDK")
        if (!destPath.exists()) {
            destPath.mkdirs()
        }

        // A timestamped name keeps earlier saves from being replaced; overwrite only applies when
        // two saves land in the same millisecond.
        val destFile = File(destPath, "TapSDK_${System.currentTimeMillis()}.${file.extension}")
        file.copyTo(destFile, overwrite = true)

        // 通知媒体库扫描新文件
        mediaScan(destFile.absolutePath)
        // The broadcast above asks the media scanner to index the copied file so gallery apps can
        // show it.
        Log.d(TAG, "Legacy 保存成功: ${destFile.absolutePath}")
    }

    /**
     * Android 10+ 版本的保存方式（Scoped Storage）
     */
    private fun saveToAlbumAndroidQAbove(file: File) {
        val contentValues = ContentValues().apply {
            put(
                MediaStore.Images.Media.DISPLAY_NAME,
                "TapSDK_${System.currentTimeMillis()}.${file.extension}"
            )
            put(
                MediaStore.Images.Media.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "image/jpeg"
            )
            // While IS_PENDING is 1 the entry is hidden from other apps; it is reset to 0 only
            // after the bytes have been fully copied.
            put(MediaStore.Images.Media.IS_PENDING, 1) // 标记为未完成
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/TapSDK")
        }

        val resolver = context.contentResolver
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        // insert returns null when the provider cannot create the row, which is turned into an
        // exception so the caller reports false.
        val uri = resolver.insert(collection, contentValues)
            ?: throw RuntimeException("无法创建 MediaStore 条目")

        try {
            resolver.openOutputStream(uri)?.use { outputStream ->
                file.inputStream().use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: throw RuntimeException("无法打开输出流")

            // 标记完成
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, contentValues, null, null)

            Log.d(TAG, "Android Q+ 保存成功: $uri")
        } catch (e: Exception) {
            // 如果失败，清理创建的条目
            resolver.delete(uri, null, null)
            // The half-written entry is deleted first, then the error is rethrown so
            // saveToAlbumWithPermission returns false.
            throw e
        }
    }

    /**
     * 检查是否有存储权限（Android 9及以下）
     */
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 请求存储权限（Android 9及以下）
     */
    private suspend fun requestStoragePermission(): Boolean {
        // A fresh deferred is installed before launching so a result completed by an earlier
        // request is not read again.
        return permissionLauncher?.let { launcher ->
            // 重置 CompletableDeferred
            permissionResult = CompletableDeferred()

            // The launcher is started on the main thread, and await suspends the coroutine there
            // without blocking the thread.
            withContext(Dispatchers.Main) {
                Log.d(TAG, "请求存储权限")
                launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissionResult.await()
            }
        } ?: run {
            Log.e(TAG, "权限启动器未设置，无法请求权限")
            false
        }
    }

    /**
     * 通知媒体库扫描新文件
     */
    private fun mediaScan(path: String) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI tells the media scanner about a single
        // new file.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
            data = Uri.fromFile(File(path))
        }
        context.sendBroadcast(intent)
    }


    /**
     * 通知图片保存结果
     */
    private suspend fun notifyImageSaveResult(jsContext: JSContext, data: ImageSaveStatusData) {
        // Runs on the main thread because evaluateJavascript is called from here.
        withContext(Dispatchers.Main) {
            // 转义后再放入单引号包裹的 JS 字符串
            val eventData = Json.encodeToString(data)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
            // Backslashes are doubled before quotes are escaped, so the backslash added in front
            // of each quote is not doubled again; a value containing it's becomes it\'s and cannot
            // close the single-quoted argument early.
            val jsCode = "javascript:webviewEmit('notifyImageSaveStatusChanged','%s');".format(eventData)
            jsContext.evaluateJavascript(jsCode)

            // Logs the unescaped JSON, which differs from the string placed in jsCode.
            Log.i(TAG, "通知保存结果: ${Json.encodeToString(data)}")
        }
    }

    /**
     * 清理所有未完成的图片分片
     */
    fun cleanup() {
        // The size is read under the same lock as the clear, so the logged count matches what was
        // removed.
        val count = synchronized(imageChunks) {
            val size = imageChunks.size
            imageChunks.clear()
            size
        }
        synchronized(imageStartTimes) {
            imageStartTimes.clear()
        }
        if (count > 0) {
            Log.i(TAG, "清理了 $count 个未完成的图片分片")
        }
    }

    /**
     * 注册权限启动器
     */
    fun createPermissionLauncher(activity: FragmentActivity): ActivityResultLauncher<String> {
        // Under the AndroidX rules, registerForActivityResult must be called before the activity
        // is started; the callback completes the permissionResult that is current at that moment.
        return activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            // 完成 CompletableDeferred 挂起
            permissionResult.complete(isGranted)
        }
    }
}
