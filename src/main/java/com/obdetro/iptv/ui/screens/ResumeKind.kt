/*
 * Defines the three resume kinds, START, CONTINUE and NEXT, which ResumeTarget pairs with an
 * episode.
 */
package com.obdetro.iptv.ui.screens

internal enum class ResumeKind { START, CONTINUE, NEXT }
