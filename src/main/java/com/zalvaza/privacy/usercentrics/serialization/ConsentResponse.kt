/*
 * Builds the JSON string sent to the game from a consent status. The status constructor has no
 * user answer, so its JSON holds only shouldCollectConsent and the per-service consents. The
 * answer constructor takes the consents from the answer and adds the user interaction and the
 * controller id.
 */
package com.zalvaza.privacy.usercentrics.serialization

import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import org.json.JSONArray
import org.json.JSONObject

// The consent status sent to the game as JSON: the cached status, or the user's answer to a banner
class ConsentResponse private constructor(
    private val shouldCollectConsent: Boolean,
    private val consents: List<UsercentricsServiceConsent>,
    private val response: UsercentricsConsentUserResponse? )
{
    constructor( status: UsercentricsReadyStatus ) : this( status.shouldCollectConsent, status.consents, null )

    constructor( response: UsercentricsConsentUserResponse, shouldCollectConsent: Boolean ) :
        this( shouldCollectConsent, response.consents, response )

    fun jsonString(): String
    {
        val json = JSONObject()
        json.put( "shouldCollectConsent", shouldCollectConsent )
        // Each consent becomes an object with just templateId and status, in the order of the
        // list.
        json.put( "consents", JSONArray( consents.map {
            JSONObject().put( "templateId", it.templateId ).put( "status", it.status ) } ) )
        if( response != null )
        {
            // name gives the enum constant's identifier, so the game matches on that spelling.
            json.put( "userInteraction", response.userInteraction.name )
            json.put( "controllerId", response.controllerId )
        }
        return json.toString()
    }
}
