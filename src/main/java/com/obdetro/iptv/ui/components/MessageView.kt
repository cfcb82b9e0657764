/*
 * Draws an empty-state or error panel: a muted icon, a centred message and, when asked for, a
 * button that passes taps back to the caller. The padding and the 14 dp gap match LoadingView, so
 * switching from loading to a message keeps the content in the same place. The view holds no
 * state; whether the button appears is decided again from the arguments on each composition.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.ui.theme.accentBlue
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.ui.theme.textWhite

/**
 * A centred icon and message for empty and error states. The action button shows only when both
 * [actionLabel] and [onAction] are given.
 */
@Composable
fun MessageView(
    icon: ImageVector,
    text: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description because the message below it carries the meaning.
        Icon(icon, contentDescription = null, tint = textMuted, modifier = Modifier.size(52.dp))
        Spacer(Modifier.height(14.dp))
        Text(text, color = textSecondary, fontSize = 15.sp, textAlign = TextAlign.Center)
        // A label with no callback, or a callback with no label, shows neither the button nor its
        // 18 dp spacer.
        if (actionLabel != null && onAction != null) {
            Spacer(Modifier.height(18.dp))
            // onAction is smart-cast to non-null by the check above, so it can be passed straight
            // to onClick.
            Button(
                onClick = onAction,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentBlue, contentColor = textWhite),
            ) {
                Text(actionLabel, fontWeight = FontWeight.Bold)
            }
        }
    }
}
