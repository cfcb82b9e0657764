/*
 * Shows the sign-in form and lets the user either connect to an Xtream server or enter a demo
 * mode, chosen with a tab row at the top. The server, username and remember flag are seeded from
 * IPTVRepository.session, and all form values live in LoginScreen so they survive switching tabs.
 * The Connect button and the password field's Done key both call the local submit(). In demo mode,
 * submit() starts the demo and calls onLoggedIn right away. In Xtream mode it checks that the
 * server is not blank, runs IPTVRepository.login in a coroutine, and either calls onLoggedIn or
 * stores an AppException that the error card shows. The repository's isLoggingIn flow disables the
 * button and swaps its label for a spinner, and LoginField gives the three text inputs one shared
 * style.
 */
package com.obdetro.iptv.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.obdetro.iptv.BuildConfig
import com.obdetro.iptv.R
import com.obdetro.iptv.data.repository.AppError
import com.obdetro.iptv.data.repository.AppException
import com.obdetro.iptv.data.repository.IPTVRepository
import com.obdetro.iptv.ui.components.LanguageDialog
import com.obdetro.iptv.ui.components.appErrorMessage
import com.obdetro.iptv.ui.theme.accentBlue
import com.obdetro.iptv.ui.theme.accentCyan
import com.obdetro.iptv.ui.theme.borderStroke
import com.obdetro.iptv.ui.theme.deepBackground
import com.obdetro.iptv.ui.theme.liveRed
import com.obdetro.iptv.ui.theme.surfaceCard
import com.obdetro.iptv.ui.theme.surfaceElevated
import com.obdetro.iptv.ui.theme.textMuted
import com.obdetro.iptv.ui.theme.textSecondary
import com.obdetro.iptv.util.openUrl
import kotlinx.coroutines.launch

/** Modo de acceso elegido en el selector de pestañas. */
private const val MODE_XTREAM = 0
/**
 * These values double as TabRow indices, so their order must match the order of the tabs in
 * LoginTabsContent.
 */
private const val MODE_DEMO = 1

