// Stand-in for Usercentrics' consent SDK, which is not served here and takes its settings from
// Usercentrics' servers: only the members this project calls. The configured settings hold one
// service, named by the settings or ruleset id; the banner is a plain dialog with "Accept all" and
// "Deny all", and the user's answer is kept in memory as that service's consent.
package com.usercentrics.sdk

import android.app.AlertDialog
import android.content.Context
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import java.util.UUID

class UsercentricsOptions
{
    var loggerLevel: UsercentricsLoggerLevel = UsercentricsLoggerLevel.NONE
    var ruleSetId: String? = null
    var settingsId: String? = null
}

class UsercentricsError( message: String, cause: Throwable? = null ) : Exception( message, cause )

class UsercentricsServiceConsent( val templateId: String, val status: Boolean )

class UsercentricsReadyStatus( val shouldCollectConsent: Boolean, val consents: List<UsercentricsServiceConsent> )

enum class UsercentricsUserInteraction
{
    ACCEPT_ALL, DENY_ALL
}

class UsercentricsConsentUserResponse(
    val userInteraction: UsercentricsUserInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String )

enum class PopupPosition
{
    BOTTOM, CENTER
}

sealed class UsercentricsLayout
{
    object Sheet : UsercentricsLayout()
    object Full : UsercentricsLayout()
    class Popup( val position: PopupPosition ) : UsercentricsLayout()
}

class GeneralStyleSettings( val expandableCategories: Boolean? = null )

class FirstLayerStyleSettings( val layout: UsercentricsLayout? = null )

class BannerSettings(
    val generalStyleSettings: GeneralStyleSettings? = null,
    val firstLayerStyleSettings: FirstLayerStyleSettings? = null )

object Usercentrics
{
    private var serviceId: String? = null
    /** The user's answer by service id, kept while the process lives */
    private val answers = HashMap<String, Boolean>()
    private val controllerId = UUID.randomUUID().toString()

    // Only the two ids are read: the logger level is ignored in this stub, whereas Usercentrics
    // applies it to its logging.
    fun initialize( context: Context, options: UsercentricsOptions )
    {
        serviceId = options.ruleSetId?.takeIf { it.isNotBlank() } ?: options.settingsId?.takeIf { it.isNotBlank() }
    }

    fun isReady( onSuccess: ( UsercentricsReadyStatus ) -> Unit, onFailure: ( UsercentricsError ) -> Unit )
    {
        val id = serviceId
        if( id == null )
        {
            onFailure( UsercentricsError( "Usercentrics is not initialized: no ruleSetId or settingsId" ) )
        }
        else
        {
            onSuccess( UsercentricsReadyStatus( !answers.containsKey( id ), consents() ) )
        }
    }

    internal fun consents(): List<UsercentricsServiceConsent> =
        listOf( UsercentricsServiceConsent( serviceId!!, answers[ serviceId!! ] ?: false ) )

    internal fun answer( interaction: UsercentricsUserInteraction ): UsercentricsConsentUserResponse
    {
        answers[ serviceId!! ] = interaction == UsercentricsUserInteraction.ACCEPT_ALL
        return UsercentricsConsentUserResponse( interaction, consents(), controllerId )
    }
}

/**
 * settings is never kept or used in this stub, so layout and style choices change nothing, whereas
 * the Usercentrics banner applies them.
 */
class UsercentricsBanner( private val context: Context, settings: BannerSettings? = null )
{
    fun showFirstLayer( callback: ( UsercentricsConsentUserResponse? ) -> Unit ) = show( "Privacy", callback )

    fun showSecondLayer( callback: ( UsercentricsConsentUserResponse? ) -> Unit ) = show( "Privacy settings", callback )

    private fun show( title: String, callback: ( UsercentricsConsentUserResponse? ) -> Unit )
    {
        val services = Usercentrics.consents().joinToString( "\n" ) { it.templateId }
        AlertDialog.Builder( context )
            .setTitle( title )
            .setMessage( "We ask for your consent to these services:\n$services" )
            .setPositiveButton( "Accept all" ) { _, _ -> callback( Usercentrics.answer( UsercentricsUserInteraction.ACCEPT_ALL ) ) }
            .setNegativeButton( "Deny all" ) { _, _ -> callback( Usercentrics.answer( UsercentricsUserInteraction.DENY_ALL ) ) }
            .setOnCancelListener { callback( null ) }
            .show()
    }
}
