// Stand-in for the VK ID SDK marker of its internal API (not served by the registry).
package com.vk.id.common

@Retention(AnnotationRetention.BINARY)
annotation class InternalVKIDApi
