/*
 * Builds the settings screen: a scrolling list that opens with an account summary card, followed
 * by titled groups of rows for general options, privacy and support, and the account itself.
 * SettingsScreen owns the flags that show the speed-test, language and logout dialogs, plus the
 * crash-report toggle. It hands those state holders to the row composables and the dialogs, and
 * each can flip them. The session is read straight from IPTVRepository, both here and in
 * AccountCard, and AccountCard turns its raw fields into expiry, connection and status labels.
 * Logging out takes two steps: the row opens a confirmation dialog, and only its confirm button
 * ends the session.
 */
package com.obdetro.iptv.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obdetro.iptv.R
import com.obdetro.iptv.crash.CrashReporter
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.LanguageDialog
import com.obdetro.iptv.ui.components.RNXTopBar
import com.obdetro.iptv.ui.components.SpeedTestDialog
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.borderStroke
import com.obdetro.iptv.ui.theme.brandLogoGradient
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.liveRed
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.ui.theme.textWhite
import java.text.DateFormat
import java.util.Date
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenMyList: () -> Unit,
    onLoggedOut: () -> Unit
) {
    // The context is captured once at screen level and passed to the rows that need it, rather
    // than each row reading LocalContext itself.
    val context = LocalContext.current
    val session = IPTVRepository.session
    // collectAsState needs no initial value here, so catalogState is a StateFlow. Each emission
    // updates this State, which is handed unread to the sync row.
    val catalogState = IPTVRepository.catalogState.collectAsState()

    // These two are kept as MutableState holders rather than delegated, so the holder itself can
    // be passed to a row that sets it to true and to a dialog whose callback sets it back to
    // false.
    val showSpeedTest = remember { mutableStateOf(false) }
    val showLanguageDialog = remember { mutableStateOf(false) }
    // Only this function reads and writes the logout flag, so a delegated property is enough.
    var showLogoutDialog by remember { mutableStateOf(false) }
    // CrashReporter.isEnabled() is read once, when this composable first enters composition. After
    // that the remembered holder is the value the toggle item sees and changes.
    val crashReportsEnabled = remember { mutableStateOf(CrashReporter.isEnabled()) }

    // Each dialog is composed only while its flag is true, and its dismiss lambda clears the flag,
    // which removes the dialog on the next recomposition.
    if (showSpeedTest.value) SpeedTestDialog { showSpeedTest.value = false }
    if (showLanguageDialog.value) LanguageDialog { showLanguageDialog.value = false }
    if (showLogoutDialog) {
        // On confirm, the dialog flag is cleared first, then the repository session is ended, and
        // only then is onLoggedOut invoked. Dismissing or cancelling just clears the flag and
        // leaves the session untouched.
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            containerColor = surfaceCard,
            title = { Text(stringResource(R.string.logout), color = textWhite) },
            text = { Text(stringResource(R.string.logout_confirm), color = textSecondary) },
            confirmButton = {
                Button(
                    onClick = {
                        showLogoutDialog = false
                        IPTVRepository.logout()
                        onLoggedOut()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = liveRed)
                ) {
                    Text(stringResource(R.string.logout), color = Color.White)
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) {
                    Text(stringResource(R.string.action_cancel), color = textSecondary)
                }
            }
        )
    }

    // The scaffold's inner padding is applied before the horizontal padding, so the list starts
    // below the top bar and also keeps a 16dp side margin.
    Scaffold(topBar = { RNXTopBar(title = stringResource(R.string.settings_title), onBack = onBack) }, containerColor = deepBackground) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 8.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Rows appear in the order they are declared here. Spacing of 10dp between items comes
            // from spacedBy, not from the rows themselves.
            item { AccountCard() }
            item { SectionTitle(stringResource(R.string.settings_general)) }
            item { SettingsLanguageRow(showLanguageDialog) }
            item { SettingsSyncRow(catalogState, context) }
            item { SettingsMyListRow(onOpenMyList) }
            item { SettingsSpeedTestRow(showSpeedTest) }

            item { SectionTitle(stringResource(R.string.settings_privacy_support)) }
            // Each item object is constructed inside its item lambda, and Content() is called with
            // that object as receiver. The object is therefore built again whenever that item
            // recomposes.
            item { with(CrashReportsItem(crashReportsEnabled)) { Content() } }
            item { with(HelpSupportItem(context)) { Content() } }
            item { with(PrivacyPolicyItem(context)) { Content() } }
            item { with(AboutItem(context)) { Content() } }

            item { SectionTitle(stringResource(R.string.my_account)) }
            // Demo sessions show the logout_demo label. A blank username shows "-".
            item { SettingsRow(Icons.Default.Logout, stringResource(R.string.logout), { showLogoutDialog = true }, if (session.isDemoMode) stringResource(R.string.logout_demo) else session.username.ifBlank { "-" }) }
        }
    }
}

