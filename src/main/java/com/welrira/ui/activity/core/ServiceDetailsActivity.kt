/*
 * Shows the details of a purchasable product passed in the intent and returns the user's choice to
 * the caller. launch serializes the PurchaseProduct into the intent. onCreate reads it back and
 * fills the name, price, features, consumer and EULA links, privacy notice, buttons and an
 * optional acknowledgement checkbox. The icon is set in onServiceBound, because it needs the bound
 * service's drawable factory. Every exit sets a result carrying the product extra, and RESULT_OK
 * comes only from the positive button once any required acknowledgement is checked.
 */
package com.welrira.ui.activity.core

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.welrira.AppConfig
import com.welrira.Orange.R
import com.welrira.net.protocol.objects.PurchaseProduct
import com.welrira.services.context.ContextService
import com.welrira.ui.activity.dialogs.DialogViews
import com.welrira.ui.graphics.DrawableKey
import com.welrira.ui.graphics.icons.IconStoreKind
import com.welrira.utils.DataChunkParcelable
import com.welrira.utils.Formatter
import com.welrira.view.ExpandableTextView
import com.welrira.view.LinkifiedTextView
import com.welrira.view.RunnableClickableSpan

class ServiceDetailsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before anything else reads it; onServiceBound and the button handlers
     * depend on that order.
     */
    private lateinit var service: PurchaseProduct

    /**
     * Assigned in onCreate even when hidden, so onSaveInstanceState and onPositiveButton can
     * always read it.
     */
    private lateinit var ackCheckBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.service_details)

        // Restores the checkbox state on recreation; on a first start it is false.
        val ackChecked = savedInstanceState?.getBoolean("extra.ack.checked") ?: false

        val nameView = findViewById<TextView>(R.id.service_name)
        val priceView = findViewById<TextView>(R.id.service_price)
        assert(nameView != null && priceView != null)

        // Reads the same extra that launch wrote and that setResultWithService hands back.
        service = PurchaseProduct.fromStorage(DataChunkParcelable.readFromIntent(intent, "extra.pending.service"))
        nameView.text = service.name
        priceView.text = service.price
        showFeatures()

        val consumer = service.consumer

        val infoLabel = findViewById<TextView>(R.id.service_consumer_info)
        val infoLink = findViewById<TextView>(R.id.service_consumer_info_label)
        // With no consumer, the whole box is hidden. Otherwise the title and link are each hidden
        // when blank.
        if (consumer != null) {
            if (Formatter.isNotBlank(consumer.title)) {
                infoLabel.text = consumer.title
            } else {
                infoLabel.visibility = View.GONE
            }

            if (Formatter.isNotBlank(consumer.label)) {
                val serviceName = SpannableString(consumer.label)
                serviceName.setSpan(UnderlineSpan(), 0, serviceName.length, 0)
                infoLink.text = serviceName
                // The link text is underlined and the URL kept in the view tag, which
                // onLinkClicked reads as the address to open.
                infoLink.tag = consumer.url
            } else {
                infoLink.visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.service_consumer_info_box).visibility = View.GONE
        }

        val agreement = service.eula
        val agreementLabel = findViewById<TextView>(R.id.service_eula)
        // The EULA link follows the same tag-and-underline pattern, but its label has no blank
        // check.
        if (agreement != null) {
            val eulaName = SpannableString(agreement.label)
            eulaName.setSpan(UnderlineSpan(), 0, eulaName.length, 0)
            agreementLabel.text = eulaName
            agreementLabel.tag = agreement.url
        } else {
            agreementLabel.visibility = View.GONE
        }

        val paymentLabel = findViewById<TextView>(R.id.service_payment_hint)
        if (Formatter.isNotBlank(service.paymentHint)) {
            paymentLabel.text = service.paymentHint
        } else {
            paymentLabel.visibility = View.GONE
        }

        // When enabled, the managing-data term inside the existing notice text becomes tappable
        // and runs PrivacyPolicyRunnable. Nothing changes if the text is blank or already links
        // that term.
        if (AppConfig.isRodoEnabled) {
            findViewById<LinkifiedTextView>(R.id.service_rodo_info)?.run {
                val handler = PrivacyPolicyRunnable(this@ServiceDetailsActivity)
                val term = context.getString(R.string.managing_data_string)
                if (Formatter.isBlank(text)) {
                    LinkifiedTextView::class.java.simpleName
                    "An attempt to set linkified text $term but $this does not contain any text"
                } else {
                    if (links.contains(term)) {
                        LinkifiedTextView::class.java.simpleName
                        "An attempt to set linkified text $term but that link already exists"
                    } else {
                        // Clickable spans receive taps only with a link movement method set.
                        movementMethod = LinkMovementMethod.getInstance()
                        val spannableStringBuilder = SpannableStringBuilder(text)
                        val index = text.indexOf(term)
                        // The span covers exactly the term: a 12-character term at index 30 spans
                        // 30 to 42. Exclusive bounds keep text added at either edge outside the
                        // link.
                        spannableStringBuilder.setSpan(RunnableClickableSpan(handler), index, index + term.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        text = spannableStringBuilder
                    }
                }
            }

        } else {
            val hintView = findViewById<ExpandableTextView>(R.id.service_giodo_short)
            // The lambda ends in an assignment and yields Unit, which is non-null, so hiding the
            // view runs only when giodo is null.
            service.giodo?.let { hintView.shortText = it.hint; hintView.fullText = it.hintFull }
                    ?: hintView.setVisibility(View.GONE)
        }

        // A blank product label falls back to the default buy-now text.
        findViewById<Button>(R.id.positive_btn).text = if (Formatter.isNotBlank(service.positiveButton)) service.positiveButton else getString(R.string.buy_now)
        val negativeBtn = findViewById<Button>(R.id.negative_btn)
        // The negative button appears only when the caller asked for it through launch.
        if (intent.getBooleanExtra("extra.force.negative.button", false)) {
            negativeBtn.visibility = View.VISIBLE
            negativeBtn.setText(R.string.cancel)
        } else {
            negativeBtn.visibility = View.GONE
        }

        ackCheckBox = findViewById(R.id.ack_checkbox) as CheckBox
        // onPositiveButton uses this same condition, so a hidden checkbox never blocks the
        // purchase.
        if (service.ackVisible && Formatter.isNotBlank(service.ackPrompt)) {
            ackCheckBox.visibility = View.VISIBLE
            ackCheckBox.text = service.ackPrompt
            ackCheckBox.isChecked = ackChecked
        } else {
            ackCheckBox.visibility = View.GONE
        }
    }

    /**
     * A features block shows an optional title plus its list joined into one line, for example
     * ["A","B","C"] becomes "A, B, C". Without features, a non-blank prompt is shown as linkified
     * text instead.
     */
    private fun showFeatures() {
        val features = service.features
        val featuresTitleView = findViewById<TextView>(R.id.service_features_title)

        if (features != null) {
            if (Formatter.isNotBlank(features.title)) {
                featuresTitleView.text = features.title
            } else {
                featuresTitleView.visibility = View.GONE
            }

            val textView = TextView(this)
            val featuresBuilder = StringBuilder()
            val featuresList = features.list
            if (featuresList != null) {
                // Every item but the last gets a trailing separator, and the last is appended on
                // its own, so no comma is left at the end.
                for (i in 0 until featuresList.size - 1) {
                    featuresBuilder.append(featuresList[i]).append(", ")
                }
                featuresBuilder.append(featuresList[featuresList.size - 1])

                // The size setter uses scaled-pixel units, so the pixel dimension is divided by
                // density. For example, 24 px at density 2 gives 12.
                textView.textSize = resources.getDimensionPixelSize(R.dimen.font_size_small_not_scaled).toFloat() / resources.displayMetrics.density
                // A freshly created view has no layout params, so full-width, wrap-height params
                // are created to carry the bottom margin.
                var layoutParams: LinearLayout.LayoutParams? = textView.getLayoutParams() as LinearLayout.LayoutParams?
                if (layoutParams == null) {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                layoutParams!!.bottomMargin = resources.getDimensionPixelSize(R.dimen.navi_padding_semi)
                textView.layoutParams = layoutParams
                textView.text = featuresBuilder.toString()

                findViewById<LinearLayout>(R.id.service_features).addView(textView)
            }
        } else {
            if (Formatter.isNotBlank(service.prompt)) {
                featuresTitleView.visibility = View.GONE
                val textView = TextView(this)
                DialogViews.setLinkifiedText(textView, service.prompt)
                findViewById<LinearLayout>(R.id.service_features).addView(textView)
            }
        }
    }

    override fun onServiceBound(clean: Boolean, boundService: ContextService) {
        super.onServiceBound(clean, boundService)
        // With no icon id, or no bound service yet, the icon view is hidden.
        val iconView = findViewById<ImageView>(R.id.service_icon)
        val id = service.iconId
        val ctx = contextService
        if (id != null && ctx != null) {
            iconView.setImageDrawable(ctx.drawableFactory.createDrawable(DrawableKey.forLayered(id.toInt(), IconStoreKind.SERVICE)))
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // Back counts as a cancel; the result is set before super finishes the activity.
        setResultWithService(RESULT_CANCELED)
        super.onBackPressed()
    }

    private fun setResultWithService(resultCode: Int) {
        val data = Intent()
        // The original parcelable extra is passed back without decoding, so the caller gets the
        // product it sent.
        data.putExtra("extra.pending.service", intent.getParcelableExtra<Parcelable>("extra.pending.service") as DataChunkParcelable?)
        setResult(resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the checkbox state is saved; everything else is rebuilt from the intent in
        // onCreate.
        outState.putBoolean("extra.ack.checked", ackCheckBox.isChecked)
        super.onSaveInstanceState(outState)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onNegativeButton(v: View) {
        setResultWithService(RESULT_CANCELED)
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onPositiveButton(v: View) {
        // If an acknowledgement is required but unchecked, a toast shows the product's own text or
        // a default. The screen then scrolls to bring the checkbox into view instead of finishing.
        if (service.ackVisible && Formatter.isNotBlank(service.ackPrompt) && !ackCheckBox.isChecked) {
            val ackNotChecked = service.ackNotChecked
            Toast.makeText(this,
                    if (Formatter.isNotBlank(ackNotChecked)) ackNotChecked else getString(R.string.ack_not_checked_prompt),
                    Toast.LENGTH_LONG).show()

            val scrollView = findViewById<ScrollView>(R.id.service_scroll)
            // The checkbox is off-screen when its bottom, offset by the scroll view's top, passes
            // the scroll view's bottom. For example, bottom 900, top 100 and bottom 800 give a
            // 200-pixel scroll, plus the margin.
            if (ackCheckBox.bottom + scrollView.top > scrollView.bottom) {
                var scrollToY = ackCheckBox.bottom + scrollView.top - scrollView.bottom
                val extraBottomMargin = resources.getDimensionPixelSize(R.dimen.navi_padding_large)
                val consumer = service.consumer
                val consumerBoxVisible = consumer != null && (consumer.label != null || consumer.title != null)
                if (consumerBoxVisible) {
                    // When the consumer box shows, the target is first the bottom of that box.
                    scrollToY = scrollView.top + findViewById<View>(R.id.service_consumer_info_box).bottom - scrollView.bottom
                    // fall back to the checkbox position if scrolling to the consumer box would hide the checkbox
                    if (scrollView.top + ackCheckBox.top - (scrollToY + extraBottomMargin) < scrollView.top) {
                        scrollToY = ackCheckBox.bottom + scrollView.top - scrollView.bottom
                    }
                }

                scrollToY += extraBottomMargin
                // The scroll animates from the current position to the target with ease-in and
                // ease-out.
                val scrollAnim = ValueAnimator.ofInt(scrollView.scrollY, scrollToY)
                scrollAnim.addUpdateListener { valueAnimator -> scrollView.scrollY = valueAnimator.animatedValue as Int }
                val interpolator = AccelerateDecelerateInterpolator()
                scrollAnim.interpolator = interpolator
                scrollAnim.start()
            }
        } else {
            // Reached when no acknowledgement is required or it is checked.
            setResultWithService(RESULT_OK)
            finish()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onLinkClicked(v: View) {
        // The tag set in onCreate is read as a string URL and opened by any app that handles
        // ACTION_VIEW.
        val tag = v.tag as String
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(tag)
        startActivity(intent)
    }

    companion object {

        @JvmStatic
        fun launch(activity: Activity, service: PurchaseProduct, forceNegativeButton: Boolean) {
            activity.startActivityForResult(Intent(activity, ServiceDetailsActivity::class.java)
                    .putExtra("extra.pending.service", DataChunkParcelable.fromBuilder(service))
                    .putExtra("extra.force.negative.button", forceNegativeButton), 260)
        }
    }

}
