package xyz.ralveria.apkextractor.utils

/**
 * Fixed names: the push-message payload keys, the messaging topics and the billing key.
 */
class AppConfig {

    companion object {
        /**
         * Payload keys that the sent message data must use; the handler screen picks its view by
         * which of them are present.
         */
        val fcmExtrasKey = "fcm_extras"
        val messageTextKey = "message_text"
        val messageTitleKey = "message_title"
        val newAppTextKey = "new_app_text"
        val newAppTitleKey = "new_app_title"
        val newAppPackageKey = "new_app_package"
        val updateTextKey = "update_text"
        val updateTitleKey = "update_title"

        /**
         * Topic names as passed to setTopicSubscription; the settings test expects these exact
         * strings.
         */
        val appUpdatesTopic = "app_updates"
        val newAppsTopic = "new_apps"
        val importantInfoTopic = "important_info"

        /**
         * The Play Console's licence public key belongs here; this project does not have it. The
         * text is not empty, so the billing library checks signatures against it and refuses them.
         */
        val billingLicenseKey = "The Play licence public key is not part of this project"
    }
}