/**
 * Pantalla de inicio de sesión: arriba un selector de pestañas
 * (Xtream / Demo), luego los campos propios del modo.
 * Dentro de Xtream se piden los 3 datos:
 *   - Servidor / IP.
 *   - Nombre de usuario y Contraseña.
 */
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    // A scope from rememberCoroutineScope is cancelled when LoginScreen leaves composition, so a
    // login launched from submit() is cancelled too if the screen goes away first.
    val scope = rememberCoroutineScope()

    // Datos guardados de la sesión anterior.
    val savedSession = IPTVRepository.session
    // Pestaña activa del selector.
    val modeState = rememberSaveable { mutableIntStateOf(MODE_XTREAM) }
    // The delegate lets submit() and the layout read the tab as a plain Int, while the holder
    // itself is kept so it can be passed to LoginTabsContent.
    var mode by modeState

    // The saved session is only read as the initial value; after that rememberSaveable keeps the
    // user's edits across configuration changes, so later changes to the session do not overwrite
    // typed text.
    val serverUrl = rememberSaveable { mutableStateOf(savedSession.serverUrl) }
    val username = rememberSaveable { mutableStateOf(savedSession.username) }
    // The password always starts empty and is never filled from the saved session, even when
    // rememberMe starts out true.
    val password = rememberSaveable { mutableStateOf("") }
    val passwordVisible = rememberSaveable { mutableStateOf(false) }
    // This flag is passed straight to login() as its fourth argument, so unchecking it affects
    // only the next login attempt.
    val rememberMe = rememberSaveable { mutableStateOf(savedSession.rememberUser) }

    // Error estructurado; el texto se resuelve al mostrarlo.
    val error = remember { mutableStateOf<AppException?>(null) }
    // This is collected from the repository's flow rather than set by submit(), so the button
    // stays disabled for as long as the repository reports a login in progress.
    val isLoggingIn by IPTVRepository.isLoggingIn.collectAsState()
    // Diálogo de cambio de idioma de la app (acceso desde la pantalla de inicio).
    val showLanguageDialog = remember { mutableStateOf(false) }
    // The dialog is composed only while the flag is true, and dismissing it resets the flag.
    if (showLanguageDialog.value) {
        LanguageDialog(onDismiss = { showLanguageDialog.value = false })
    }

    val focusManager = LocalFocusManager.current
    val context = LocalContext.current

    // Entrar: valida y conecta, o lanza el demo según la pestaña activa.
    fun submit() {
        // Clearing focus takes focus off the active text field, which typically also hides the
        // soft keyboard before the result appears.
        focusManager.clearFocus()
        // Resetting the error first means an older message does not stay on screen during a new
        // attempt.
        error.value = null
        // Demo mode ignores the form fields entirely and navigates synchronously, with no
        // coroutine or error path.
        if (mode == MODE_DEMO) {
            IPTVRepository.startDemo()
            onLoggedIn()
        } else {
            // Only the server is checked here, and isBlank treats whitespace-only input such as "
            // " as empty. Blank usernames or passwords go on to login() unchanged.
            if (serverUrl.value.isBlank()) {
                error.value = AppException(AppError.EMPTY_FIELDS)
            } else {
                // submit() returns as soon as the coroutine is launched, and the result arrives
                // later through the Result callbacks.
                scope.launch {
                    IPTVRepository
                        .login(serverUrl.value, username.value, password.value, rememberMe.value)
                        .onSuccess {
                            // This is called from inside the coroutine, after login() reports
                            // success.
                            onLoggedIn()
                        }.onFailure {
                            // Failures that are already AppException are kept as they are; any
                            // other throwable is wrapped as UNKNOWN with its message, so the error
                            // card always receives an AppException.
                            error.value = it as? AppException
                                ?: AppException(AppError.UNKNOWN, it.message)
                        }
                }
            }
        }
    }

    // The bar and IME insets are applied on the outer Box, so both the language button and the
    // scrolling column sit inside the safe area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(deepBackground)
            .statusBarsPadding()
            .navigationBarsPadding()
            // Con el teclado abierto el contenido se eleva para no quedar tapado.
            .imePadding(),
    ) {
        // Selector de idioma arriba a la derecha, disponible antes del login.
        TextButton(
            onClick = { showLanguageDialog.value = true },
            // zIndex puts it above the scrolling column declared after it, which would take its taps.
            modifier = Modifier.align(Alignment.TopEnd).zIndex(1f).padding(8.dp),
        ) {
            Icon(
                Icons.Filled.Language, contentDescription = null,
                modifier = Modifier.size(16.dp), tint = accentCyan,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = stringResource(R.string.language_title), color = accentCyan,
                fontSize = 12.sp, fontWeight = FontWeight.Bold,
            )
        }
        // The column is capped at 520dp and centered horizontally. Because padding comes after
        // verticalScroll, the 48dp top and bottom padding scrolls with the content instead of
        // staying fixed.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 520.dp)
                .align(Alignment.TopCenter)
                // Si aún así no cabe (teclado + pantalla pequeña), se puede desplazar.
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Logo de la app dentro de un círculo.
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(surfaceElevated),
                contentAlignment = Alignment.Center,
            ) {
                // The app name doubles as the logo's content description for accessibility
                // services.
                Image(
                    painter = painterResource(R.drawable.ic_rnx_logo),
                    contentDescription = stringResource(R.string.app_name),
                    modifier = Modifier.size(50.dp),
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The brand wordmark is literal text, unlike the other labels, which come from
                // string resources.
                Text("RNX", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.width(4.dp))
                Text("IPTV", color = accentCyan, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                text = stringResource(R.string.slogan),
                color = textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 3.sp,
            )

            Spacer(Modifier.height(24.dp))

            // ---- Selector de pestañas (arriba del formulario) ----
            TabRow(
                selectedTabIndex = mode,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                containerColor = surfaceCard,
                contentColor = accentBlue,
            ) {
                // LoginTabsContent receives both state holders rather than their values.
                LoginTabsContent(modeState, error)
            }

            Spacer(Modifier.height(20.dp))

            // Switching to Demo removes these fields from composition, but their values are held
            // above in LoginScreen and come back unchanged when the user returns to Xtream.
            if (mode == MODE_XTREAM) {
                // ---- Servidor / IP ----
                LoginField(
                    value = serverUrl.value,
                    onValueChange = { serverUrl.value = it; error.value = null },
                    label = stringResource(R.string.login_server),
                    placeholder = stringResource(R.string.login_server_hint),
                    icon = Icons.Default.Dns,
                    imeAction = ImeAction.Next,
                    onImeAction = { focusManager.moveFocus(FocusDirection.Down) },
                    keyboardType = KeyboardType.Uri,
                )
                Text(
                    text = stringResource(R.string.login_server_help),
                    color = textMuted,
                    fontSize = 11.sp,
                    modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp),
                )

                Spacer(Modifier.height(12.dp))

                // ---- Usuario ----
                LoginField(
                    value = username.value,
                    onValueChange = { username.value = it; error.value = null },
                    label = stringResource(R.string.login_username),
                    placeholder = stringResource(R.string.login_username_hint),
                    icon = Icons.Default.Person,
                    imeAction = ImeAction.Next,
                    onImeAction = { focusManager.moveFocus(FocusDirection.Down) },
                )

                Spacer(Modifier.height(12.dp))

                // ---- Contraseña ----
                LoginField(
                    value = password.value,
                    onValueChange = { password.value = it; error.value = null },
                    label = stringResource(R.string.login_password),
                    placeholder = stringResource(R.string.login_password_hint),
                    icon = Icons.Default.Lock,
                    imeAction = ImeAction.Done,
                    onImeAction = { submit() },
                    keyboardType = KeyboardType.Password,
                    visualTransformation = if (passwordVisible.value) VisualTransformation.None
                    else PasswordVisualTransformation(),
                    trailingIcon = {
                        IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                            // The icon receives the state holder, and the IconButton around it
                            // flips that state on tap.
                            PasswordVisibilityIcon(passwordVisible)
                        }
                    },
                )

                // ---- Recordar datos ----
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { rememberMe.value = !rememberMe.value },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = rememberMe.value,
                        onCheckedChange = { rememberMe.value = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor = accentBlue,
                            uncheckedColor = textMuted,
                            checkmarkColor = Color.White,
                        ),
                    )
                    Text(stringResource(R.string.login_remember), color = textSecondary, fontSize = 12.sp)
                }
            } else {
                // ---- Modo Demo: sin campos ----
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = surfaceCard),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(18.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(Icons.Default.FlashOn, contentDescription = null,
                            tint = accentCyan, modifier = Modifier.size(28.dp))
                        Spacer(Modifier.height(8.dp))
                        Text(stringResource(R.string.login_demo_title), color = Color.White,
                            fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        Text(stringResource(R.string.login_demo_description), color = textSecondary,
                            fontSize = 12.sp, textAlign = TextAlign.Center)
                    }
                }
            }

            // ---- Mensaje de error ----
            error.value?.let { err ->
                Spacer(Modifier.height(12.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = liveRed.copy(alpha = 0.15f)
                    ),
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.ErrorOutline, contentDescription = null,
                            tint = liveRed, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text(appErrorMessage(err), color = Color.White, fontSize = 12.sp)
                    }
                }
            }

            Spacer(Modifier.height(18.dp))

            // ---- Botón de acción ----
            Button(
                onClick = { submit() },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = !isLoggingIn,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentBlue),
            ) {
                // While connecting, the label is replaced by a spinner and a "connecting" text
                // regardless of the selected mode.
                if (isLoggingIn) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.login_connecting), color = Color.White, fontSize = 14.sp)
                } else {
                    // When idle, the label follows the active tab: connect for Xtream and
                    // enter-demo for Demo.
                    Text(
                        text = stringResource(
                            if (mode == MODE_XTREAM) R.string.login_connect else R.string.login_enter_demo
                        ),
                        color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }

            TextButton(
                onClick = { openUrl(context, BuildConfig.SUPPORT_URL) },
                modifier = Modifier.padding(top = 6.dp),
            ) {
                Text(stringResource(R.string.login_help), color = accentBlue, fontSize = 12.sp)
            }

            Spacer(Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.provider_disclaimer),
                color = textMuted,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Wraps OutlinedTextField so all three inputs share colors, shape, single-line input and disabled
 * autocorrect, and only the values, labels, icon, keyboard type and IME action differ.
 */
@Composable
private fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String,
    icon: ImageVector,
    imeAction: ImeAction,
    onImeAction: () -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    // KeyboardActions(onAny) sends whichever IME action the key reports to onImeAction, so the
    // callback runs for Next and Done alike and the caller decides whether that moves focus or
    // submits.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label, color = textSecondary) },
        placeholder = { Text(placeholder, color = textMuted) },
        leadingIcon = { Icon(icon, contentDescription = null, tint = textSecondary, modifier = Modifier.size(20.dp)) },
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onAny = { onImeAction() }),
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = surfaceCard,
            unfocusedContainerColor = surfaceCard,
            focusedBorderColor = accentBlue,
            unfocusedBorderColor = borderStroke,
        ),
    )
}
