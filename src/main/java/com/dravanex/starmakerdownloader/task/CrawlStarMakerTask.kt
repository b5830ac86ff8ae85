/*
 * Resolves a shared StarMaker link to its page and pulls the text of the page's initial-state
 * element on a background thread. onPreExecute calls startCrawl. doInBackground cuts the input at
 * its first "http", lets expand follow the link and trim the resolved URL, then fetches that URL
 * with Jsoup. The error field is shared: expand sets link and network codes and the parsing step
 * sets ERROR_PROCESS_JSOUP. Whenever the result is empty, onPostExecute hands error to errorCrawl;
 * otherwise it passes pinLink and the text to successCrawl.
 */
package com.dravanex.starmakerdownloader.task

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import org.jsoup.Jsoup
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException

class CrawlStarMakerTask(var context: Context, var mCrawImp: CrawImp) :
    AsyncTask<String, Unit, String>() {

    val TAG = "CrawlStarMakerTask"

    companion object {
        const val SUCCESS = 0
        const val ERROR_UNKNOW = 1
        const val ERROR_EMPTY_LINK = 2
        const val ERROR_PROCESS_LINK = 3
        const val ERROR_PROCESS_JSOUP = 4
        const val ERROR_PROCESS_JSON = 5
        const val ERROR_NOT_StarMaker = 6
        const val ERROR_INTERNET = 7
    }

    /**
     * Starts at SUCCESS and is only ever set to an error code. It is written on the background
     * thread and read in onPostExecute.
     */
    var error = 0
    /**
     * Holds the trimmed page URL from expand; it stays empty until expand succeeds.
     */
    var pinLink: String = ""

    override fun onPreExecute() {
        super.onPreExecute()
        mCrawImp.startCrawl()
    }

    override fun doInBackground(vararg params: String?): String {
        var result = ""
        try {
            val shortened = params[0]
            if (shortened != null) {
                Log.d(TAG, "shortenedUrl : $shortened")
                val indexLink = shortened.indexOf("http", 0)
                val realLink = shortened.substring(indexLink)
                pinLink = expand(realLink)
                if (pinLink.isNotEmpty()) {
                    Log.d(TAG, "Real link : $pinLink")
                    val doc = Jsoup.connect(pinLink)
                    doc.userAgent("Mozilla/5.0")
                    doc.timeout(10000)
                    // If no element has this id, calling html() on the null result throws, and the
                    // catch sets ERROR_PROCESS_JSOUP.
                    val initialState = doc.get().getElementById("initial-state")
                    result = initialState.html()
                } else {
                    Log.d(TAG, "Real link is null or empty")
                    result = ""
                }
            } else {
                throw NullPointerException()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Parse json error : $e")
            // Any exception reaching here ends as ERROR_PROCESS_JSOUP. This includes a malformed
            // URL thrown by expand before its own try.
            error = ERROR_PROCESS_JSOUP
        }
        return result
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result.isNullOrEmpty()) {
            // error holds the reason that expand or the parsing above set.
            mCrawImp.errorCrawl(error = error)
        } else {
            mCrawImp.successCrawl(pinLink, result)
        }
    }

    // Opens the link and cuts the resolved URL at the first "/" after index 30
    @Throws(IOException::class)
    fun expand(shortenedUrl: String): String {
        val url = URL(shortenedUrl)
        val con = url.openConnection(java.net.Proxy.NO_PROXY) as HttpURLConnection
        con.connectTimeout = 1000 * 10
        con.readTimeout = 1000 * 10
        var result = ""
        try {
            // Reading responseCode sends the request, following redirects by default, so con.url
            // afterwards is the final address.
            val status = con.responseCode
            Log.d(TAG, "Status : $status")
            if (status == HttpURLConnection.HTTP_OK) {
                con.instanceFollowRedirects = false
                if (con.url == null) {
                    return ""
                }
                result = con.url.toString()
                // Keeps the URL up to the first "/" at or after index 30. For example, a resolved
                // URL with that slash at index 42 becomes its first 42 characters. With no such
                // slash, substring(0, -1) throws and ERROR_PROCESS_LINK is set.
                val indexStarMaker = result.indexOf("/", 30)
                result = result.substring(0, indexStarMaker)
            } else {
                Log.d(TAG, "Status : $status")
                result = ""
                error = ERROR_PROCESS_LINK
            }
        } catch (un: UnknownHostException) {
            Log.e(TAG, "Error host: $un")
            // DNS failure and timeouts both count as ERROR_INTERNET; every other failure counts as
            // a link error.
            error = ERROR_INTERNET
        } catch (tim: SocketTimeoutException) {
            Log.e(TAG, "Error timeout: $tim")
            error = ERROR_INTERNET
        } catch (e: Exception) {
            Log.e(TAG, "Real link error : $e")
            error = ERROR_PROCESS_LINK

        } finally {
            con.disconnect()
        }
        return result
    }

    interface CrawImp {
        fun startCrawl()
        fun successCrawl(pinLink: String, result: String?)
        fun errorCrawl(error: Int)
    }
}
