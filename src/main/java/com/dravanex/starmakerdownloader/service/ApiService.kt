/*
 * Retrofit endpoints that take a full URL on each call: crawlUrl parses the reply into a
 * StarMakerObject, and downloadFile streams the raw body instead of buffering it.
 */
package com.dravanex.starmakerdownloader.service

import com.dravanex.starmakerdownloader.entity.StarMakerObject

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @GET
    fun crawlUrl(@Url url: String): Observable<StarMakerObject>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>
}
