/*
 * Runs app-wide setup once per process: SettingUtils first, then the Mobile Ads SDK, then a Play
 * Services security provider update followed by creating a TLSv1.2 SSLContext and engine. Any of
 * the four caught exceptions is printed and startup goes on.
 */
package com.dravanex.starmakerdownloader

import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.dravanex.starmakerdownloader.util.SettingUtils
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext

class StarApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        SettingUtils.init(this)
        MobileAds.initialize(this)
        try {
            ProviderInstaller.installIfNeeded(applicationContext)

            // The context gets the default key managers, trust managers and randomness, and the
            // engine it creates is not kept.
            val sslContext = SSLContext.getInstance("TLSv1.2")
            sslContext.init(null, null, null)
            sslContext.createSSLEngine()
        } catch (ex: GooglePlayServicesRepairableException) {
            ex.printStackTrace()
        } catch (ex: GooglePlayServicesNotAvailableException) {
            ex.printStackTrace()
        } catch (ex: NoSuchAlgorithmException) {
            ex.printStackTrace()
        } catch (ex: KeyManagementException) {
            ex.printStackTrace()
        }
    }
}
