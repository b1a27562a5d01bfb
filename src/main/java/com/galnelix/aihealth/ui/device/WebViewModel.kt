package com.galnelix.aihealth.ui.device

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class WebViewModel : ViewModel() {

    /** The external immutable LiveData for the selected item */
    val selectedItem: LiveData<Item> get() = mutableSelectedItem
    private val mutableSelectedItem = MutableLiveData<Item>()

    /** Sets the item to selected. */
    fun selectItem(item: Item) {
        // setValue must run on the main thread. Observers get only the latest item.
        mutableSelectedItem.value = item
    }

    /**
     * Changing type in place does not notify observers. Call selectItem again.
     */
    class Item(var type: String)

}
