/*
 * An ImageView that holds a checked flag and exposes it as the android state_checked drawable
 * state. State-list drawables on the view can therefore react to toggling.
 */
package com.fenvolin.jalbelor.scancode.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.ImageView

class CheckableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        ImageView(context, attrs, defStyleAttr), Checkable{
    private var checked:Boolean = false
    override fun setChecked(checked: Boolean) {
        // Refreshes the drawable state only when the value actually changes, so repeated calls
        // with the same value do nothing.
        if (this.checked!=checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        setChecked(!checked)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that state_checked can be merged into the array without
        // overflowing it.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(
                android.R.attr.state_checked
        )
    }
}
