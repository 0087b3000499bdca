package xyz.ralveria.apkextractor.events

/** Posted once the remove-ads purchase went through and ads are marked removed. */
class PurchaseEvent
