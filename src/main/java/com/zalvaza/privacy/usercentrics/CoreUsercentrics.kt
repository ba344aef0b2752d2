/*
 * Connects a Unity game to the Usercentrics consent SDK and sends each consent outcome back to a
 * UnityProxyListener as a JSON string built by ConsentResponse. initialize reads a rule set or
 * settings id and a log level from the app manifest's meta-data. Both show methods re-run
 * initialize with the current Unity activity when one exists, then wait on Usercentrics.isReady.
 * Once ready, they show a banner on the UI thread, optionally pausing Unity and resuming it when
 * the banner replies. The object keeps no mutable state of its own and relies on UnityApi for the
 * current activity.
 */
package com.zalvaza.privacy.usercentrics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.zalvaza.UnityApi
import com.zalvaza.privacy.usercentrics.serialization.ConsentResponse
import com.zalvaza.privacy.usercentrics.unityproxy.UnityProxyListener
import com.usercentrics.sdk.BannerSettings
import com.usercentrics.sdk.FirstLayerStyleSettings
import com.usercentrics.sdk.GeneralStyleSettings
import com.usercentrics.sdk.PopupPosition
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsBanner
import com.usercentrics.sdk.UsercentricsLayout
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel

/**
 * A stateless singleton, so repeated calls from Unity share nothing but the constants below and
 * whatever the SDK itself keeps.
 */
