package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.ui.theme.textWhite

internal object ComposableSingletonsPlayerScreenKt3 {
    /**
     * The LazyItemScope receiver means this runs only as an item of a lazy list. It is a bold 14
     * sp title, padded 16 dp sideways and 4 dp vertically.
     */
    @JvmField
    var `lambda-11`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.player_channels),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            color = textWhite,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
