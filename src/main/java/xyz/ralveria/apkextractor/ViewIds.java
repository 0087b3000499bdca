package xyz.ralveria.apkextractor;

/**
 * The view ids that the Java activities look up by name: each one is the R.id of the same name.
 */
final class ViewIds {
    static final int settings_donate_coffee = R.id.settings_donate_coffee;
    static final int settings_nav_back = R.id.settings_nav_back;
    static final int about_nav_back = R.id.about_nav_back;
    static final int fcm_handler_nav_back = R.id.fcm_handler_nav_back;
    static final int fcm_handler_toolbar_title = R.id.fcm_handler_toolbar_title;
    static final int fcm_simple_msg_layout = R.id.fcm_simple_msg_layout;
    static final int fcm_msg_title = R.id.fcm_msg_title;
    static final int fcm_msg_text = R.id.fcm_msg_text;
    static final int fcm_new_app_layout = R.id.fcm_new_app_layout;
    static final int new_app_title = R.id.new_app_title;
    static final int new_app_text = R.id.new_app_text;
    static final int install_new_app_btn = R.id.install_new_app_btn;
    static final int fcm_app_updates_layout = R.id.fcm_app_updates_layout;
    static final int update_title = R.id.update_title;
    static final int update_text = R.id.update_text;
    static final int update_app_btn = R.id.update_app_btn;
}
