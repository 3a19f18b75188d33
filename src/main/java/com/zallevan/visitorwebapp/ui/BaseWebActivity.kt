/*
 * Hosts a configured web view for subclasses and connects the page to native actions. A subclass
 * supplies the view and an optional progress bar through the abstract getters, then calls
 * initWebView after inflating its layout; initWebView stores them and installs the settings and
 * three listeners, and loadUrl does nothing before that. The chrome client shows JS alerts as
 * dialogs, drives the progress bar and answers upload requests by parking the page's callback in
 * mUploadCallbacks and launching a picker. onActivityResult later hands the chosen URI to that
 * callback and clears it. The view client sends login, phone, SMS and mail URLs to native screens
 * instead of loading them.
 */
package com.zallevan.visitorwebapp.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.visitorwebapp.R
import com.zallevan.visitorwebapp.base.BaseActivity
import com.zallevan.visitorwebapp.util.PhoneUtil
import com.zallevan.visitorwebapp.util.Util
import com.wildma.pictureselector.PictureSelector
import java.io.File

abstract class BaseWebActivity : BaseActivity() {

    /**
     * FILECHOOSER_RESULTCODE is the request code the generic chooser is started with and the one
     * onActivityResult matches to answer the upload callback.
     */
    companion object {
        /*调用系统文件控件*/
        const val FILECHOOSER_RESULTCODE = 10002
        const val PHOTO_SIZE = 1024
    }

    /**
     * Non-null while a chooser is open; openChoosers refuses new requests until onActivityResult
     * answers this callback and sets it back to null.
     */
    var mUploadCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * Path the camera intent is told to write to; onActivityResult falls back to it when the
     * result carries no URI.
     */
    var mCameraFilePath: String? = null
    /**
     * Both are assigned only in initWebView, so until then every safe call through them is
     * skipped.
     */
    var mWebView : WebView? = null
    var mProgressBar : ProgressBar? = null

