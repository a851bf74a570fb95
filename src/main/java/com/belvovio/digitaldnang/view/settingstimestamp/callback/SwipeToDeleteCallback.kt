/*
 * Turns a left swipe on a RecyclerView row into a delete request: onSwiped passes the row's
 * adapter position to onDeleteListener. While the row moves, onChildDraw paints a red strip and a
 * white trash icon in the space the row uncovers.
 */
package com.belvovio.digitaldnang.view.settingstimestamp.callback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belvovio.digitaldnang.R

class SwipeToDeleteCallback(
    context: Context,
    private val onDeleteListener: (Int) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Both drawables are built lazily on the first left-swipe frame and reused for every later
     * frame.
     */
    private val background by lazy { ColorDrawable(Color.RED) }

    private val icon: Drawable by lazy {
        // The !! throws if the trash drawable cannot be loaded.
        ContextCompat.getDrawable(context, R.drawable.trash)!!.apply {
            DrawableCompat.setTint(this, ContextCompat.getColor(context, R.color.white))
        }
    }

    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        onDeleteListener(viewHolder.adapterPosition)
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        // The base call applies the dX offset to the row, and the drawing below fills the gap this
        // opens.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val itemView: View = viewHolder.itemView

        if (dX < 0) { // Swiping to the left
            // Draw the red delete background
            background.setBounds(
                itemView.right + dX.toInt() - 20,
                itemView.top,
                itemView.right,
                itemView.bottom
            )
            // The strip starts 20 px inside the moved row. With right 1080 and dX -300, its left
            // edge is 760, while the row's edge sits at 780.
            background.draw(c)

            // Calculate position of delete icon
            val intrinsicWidth = icon.intrinsicWidth
            val intrinsicHeight = icon.intrinsicHeight
            // The same margin is used above the icon and from the right edge. With a row height of
            // 120 and an icon of 48, the margin is 36, so the icon spans right-84 to right-36.
            val deleteIconMargin = (itemView.height - intrinsicHeight) / 2
            val deleteIconTop = itemView.top + (itemView.height - intrinsicHeight) / 2
            val deleteIconBottom = deleteIconTop + intrinsicHeight
            val deleteIconLeft = itemView.right - deleteIconMargin - intrinsicWidth
            val deleteIconRight = itemView.right - deleteIconMargin

            // Draw the delete icon
            icon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
            icon.draw(c)
        }
    }
}
