package com.zalvaza.privacy.usercentrics.unityproxy

// Implemented by the game's C# side; receives CoreUsercentrics' answers
interface UnityProxyListener
{
    // Names match the C# implementation, which Unity calls by name.
    fun ResponseReceived( json: String )

    fun ResponseFailed( message: String )
}