object
CoreUsercentrics
{
    // Builds the SDK options from manifest meta-data and starts the SDK only when an id is
    // present. It throws NameNotFoundException if the package's own info can't be looked up.
    @Throws( PackageManager.NameNotFoundException::class )
    fun initialize(context: Context)
    {
        Log.i( TAG, "initialize" )

        val options = UsercentricsOptions()

        // Android 13 (TIRAMISU) and later take flags as an ApplicationInfoFlags object, while
        // older versions only have the int overload, so the call is split by SDK level.
        val applicationInfo =
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
            {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.ApplicationInfoFlags.of( PackageManager.GET_META_DATA.toLong() ) )
            }
            else
                @Suppress( "DEPRECATION" )
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA )

        // metaData is a Bundle of the manifest's meta-data entries, null when there are none, which
        // reads as an empty Bundle; getInt returns 0 when the logger key is missing, which resolves
        // to NONE.
        ( applicationInfo.metaData ?: Bundle() ).run {
            options.loggerLevel = resolveLoggerLevel( getInt( LoggerLevelMetadataKey ) )
            val ruleSetId = getString( RuleSetIdMetadataKey )
            val settingsId = getString( SettingsIdMetadataKey )
            // ruleSetId wins over settingsId. With ruleSetId "   " (blank) and settingsId "abc",
            // the settingsId branch runs. If both are missing or blank, only an error is logged
            // and Usercentrics.initialize is not called.
            when
            {
                !ruleSetId.isNullOrBlank() ->
                {
                    Log.i( TAG, String.format( "Initializing Usercentrics SDK with ruleSetId: %s", ruleSetId ) )
                    options.ruleSetId = ruleSetId

                    Usercentrics.initialize( context, options )
                }

                !settingsId.isNullOrBlank() ->
                {
                    Log.i( TAG, String.format( "Initializing Usercentrics SDK with settingsId: %s", settingsId ) )
                    options.settingsId = settingsId

                    Usercentrics.initialize( context, options )
                }

                else -> Log.e( TAG, "Can't initialize Usercentrics SDK: no ruleSetId or settingsId specified in application manifest" )
            }
        }
    }

    // popupLayout picks the first-layer style (0 to 4, see below). shouldForceDisplay shows the
    // banner even when the SDK reports that no consent needs collecting. The listener may be null,
    // in which case results are only logged.
    @Throws( PackageManager.NameNotFoundException::class )
    fun showFirstLayerIfNeeded( unityProxyListener: UnityProxyListener?, shouldPauseUnity: Boolean, popupLayout: Int, shouldForceDisplay: Boolean )
    {
        Log.i( TAG, "showFirstLayerIfNeeded shouldPauseUnity: $shouldPauseUnity shouldForceDisplay: $shouldForceDisplay" )
        // initialize runs again on every call when an activity exists. Without an activity,
        // isReady depends on an earlier initialize having succeeded.
        if( UnityApi.getCurrentActivity() != null )
        {
            CoreUsercentrics.initialize( UnityApi.getCurrentActivity() )
        }

        Usercentrics.isReady(
            { status ->
                Log.i( TAG, "showFirstLayerIfNeeded Usercentrics.isReady status.shouldCollectConsent: ${status.shouldCollectConsent}" )
                // This path neither pauses Unity nor touches the UI thread, so it can reply
                // straight from the isReady callback.
                if( !status.shouldCollectConsent && !shouldForceDisplay )
                {
                    Log.i( TAG, "showFirstLayerIfNeeded Usercentrics.isReady No popup needed, returning cached status" )

                    // no consent needs to be collected and display isn't forced, so there's no need to
                    // present the first layer; let's just send back the cached status
                    unityProxyListener?.ResponseReceived( ConsentResponse( status ).jsonString() )
                }
                else if( status.shouldCollectConsent ||
                         shouldForceDisplay )
                {
                    // The banner has to be built and shown on the UI thread, while isReady may
                    // call back on another thread; the current activity is read again here, not
                    // captured earlier. With no current activity the listener is told it failed.
                    UnityApi.getCurrentActivity()?.runOnUiThread {
                        UnityApi.pause( shouldPauseUnity )

                        // Layout codes are 0 for the default layout (only the general style is
                        // passed), 1 for Sheet, 2 for a bottom Popup, 3 for a centered Popup and 4
                        // for Full. Any other value, such as 7 or -1, falls back to Sheet.
                        val bannerSettings =
                            if( popupLayout == 0 )
                            {
                                BannerSettings(
                                    GeneralStyleSettings( expandableCategories = true ) )
                            }
                            else
                            {
                                val usercentricsLayout =
                                    when( popupLayout )
                                    {
                                        1 -> UsercentricsLayout.Sheet
                                        2 -> UsercentricsLayout.Popup( PopupPosition.BOTTOM )
                                        3 -> UsercentricsLayout.Popup( PopupPosition.CENTER )
                                        4 -> UsercentricsLayout.Full
                                        else -> UsercentricsLayout.Sheet
                                    }

                                BannerSettings(
                                    GeneralStyleSettings( expandableCategories = true ),
                                    FirstLayerStyleSettings( usercentricsLayout ) )
                            }

                        // The activity is fetched again here rather than taken from the
                        // runOnUiThread receiver, so it is whatever UnityApi reports at the moment
                        // the banner is built.
                        UsercentricsBanner( UnityApi.getCurrentActivity(), bannerSettings )
                            .showFirstLayer {
                                Log.i( TAG, "showFirstLayerIfNeeded UsercentricsBanner.showFirstLayer returned with response" )
                                // Unity is resumed before the result is reported, whether or not a
                                // response came back, so a pause requested by shouldPauseUnity
                                // always ends when the banner returns.
                                UnityApi.pause( false )
                                if( it != null )
                                {
                                    // shouldCollectConsent comes from the isReady status captured
                                    // before the banner opened, not from the state after the user
                                    // responded.
                                    unityProxyListener?.ResponseReceived( ConsentResponse( it, status.shouldCollectConsent ).jsonString() )
                                }
                                else
                                {
                                    unityProxyListener?.ResponseFailed( "Usercentrics banner returned null response" )
                                }
                            }
                    } ?: unityProxyListener?.ResponseFailed( "No current activity to show the Usercentrics banner" )
                }
            },
            { error ->
                Log.e( TAG, "showFirstLayerIfNeeded Usercentrics.isReady error: ${error.message} cause: ${error.cause}" )
                // A null error message is replaced so the listener always receives a non-null
                // string.
                unityProxyListener?.ResponseFailed( error.message ?: "Usercentrics returned no error message" )
            } )
    }

    // Opens the second (detailed) layer using the same initialize, isReady, pause and report
    // sequence as the first layer, but with no layout option.
    @Throws( PackageManager.NameNotFoundException::class )
    fun showSecondLayer( unityProxyListener: UnityProxyListener?, shouldPauseUnity: Boolean )
    {
        Log.i( TAG, "showSecondLayer" )
        if( UnityApi.getCurrentActivity() != null )
        {
            CoreUsercentrics.initialize( UnityApi.getCurrentActivity() )
        }

        Usercentrics.isReady(
            { status ->
                Log.i( TAG, "showSecondLayer Usercentrics.isReady status.shouldCollectConsent: ${status.shouldCollectConsent}" )

                // Unlike the first layer, the second layer is shown whatever shouldCollectConsent
                // says. With no current activity the listener is told it failed.
                UnityApi.getCurrentActivity()?.runOnUiThread {
                    UnityApi.pause( shouldPauseUnity )
                    // No BannerSettings are passed, so the SDK's default styling is used for the
                    // second layer.
                    UsercentricsBanner( UnityApi.getCurrentActivity() )
                        .showSecondLayer {
                            Log.i( TAG, "showSecondLayer UsercentricsBanner.showSecondLayer returned with response" )
                            UnityApi.pause( false )
                            if( it != null )
                            {
                                // As with the first layer, the flag sent back is the one from
                                // before the banner was shown.
                                unityProxyListener?.ResponseReceived( ConsentResponse( it, status.shouldCollectConsent ).jsonString() )
                            }
                            else
                            {
                                unityProxyListener?.ResponseFailed( "Usercentrics banner returned null response" )
                            }
                        }
                } ?: unityProxyListener?.ResponseFailed( "No current activity to show the Usercentrics banner" )
            },
            { error ->
                Log.e( TAG, "showSecondLayer Usercentrics.isReady error: ${error.message} cause: ${error.cause}" )
                unityProxyListener?.ResponseFailed( error.message ?: "Usercentrics returned no error message" )
            })
    }

    // Maps the integer meta-data value to a log level. For example, 3 gives DEBUG, while 0 (the
    // value when the key is missing) or 5 gives NONE.
    private fun resolveLoggerLevel( level: Int ) : UsercentricsLoggerLevel
    {
        return when( level )
        {
            1 -> UsercentricsLoggerLevel.ERROR
            2 -> UsercentricsLoggerLevel.WARNING
            3 -> UsercentricsLoggerLevel.DEBUG
            else -> UsercentricsLoggerLevel.NONE
        }
    }

    // JvmStatic exposes this as a static getInstance() so Java and Unity callers can reach the
    // singleton.
    @JvmStatic
    val instance: CoreUsercentrics = this
    const val TAG = "CoreUsercentrics"
    // These meta-data keys must match the names declared in the app manifest. The settings and
    // rule-set keys are read as strings and the logger key as an int.
    private const val LoggerLevelMetadataKey = "com.zalvaza.privacy.usercentrics.LOGGER_LEVEL"
    private const val SettingsIdMetadataKey = "com.zalvaza.privacy.usercentrics.SETTINGS_ID"
    private const val RuleSetIdMetadataKey = "com.zalvaza.privacy.usercentrics.RULE_SET_ID"
}
