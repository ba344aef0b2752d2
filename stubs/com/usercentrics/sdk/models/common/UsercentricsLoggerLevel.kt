// Stand-in for Usercentrics' consent SDK (not served here): its logger levels.
package com.usercentrics.sdk.models.common

enum class UsercentricsLoggerLevel
{
    NONE, ERROR, WARNING, DEBUG
}
