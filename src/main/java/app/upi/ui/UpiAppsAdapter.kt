/*
 * Shows a list of UPI apps in a RecyclerView, one row per app, each row inflated from the
 * upi_items data-binding layout. onCreateViewHolder inflates the binding and wraps it in a holder.
 * onBindViewHolder gives that binding the app and the shared UpiViewModel. setApps swaps in a new
 * list and redraws every row.
 */
package app.upi.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.UpiAppItemBinding
import com.torvenor.digioupi.data.model.AvailableUpiApp
import com.torvenor.sdk.R

class UpiAppsAdapter(upiList: List<AvailableUpiApp>, private val viewModel: UpiViewModel) :
    RecyclerView.Adapter<UpiAppsAdapter.UpiAppViewHolder>() {

    /**
     * Starts as the constructor list and is replaced only by setApps.
     */
    private var apps: List<AvailableUpiApp> = upiList

    inner class UpiAppViewHolder(val upiItemsBinding: UpiAppItemBinding) : RecyclerView.ViewHolder(upiItemsBinding.root)

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun onBindViewHolder(holder: UpiAppViewHolder, position: Int) {
        holder.upiItemsBinding.setUpiApp(apps[position])
        holder.upiItemsBinding.setViewModel(viewModel)
        // The icon bitmap goes straight onto the ImageView rather than through the layout's
        // binding expressions.
        holder.upiItemsBinding.appIcon.setImageBitmap(apps[position].icon)
        // Runs the bindings now, so a recycled row never briefly shows the previous app's data.
        holder.upiItemsBinding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiAppViewHolder {
        val binding = DataBindingUtil.inflate<UpiAppItemBinding>(
            LayoutInflater.from(parent.context),
            R.layout.upi_items,
            parent,
            false
        )
        return UpiAppViewHolder(binding)
    }

    fun setApps(list: List<AvailableUpiApp>?) {
        // A null list becomes an empty list, so getItemCount returns 0 and no rows are drawn.
        apps = (list ?: emptyList()).toMutableList()
        // Rebinds every visible row, with no item animations.
        notifyDataSetChanged()
    }
}
