package com.obdetro.iptv.ui.components

/** Steps of a speed test run, as shown by SpeedTestDialog. */
enum class SpeedPhase { IDLE, PING, DOWNLOAD, DONE, ERROR }
