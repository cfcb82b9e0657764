/*
 * Draws a 56 dp top bar below the status bar. Its parts depend on which arguments are non-null: a
 * back arrow or a 12 dp indent, then a title or the logo with the app name, then the search and
 * settings buttons. The middle part takes all the width that is left, so the buttons that are
 * present always sit at the end, whatever the length of the title.
 */
package com.obdetro.iptv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.brandLogoGradient
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.textWhite

/**
 * App bar: a back arrow when [onBack] is given, then the [title] (or the logo and app name when it
 * is null), then the search and settings buttons for the callbacks that are given.
 */
@Composable
fun RNXTopBar(
    title: String? = null,
    onBack: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null,
    onSettings: (() -> Unit)? = null,
) {
    // The background comes before statusBarsPadding, so it also paints behind the status bar. The
    // 56 dp height is then measured below that inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(deepBackground)
            .statusBarsPadding()
            .height(56.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without onBack there is no way back from this bar, so it suits top-level screens.
        if (onBack != null) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back), tint = textWhite)
            }
        } else {
            // This spacer replaces the back button so the title or logo is not pressed against the
            // 4 dp edge padding; the start inset becomes 16 dp.
            Spacer(Modifier.width(12.dp))
        }
        if (title != null) {
            // weight(1f) pushes the action buttons to the end. The ellipsis keeps a long title on
            // a single line.
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = textWhite,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        } else {
            // The same weight keeps the buttons at the end when the logo is shown instead of a
            // title.
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // The logo has no content description because the app name beside it carries the
                // text.
                Image(
                    painterResource(R.drawable.ic_rnx_logo),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                )
                Spacer(Modifier.width(8.dp))
                // No colour is set, so the gradient brush fills the letters themselves.
                Text(
                    stringResource(R.string.app_name),
                    style = TextStyle(brush = brandLogoGradient, fontSize = 20.sp, fontWeight = FontWeight.Black),
                    maxLines = 1,
                )
            }
        }
        // Each button appears only when its callback is given. With neither callback, the title or
        // logo reaches the end padding.
        if (onSearch != null) {
            IconButton(onClick = onSearch) {
                Icon(Icons.Default.Search, stringResource(R.string.cd_search), tint = textWhite)
            }
        }
        if (onSettings != null) {
            IconButton(onClick = onSettings) {
                Icon(Icons.Default.Settings, stringResource(R.string.cd_settings), tint = textWhite)
            }
        }
    }
}
