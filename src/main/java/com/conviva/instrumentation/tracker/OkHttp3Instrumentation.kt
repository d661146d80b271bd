/*
 * Adds an OkHttp interceptor that puts a traceparent header on outgoing requests and times each
 * call. When the call completes or fails, it gathers the URL, method, status, headers and small
 * text bodies into an attribute map and broadcasts that map as a network event.
 * instrumentOkHttpClient installs one shared interceptor instance. On each call the interceptor
 * runs interceptTPHeaders, proceeds down the chain, then calls parseRequestResponseAndBroadcast.
 * NetworkRequestConfig decides which URLs are blocked, which may get a traceparent, whether bodies
 * are collected and which attributes are kept; its lock guards the block check and the attribute
 * collection. Errors inside the instrumentation are printed and swallowed, while exceptions from
 * the network call reach the caller.
 */
package com.conviva.instrumentation.tracker

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class OkHttp3Instrumentation {
    companion object {
        const val stopCollectingExtraInformation: Boolean = true
        val TAG: String = OkHttp3Instrumentation::class.java.simpleName

        /**
         * A single val instance lets instrumentOkHttpClient find and remove this interceptor by
         * identity before adding it again.
         */
        private val convivaNetworkInterceptor = Interceptor {
            var response: Response? = null
            var request: Request? = null
            var timer: Timer? = null
            try {
                //Add traceparent header
                request = interceptTPHeaders(it.request())
                // The Timer is created just before the chain proceeds and is ended in
                // parseRequestResponseAndBroadcast after proceed returns or throws.
                timer = Timer()
            } catch (e: Exception) {
                e.printStackTrace()
                timer = null
            }

            try {
                if (request != null) {
                    response = it.proceed(request)
                    // timer ?: Timer() covers the case where the first block failed before a timer
                    // was created.
                    parseRequestResponseAndBroadcast(request, response, timer ?: Timer(), null)
                }
                response!!
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed call is still reported, with a null response and the exception message,
                // before the original exception is rethrown to the OkHttp caller.
                if (request != null) {
                    parseRequestResponseAndBroadcast(request, null, timer
                            ?: Timer(), e.message)
                }
                throw e //rethrowing the exception
            }
        }

        private fun interceptTPHeaders(originalRequest: Request): Request {
            var request: Request? = originalRequest
            try {
                // Add the traceparent header

                // Skip if traceparent header already exists
                val existingTraceparent = originalRequest.header("traceparent")
                // A traceparent header that is already set is kept as it is, never replaced or
                // duplicated.
                if (!existingTraceparent.isNullOrEmpty()) {
                    return request ?: originalRequest
                }

                val url = request!!.url.toString()
                // The header is added only when the URL is not blocked and NetworkRequestConfig
                // also allows traceparent for it.
                if (!NetworkRequestConfig.isBlocked(url)
                        && NetworkRequestConfig.isAllowedToAddTraceparentHeader(url)) {
                    val tpheader = Utils.generateTraceparent(0, 0)
                    Logger.log(TAG, "okhttp: tpheader : " + tpheader + " for url=" + url)
                    // A null traceparent leaves the request unchanged.
                    if (tpheader != null) {
                        request = request!!.newBuilder().addHeader("traceparent", tpheader).build()
                    }
                } else {
                    Logger.log(TAG, "okhttp: not allowed to add traceparent header : " + url)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return request!!
        }

        @JvmStatic
        fun instrumentOkHttpClient(client: OkHttpClient): OkHttpClient {
            var client = client
            try {
                val builder = client.newBuilder()
                // Removing first and then adding means that instrumenting an already instrumented
                // client still leaves exactly one instance. It is appended after the client's
                // existing interceptors, so it sees requests after they have made their changes.
                // If anything fails, the client passed in is returned unchanged.
                builder.interceptors().remove(convivaNetworkInterceptor)
                builder.interceptors().add(convivaNetworkInterceptor)
                client = builder.build()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return client
        }

        @JvmStatic
        fun parseRequestResponseAndBroadcast(request: Request, response: Response?, timer: Timer, errorMessage: String?) {
            var url: String? = null
            var method: String? = null
            var requestBody: String? = null
            var responseBody: String? = null
            var statusCode = 0
            var responseContentLength: Long = 0
            var responseContentType: String? = null
            try {
                synchronized(NetworkRequestConfig.networkRequestLock) {
                    if (NetworkRequestConfig.isBlocked(request.url.toString())) {
                        Logger.log(TAG, "Blocked : " + request.url)
                        // This returns from parseRequestResponseAndBroadcast itself, so a blocked
                        // URL produces no event and its timer is never ended.
                        return
                    }
                }
                timer.end()
                // Capture request headers
                val requestHeaders: MutableMap<String, String> = HashMap<String, String>()
                val responseHeaders: MutableMap<String, String> = HashMap<String, String>()
                if (response != null) {
                    try {
                        statusCode = response.code
                        val responseBodyObj = response.body
                        if (responseBodyObj != null) {
                            // OkHttp reports -1 when the length is unknown, which fails the later
                            // 1..10000 check, so a body of unknown length is never captured.
                            responseContentLength = responseBodyObj.contentLength()
                            try {
                                val contentType = responseBodyObj.contentType()
                                responseContentType = contentType?.toString()
                            } catch (e: Exception) {
                                responseContentType = null
                                e.printStackTrace()
                            }
                        }
                    } catch (e: Exception) {
                        responseContentLength = 0
                        responseContentType = null
                        e.printStackTrace()
                    }
                }
                try {
                    url = request.url.toUrl().toString()
                    method = request.method
                    val uploadContentLength: Long
                    var uploadContentType: String? = null
                    val RQBbody = request.body
                    if (RQBbody == null) {
                        uploadContentType = null
                        uploadContentLength = 0
                    } else {
                        uploadContentLength = RQBbody.contentLength()
                        uploadContentType = RQBbody.contentType()?.toString()
                    }
                    // The request body is captured only when collection is enabled, the content
                    // type contains "json" or "text/plain", and the declared length is 1 to 10000
                    // bytes. For example, a 512-byte application/json body is captured, but
                    // multipart bodies and bodies of length -1 are not.
                    if (uploadContentType != null && NetworkRequestConfig.RQBCollectionEnabled && (uploadContentType.contains("json") || uploadContentType.contains("text/plain")) && uploadContentLength >= 1 && uploadContentLength <= 10000) {
                        val copy: Request = request.newBuilder().build()
                        val body = copy.body
                        if (body != null) {
                            val buffer = Buffer()
                            // writeTo serializes the whole body into an in-memory buffer, which
                            // the size limit above keeps small.
                            body.writeTo(buffer)
                            requestBody = buffer.readUtf8()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (response != null) {
                    // collect response headers
                    try {
                        var i = 0
                        val l = response.headers.size
                        while (i < l) {
                            // Names are lowercased and put overwrites, so when a name repeats,
                            // only its last value is kept. For example, of two Set-Cookie headers
                            // only the second survives.
                            responseHeaders.put(response.headers.name(i).lowercase(), response.headers.value(i))
                            i++
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // These are the same content type and length limits as for the request body,
                    // with the response flag in place of the request flag.
                    if (responseContentType != null && NetworkRequestConfig.RSBCollectionEnabled && (responseContentType.contains("json") || responseContentType.contains("text/plain")) && responseContentLength >= 1 && responseContentLength <= 10000) {
                        try {
                            // peekBody reads up to the given number of bytes without consuming the
                            // response's source, so the caller can still read the body.
                            val responseBodyObj = response.peekBody(Long.MAX_VALUE)
                            responseBody = responseBodyObj.string()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // collect request headers
                try {
                    var i = 0
                    val l = request.headers.size
                    while (i < l) {
                        requestHeaders.put(request.headers.name(i).lowercase(), request.headers.value(i))
                        ++i
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Separate try catch block for tp headers
                try {
                    // The request attached to the response can carry headers added further down
                    // the chain, such as ones set by later interceptors. These overwrite
                    // same-named entries collected from the original request.
                    if (response != null && response.request != null && response.request.headers != null) {
                        val headers: Headers = response.request.headers
                        for (header in headers) {
                            requestHeaders.put(header.first.lowercase(), header.second)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Send broadcast
                val extraAttributes: HashMap<String, Any> = HashMap<String, Any>()
                if (url != null) extraAttributes.put("targetUrl", url)
                if (method != null) extraAttributes.put("method", method)
                // Duration is included only when it is positive.
                if (timer.durationInMillis > 0.0f) extraAttributes.put("duration", timer.durationInMillis)
                if (statusCode >= 0) extraAttributes.put("responseStatusCode", statusCode)
                if (requestBody != null) extraAttributes.put("rqb", requestBody)
                // Header maps are added only when they are not empty, so a request without headers
                // has no "rqh" key.
                if (requestHeaders.isNotEmpty()) extraAttributes.put("rqh", requestHeaders)
                if (responseBody != null) extraAttributes.put("rsb", responseBody)
                if (responseHeaders.isNotEmpty()) extraAttributes.put("rsh", responseHeaders)
                // The merge with NetworkRequestConfig.collectAttr takes the same lock as the block
                // check, so it sees a consistent configuration.
                val attributes = synchronized(NetworkRequestConfig.networkRequestLock) {
                    Utils.collectAttributes(extraAttributes, NetworkRequestConfig.collectAttr)
                }
                EventBroadcaster.sendBroadCast("com.conviva.network.NETWORK_EVENT", attributes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
