package com.belnevio.fm.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnevio.fm.R
import com.belnevio.fm.ui.theme.DragonCyan
import com.belnevio.fm.ui.theme.DragonTheme

/**
 * 品牌展示卡片：应用 Logo、电台简介、公众号二维码以及操作按钮。
 */
@Composable
fun AboutBrandCard(
    modifier: Modifier = Modifier,
    showBrandHeader: Boolean = true
) {
    // The context is read once per composition and captured by both button handlers below. They
    // use it to reach the clipboard service, show toasts and start an activity.
    val context = LocalContext.current
    // This flag alone decides whether the enlarged QR dialog at the end of this function is shown.
    // Because it uses remember and not rememberSaveable, it resets to false on a configuration
    // change or when the card leaves the composition.
    var showQrDialog by remember { mutableStateOf(false) }

    // The caller's modifier comes first in the chain and fillMaxWidth is appended after it. Any
    // width constraint the caller sets is therefore applied before fillMaxWidth fills what
    // remains.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = DragonTheme.surface,
        border = BorderStroke(1.dp, DragonTheme.glassBorder)
    ) {
        // spacedBy(10.dp) inserts a gap between direct children only. When the header block is
        // skipped, its row, blurb and divider vanish together with the gaps around them, and the
        // QR section moves to the top.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // With showBrandHeader false, only the QR section, the two buttons and the version
            // line are rendered.
            if (showBrandHeader) {
                // 0. 顶部品牌 Logo 与 标语 (同一行紧凑显示)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // 品牌 Logo
                    Image(
                        painter = painterResource(id = R.drawable.app_icon),
                        contentDescription = "LX FM Logo",
                        modifier = Modifier
                            .size(52.dp)
                            .clip(RoundedCornerShape(13.dp)),
                        contentScale = ContentScale.Crop
                    )
                    // 标题文本
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // This text and the tagline below it stack in a top-aligned, start-aligned
                        // column beside the 52dp logo. The row centres the column vertically
                        // against the logo.
                        Text(
                            text = "LX FM",
                            color = DragonTheme.textPrimary,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        // The tagline uses the accent colour at a smaller size, so it reads as
                        // secondary to the title above it.
                        Text(
                            text = "星河工坊出品",
                            color = DragonCyan,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // 0.2 精选电台理由
                Text(
                    text = "收录全国优质广播电台与全球精选频道，支持流光氛围、极速秒开、智能测速与全天候后台播放。所有电台直连源头，纯粹沉浸，享受最真实的电波魅力。",
                    modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
                    color = DragonTheme.textSecondary,
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )

                // The divider lives inside the if block, so it never appears without the header it
                // separates from the QR section.
                HorizontalDivider(
                    thickness = 0.5.dp,
                    color = DragonTheme.glassBorder
                )
            }

            // 1. 公众号介绍
            Column(
                modifier = Modifier.padding(top = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
            // 2. 二维码 (白底)
            Box(
                modifier = Modifier
                    .size(150.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .clickable { showQrDialog = true }
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // In the Box, clickable sits before padding, so the whole 150dp white square,
                // including its 8dp ring, opens the dialog. The image gets 150 − 2 × 8 = 134dp on
                // each side, and Fit scales the code to fit inside that without cropping.
                Image(
                    painter = painterResource(id = R.drawable.wechat_qrcode),
                    contentDescription = "星河工坊公众号二维码",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }

            // From here on, the inner column spaces its children 8dp apart, tighter than the outer
            // column's 10dp.
            Text(
                text = "星河工坊 · 微信公众号",
                color = DragonTheme.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            // The slogan is drawn in the accent colour at 12.5sp, so it sits between the bold
            // title and the smaller description in emphasis.
            Text(
                text = "与其搬运，不如原创",
                color = DragonCyan,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Medium
            )

            // The embedded newline forces a break after the first sentence. TextAlign.Center
            // centres both lines under the QR code, and lineHeight 17sp keeps the two lines evenly
            // spaced.
            Text(
                text = "扫码关注，获取更新与更多原创软件\n有任何想法？后台留言，你的点子可能就是下一个作品",
                color = DragonTheme.textSecondary,
                fontSize = 11.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp
            )

            // 3. 操作按钮栏 (一键复制公众号名称 + 访问项目主页)
            Row(
                modifier = Modifier.padding(top = 4.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // 一键复制公众号按钮
                OutlinedButton(
                    onClick = {
                        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("WeChat Official Account", "星河工坊")
                        clipboardManager.setPrimaryClip(clip)
                        Toast.makeText(context, "已复制「星河工坊」到剪贴板，可打开微信搜索关注", Toast.LENGTH_LONG).show()
                    },
                    shape = RoundedCornerShape(20.dp),
                    border = BorderStroke(1.dp, DragonTheme.primary.copy(alpha = 0.5f))
                ) {
                    // The button's click handler copies only the account name as plain text, with
                    // an English clip label, and then shows a long toast. The wording on this
                    // label is never itself put on the clipboard.
                    Text(
                        text = "复制公众号名:星河工坊",
                        color = DragonTheme.primary,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // 访问项目主页/更新说明
                OutlinedButton(
                    onClick = {
                        try {
                            // ACTION_VIEW with an https Uri lets the system choose a browser or
                            // any other app registered for that link.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://repo.example/sample-dev/LX-FM"))
                            // startActivity throws when no installed app can handle the intent.
                            // The catch below turns that failure into a toast instead of a crash.
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            // The fallback toast spells out the full address so the user can type
                            // it in a browser by hand. Because the catch takes any Exception,
                            // every launch failure ends here.
                            Toast.makeText(context, "请在浏览器访问: https://repo.example/sample-dev/LX-FM", Toast.LENGTH_LONG).show()
                        }
                    },
                    shape = RoundedCornerShape(20.dp),
                    border = BorderStroke(1.dp, DragonCyan.copy(alpha = 0.5f))
                ) {
                    // This label is styled in the accent colour, matching the button's
                    // half-transparent accent border.
                    Text(
                        text = "访问官方Gitee/更新说明",
                        color = DragonCyan,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

                // Column spacing applies on both sides of this spacer. The version line therefore
                // sits 8 + 2 + 8 = 18dp below the button row, rather than 8dp.
                Spacer(modifier = Modifier.height(2.dp))
                // The version text is dimmed by drawing the secondary text colour at 60% alpha.
                Text(
                    text = "LX FM v1.0.0 · 星河工坊出品",
                    color = DragonTheme.textSecondary.copy(alpha = 0.6f),
                    fontSize = 11.sp
                )
            }
        }
    }
    // A tap on the QR box shows the code large.
    if (showQrDialog) WechatQrDialog(onDismiss = { showQrDialog = false })
}

/**
 * 公众号二维码弹窗。
 */
@Composable
fun WechatQrDialog(onDismiss: () -> Unit) {
    // The dialog keeps no state of its own. A tap outside, the back gesture and the Close button
    // all call the same onDismiss, and the caller must clear its visibility flag there, as
    // AboutBrandCard does with showQrDialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = DragonTheme.surface,
        title = {
            Text(
                text = "星河工坊 · 微信公众号",
                color = DragonTheme.textPrimary,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Image(
                painter = painterResource(id = R.drawable.wechat_qrcode),
                contentDescription = "星河工坊公众号二维码",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .padding(8.dp),
                contentScale = ContentScale.Fit
            )
        },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                // Close has no action of its own; it only forwards to onDismiss.
                Text("关闭", color = DragonCyan)
            }
        }
    )
}

/**
 * 关于作者与公众号弹窗：品牌卡片与关闭按钮。
 */
@Composable
fun AboutBrandDialog(onDismiss: () -> Unit) {
    // Dismissal works as in WechatQrDialog: outside tap, back and the close button all route to
    // onDismiss. The title, body and close-button content are not written inline; each is taken as
    // a composable lambda from ComposableSingletonsAboutBrandCard.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = DragonTheme.surface,
        title = ComposableSingletonsAboutBrandCard.aboutDialogTitle,
        text = ComposableSingletonsAboutBrandCard.aboutDialogBrandCard,
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsAboutBrandCard.aboutDialogCloseButtonContent) }
    )
}
