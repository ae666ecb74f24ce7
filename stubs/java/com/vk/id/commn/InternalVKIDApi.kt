// Stand-in for the VK ID SDK marker of its internal API (not served by the registry).
package com.vk.id.commn

@Retention(AnnotationRetention.BINARY)
annotation class InternalVKIDApi
