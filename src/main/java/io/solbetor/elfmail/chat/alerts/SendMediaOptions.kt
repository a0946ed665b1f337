package io.solbetor.elfmail.chat.alerts

/**
 * Source chosen in SendMediaAlert, delivered through its yes stream.
 */
enum class SendMediaOptions {
    CAMERA,
    GALLERY
}
