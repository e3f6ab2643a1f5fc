/*
 * Shows the filtered UPI apps in a RecyclerView. Each row binds the app item and the shared
 * ViewModel into the item layout, so row actions can call the ViewModel directly. setApps swaps
 * the list and redraws every row.
 */
package app.upi.pennydrop

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.AppSelectionItemBinding
import app.binding.generated.Layouts
import com.torvenor.digioupi.data.model.AvailableUpiApp

class UpiAppsAdapter(
    upiList: List<AvailableUpiApp>,
    val viewModel: ReversePennyDropViewModel
) : RecyclerView.Adapter<UpiAppsAdapter.UpiAppViewHolder>() {


    private var apps: List<AvailableUpiApp> = upiList

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun onBindViewHolder(holder: UpiAppViewHolder, position: Int) {

        holder.binding.setUpiApp(apps[position])
        holder.binding.setViewModel(this.viewModel)
       // The icon is set by hand on the view rather than through the binding, before the pending
       // bindings are flushed.
       holder.binding.appIcon.setImageBitmap(apps[position].icon)
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpiAppViewHolder {
        val binding: AppSelectionItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), Layouts.app_selection_item, parent, false
        )
        return UpiAppViewHolder(binding)
    }

    /**
     * A null list becomes empty, and the contents are copied so later changes to the caller's list
     * do not affect the adapter.
     */
    fun setApps(list: List<AvailableUpiApp>?) {
        val newList = list ?: emptyList<AvailableUpiApp>()
        this.apps = newList.toMutableList()
        notifyDataSetChanged()
    }

    inner class UpiAppViewHolder(pennyDropItemBinding: AppSelectionItemBinding) :
        RecyclerView.ViewHolder(pennyDropItemBinding.root) {

        val binding: AppSelectionItemBinding = pennyDropItemBinding
    }


}
