/*
 * Builds the feedback view model from the application; whatever class is requested, a
 * FeedBackViewModel is returned and cast to it.
 */
package com.solvilin.client.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.solvilin.client.viewmodel.more.FeedBackViewModel

class MyViewModelFactory(private val application: Application, args: Array<Any>) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FeedBackViewModel(application) as T
}
