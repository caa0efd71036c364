/*
 * Holds one app's package name, uid, display name and system flag.
 */
package com.example.data.repository

data class CachedAppInfo(
    val packageName: String,
    val uid: Int,
    val appName: String,
    val isSystem: Boolean
)
