package xyz.ralveria.apkextractor.events

/** Posted after an extraction: MainActivity shows its loaded interstitial ad. */
class AdEvent