    /**
     * Called once from initWebView, so the view must already be inflated by then.
     */
    abstract fun getWebView(): WebView
    /**
     * May return null, in which case every progress update does nothing.
     */
    abstract fun getProgressBar(): ProgressBar?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the view after the superclass teardown; nothing happens if initWebView never
        // ran.
        mWebView?.destroy()
    }

    protected fun loadUrl(url: String?) {
        mWebView?.loadUrl(url)
    }

    /**
     * The fields must be set before config, because config reads mWebView.
     */
    protected fun initWebView() {
        mWebView = getWebView()
        mProgressBar = getProgressBar()
        config()
    }

    private fun config() {
        // run skips the whole block if the view or its settings are null.
        mWebView?.settings?.run {
            javaScriptEnabled = true
            builtInZoomControls = false
            setLightTouchEnabled(true)
            setSupportZoom(true)
            useWideViewPort = true
            setSaveFormData(false)
            savePassword = false
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            setAppCacheEnabled(true)
            databaseEnabled = true
            setGeolocationEnabled(true)
            domStorageEnabled = true
            blockNetworkImage = false
            setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
            pluginState = WebSettings.PluginState.ON_DEMAND
            cacheMode = WebSettings.LOAD_DEFAULT
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        // These assignments replace any download listener or clients already set on the view.
        mWebView?.setDownloadListener(MyWebViewDownLoadListener())
        mWebView?.webChromeClient = MyWebChromeClient()
        mWebView?.webViewClient = MyWebViewClient()
        WebView.setWebContentsDebuggingEnabled(false)
    }

    /**
     * web下载文件监听
     */
    private inner class MyWebViewDownLoadListener : DownloadListener {
        /**
         * The URL is first offered to any app handling ACTION_VIEW, and only then passed to
         * downloadFile.
         */
        override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            downloadFile(url, contentDisposition, mimetype)
        }
    }

    /**
     * 文件下载（当前为空实现）
     *
     * @param url                文件下载地址
     * @param contentDisposition 文件名来源
     * @param mimetype           文件类型
     */
    protected fun downloadFile(url: String, contentDisposition: String, mimetype: String) {

    }

    /**
     * 监听页面变化
     */
    protected inner class MyWebChromeClient : WebChromeClient() {

        /**
         * Returning true stops the WebView's own alert. OK confirms the alert; dismissing the
         * dialog, or no dialog, cancels it, so the page is unblocked either way.
         */
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            val dlg = AlertDialog.Builder(this@BaseWebActivity)
                    .setTitle(R.string.alert_title_message)
                    .setMessage(message)
                    .setNeutralButton(R.string.btn_ok) { _, _ -> result!!.confirm() }
                    .setOnCancelListener { result?.cancel() }
                    .create()
            // The dialog is skipped while the activity is finishing, and any exception from show
            // is swallowed; both cancel the alert.
            try {
                if (!isFinishing) {
                    dlg.show()
                } else {
                    result?.cancel()
                }
            } catch (ignored: Exception) {
                result?.cancel()
            }
            return true
        }

        /**
         * Progress runs up to 100: at 100 the bar is hidden; below it, for example 40, the bar is
         * shown and set to 40.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (newProgress == 100) {
                mProgressBar?.visibility = View.GONE
            } else {
                // Visibility is written only when it actually changes.
                if (mProgressBar?.visibility != View.VISIBLE) {
                    mProgressBar?.visibility = View.VISIBLE
                }
                mProgressBar?.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }

        /**
         * True promises the view that filePathCallback will be answered later in onActivityResult;
         * false tells it no chooser was opened.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            // FileChooserParams is read only on API 21 and above; older versions fall through to
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (fileChooserParams == null) {
                    return false
                }
                val acceptTypes = fileChooserParams.acceptTypes
                // Empty accept types mean any file, so the default chooser opens.
                if (acceptTypes == null || acceptTypes.isEmpty()) {
                    openChoosers(filePathCallback, null)
                    return true
                }
                openChoosers(filePathCallback, acceptTypes[0])
                return true
            }
            return false
        }

        private fun openChoosers(valueCallback: ValueCallback<Array<Uri>>?, acceptType: String?) {
            // A request that arrives while another is pending returns here, leaving the earlier
            // callback in place.
            if (mUploadCallbacks != null) {
                return
            }
            mUploadCallbacks = valueCallback
            if (isChooseImage(acceptType)) {
                // Request code 21 matches the second branch of onActivityResult, which reads the
                // picked path from the image_Path extra.
                PictureSelector.create(this@BaseWebActivity, 21)
                        .selectPicture(false, 900, 540, 5, 3)
            } else {
                startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE)
            }
        }

        private fun isChooseImage(types: String?): Boolean {
            return types != null && types.contains("image")
        }

        private fun createDefaultOpenableIntent(): Intent {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            // The chooser lists the camera, video, audio and vendor file intents first, with the
            // openable content intent as its main EXTRA_INTENT.
            val chooser = createChooserIntent(createCameraIntent(), createCamcorderIntent(), createSoundRecorderIntent(), createSamsungFileIntent())
            chooser.putExtra(Intent.EXTRA_INTENT, intent)
            return chooser
        }

        private fun createChooserIntent(vararg intents: Intent): Intent {
            val chooser = Intent(Intent.ACTION_CHOOSER)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
            chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser")
            return chooser
        }

        private fun createCameraIntent(): Intent {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            val cameraDataDir = externalDataDir.absolutePath + File.separator + "browser-photos"
            val mediaStorageDir = File(cameraDataDir)
            mediaStorageDir.mkdirs()
            // Each call builds a new timestamp-named path and overwrites mCameraFilePath, so only
            // the latest chooser's photo can be picked up.
            mCameraFilePath = mediaStorageDir.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(mCameraFilePath)))
            return cameraIntent
        }

        private fun createCamcorderIntent(): Intent {
            return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        }

        private fun createSoundRecorderIntent(): Intent {
            return Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
        }

        /**
         * Vendor-specific pick action that asks for any content type.
         */
        private fun createSamsungFileIntent(): Intent {
            val samsungIntent = Intent()
            samsungIntent.action = "com.sec.android.app.myfiles.PICK_DATA"
            samsungIntent.putExtra("CONTENT_TYPE", "*/*")
            return samsungIntent
        }
    }

    /**
     * 拦截网页跳转
     */
    private inner class MyWebViewClient : WebViewClient() {

        /**
         * True means the URL was handled natively and the view won't navigate; false lets it load
         * as usual.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Util.print("加载网页：$url")
            return onUrlLoad(url!!)
        }

        private fun onUrlLoad(url: String): Boolean {
            // A match anywhere in the URL, path or query, opens the native login screen; CLEAR_TOP
            // closes activities above an existing LoginActivity in the task.
            if (url.contains("/app/user/login")) {
                startActivity(Intent(this@BaseWebActivity,
                        LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                return true
            }
            // Prefix checks are case-sensitive, and the full URL, scheme included, is passed on,
            // e.g. "tel:123" goes to openCallActivity unchanged.
            if (url.startsWith("tel:")) {
                PhoneUtil.openCallActivity(this@BaseWebActivity, url)
                return true
            } else if (url.startsWith("smsto:")) {
                PhoneUtil.sendSms(this@BaseWebActivity, url, "")
                return true
            } else if (url.startsWith("mailto:")) {
                PhoneUtil.sendMailTo(this@BaseWebActivity, url)
                return true
            }
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            onLoadFinish(url)
            super.onPageFinished(view, url)
        }

        /**
         * Any certificate error cancels the request, so such pages don't load.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

        private fun onLoadFinish(url: String?) {
        }


    }

    /**
     * Both request codes share mUploadCallbacks; each branch answers it once and clears it so
     * openChoosers accepts the next request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Cancel or a missing callback answer null, so the page can ask again.
            if (null == mUploadCallbacks || resultCode != Activity.RESULT_OK) {
                mUploadCallbacks?.onReceiveValue(null)
                mUploadCallbacks = null

                return
            }
            // Only a single URI from data.data is returned. When it is absent, the camera's photo
            // is returned if one was saved, else the page receives null.
            val cameraFile = File(mCameraFilePath ?: "")
            // The result's own URI wins; the camera file is used only when data or data.data is
            // null.
            val imageUri: Uri? = data?.data ?: if (cameraFile.isFile) Uri.fromFile(cameraFile) else null
            if (imageUri != null) {
                val imageUris = arrayOf(imageUri)
                mUploadCallbacks?.onReceiveValue(imageUris)
            } else {
                mUploadCallbacks?.onReceiveValue(null)
            }
            mUploadCallbacks = null
        } else if (requestCode == 21) {
            // A null data, or a result without this extra, answers the page with null.
            val path = data?.getStringExtra("image_Path")
            val imageUris = if (path == null) null else arrayOf(Uri.fromFile(File(path)))
            mUploadCallbacks?.onReceiveValue(imageUris)
            mUploadCallbacks = null
        }
    }

}
