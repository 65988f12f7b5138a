/*
 * Shows FAQ entries as cards whose answers expand and collapse when tapped. onCreateViewHolder
 * inflates the item layout, and FaqViewHolder binds it once. onBindViewHolder then fills in the
 * question and answer, resets the card to collapsed, and attaches a click listener that toggles
 * that same binding.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.annotation.SuppressLint
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardWithHiddenContentBinding
import com.daltetec.sestyc.Objects.SestycWalletFAQ
import com.daltetec.sestyc.R

class FaqAdapter(
    private val faqs: ArrayList<SestycWalletFAQ>
): RecyclerView.Adapter<FaqAdapter.FaqViewHolder>() {

    inner class FaqViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val binding = CardWithHiddenContentBinding.bind(view)
    }

    /**
     * Reads the current visibility to decide which way to switch, so repeated taps alternate.
     * beginDelayedTransition is called before the change so that the card's resize is animated. A
     * right arrow marks a collapsed card and a down arrow an expanded one.
     */
    private fun toggleAnswer(holder: CardWithHiddenContentBinding, view: View) {
        val visibility = holder.hiddenLayout.visibility == View.VISIBLE

        if(visibility) {
            TransitionManager.beginDelayedTransition(holder.cardView, AutoTransition())
            holder.hiddenLayout.visibility = View.GONE
            holder.arrowIcon.setImageResource(R.drawable.arrow_right_blue)
        } else {
            TransitionManager.beginDelayedTransition(holder.cardView, AutoTransition())
            holder.hiddenLayout.visibility = View.VISIBLE
            holder.arrowIcon.setImageResource(R.drawable.arrow_down_blue)
        }
    }

    override fun onBindViewHolder(holder: FaqViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val itemBinding = holder.binding

        val faq = faqs[position]

        itemBinding.titleText.text = faq.getQuestion()

        itemBinding.hiddenContent.text = faq.getAnswer()
        // Holders are recycled, so every bind resets the card to collapsed; without this, a card
        // expanded for one question would reappear open for another. As a result, expanded state
        // is lost once a card scrolls off screen.
        itemBinding.hiddenLayout.visibility = View.GONE
        itemBinding.arrowIcon.setImageResource(R.drawable.arrow_right_blue)

        // The listener captures this holder's binding rather than the position, so it keeps acting
        // on the card it was set on.
        holder.itemView.setOnClickListener {
            toggleAnswer(itemBinding, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_sestyc_wallet_faq, parent, false)
        return FaqViewHolder(itemView)
    }

    /**
     * An empty list shows no cards.
     */
    override fun getItemCount(): Int {
        return faqs.size
    }
}
