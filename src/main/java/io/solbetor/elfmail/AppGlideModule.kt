/*
 * Extends Glide's AppGlideModule base class without overriding any of its methods.
 */
package io.solbetor.elfmail

class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