@Composable
private fun AccountCard() {
    // The card reads the session directly instead of taking it as a parameter, so it shows
    // whatever the repository holds at the moment it composes.
    val session = IPTVRepository.session
    val isDemoMode = session.isDemoMode
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(surfaceCard).border(1.dp, borderStroke, RoundedCornerShape(16.dp)).padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(50.dp).clip(CircleShape).background(brandLogoGradient), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Person, null, tint = Color.White)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    if (isDemoMode) stringResource(R.string.demo_account) else stringResource(R.string.my_account),
                    color = textWhite,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
                // Demo sessions get only a description line. Username, server host and the stats
                // row below are shown just for non-demo sessions.
                if (!isDemoMode) {
                    Text(stringResource(R.string.account_user, session.username), color = accentCyan, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    val hostLabel = session.serverUrl.toHttpUrlOrNull()?.host ?: session.serverUrl
                    Text(stringResource(R.string.account_server, hostLabel), color = textSecondary, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                } else {
                    Text(stringResource(R.string.login_demo_description), color = textSecondary, fontSize = 11.sp)
                }
            }
        }

        if (!isDemoMode) {
            Spacer(Modifier.height(12.dp))
            HorizontalDivider(thickness = 0.5.dp, color = borderStroke)
            Spacer(Modifier.height(10.dp))

            // expTimestamp is taken as seconds since the epoch and multiplied by 1000 for Date,
            // for example 1700000000 becomes 1700000000000 ms. Zero or any negative value shows
            // the unlimited label instead of a date.
            val expirationText = if (session.expTimestamp > 0) {
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(session.expTimestamp * 1000))
            } else {
                stringResource(R.string.account_unlimited)
            }
            // The status match ignores case, so "active" or "ACTIVE" shows the localized active
            // label. A blank status shows "-", and any other value is shown as received.
            val accountStatus = session.accountStatus.let { status ->
                when {
                    status.equals("Active", ignoreCase = true) -> stringResource(R.string.account_active)
                    status.isBlank() -> "-"
                    else -> status
                }
            }

            // SpaceBetween, together with each stat's own alignment, places expiration at the
            // left, connections in the centre and status at the right.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                AccountStat(stringResource(R.string.account_expiration), expirationText, Alignment.Start)
                // Each side falls back to "-" on its own: active "1" with a blank maximum gives "1
                // / -".
                val connText = "${session.activeConnections.ifBlank { "-" }} / ${session.maxConnections.ifBlank { "-" }}"
                AccountStat(stringResource(R.string.account_connections), connText, Alignment.CenterHorizontally)
                AccountStat(stringResource(R.string.account_status), accountStatus, Alignment.End)
            }
        }
    }
}

@Composable
private fun AccountStat(label: String, value: String, horizontalAlignment: Alignment.Horizontal) {
    Column(horizontalAlignment = horizontalAlignment) {
        Text(label, color = textMuted, fontSize = 10.sp)
        Text(value, color = textWhite, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SectionTitle(title: String) {
    // Kotlin's uppercase() is locale-invariant, so titles are capitalised the same way whatever
    // the device locale.
    Text(title.uppercase(), modifier = Modifier.padding(start = 4.dp, top = 10.dp), color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
}

@Composable
fun SettingsRow(icon: ImageVector, title: String, onClick: () -> Unit, subtitle: String? = null) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surfaceCard).border(0.8.dp, borderStroke, RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, modifier = Modifier.size(20.dp), tint = textSecondary)
        Spacer(Modifier.width(14.dp))
        // The title takes all remaining width through weight(1f), which pushes the subtitle and
        // arrow to the row's right end.
        Text(title, modifier = Modifier.weight(1f), color = textWhite, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        // With no subtitle, both the label and its spacer are omitted, and the arrow sits right after
        // the title.
        if (subtitle != null) {
            Text(subtitle, color = accentCyan, fontSize = 12.sp)
            Spacer(Modifier.width(8.dp))
        }
        Icon(Icons.AutoMirrored.Filled.ArrowForwardIos, null, modifier = Modifier.size(12.dp), tint = textMuted)
    }
}
