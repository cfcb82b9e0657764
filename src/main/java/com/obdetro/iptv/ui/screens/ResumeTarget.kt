/*
 * Pairs an episode with its resume kind in a data class that compares by value.
 */
package com.obdetro.iptv.ui.screens

import com.obdetro.iptv.data.model.Episode

internal data class ResumeTarget(val episode: Episode, val kind: ResumeKind)
