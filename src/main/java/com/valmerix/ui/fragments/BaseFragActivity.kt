/*
 * Activity that hosts one analysis fragment in its frame and serves as the click listener for the
 * day and category filter adapters. Each click becomes a LiveData value that observers, such as
 * the hosted fragment, can watch to react to filter changes. The course dictionary LiveData is
 * exposed here but is not set anywhere in this class.
 */
package com.valmerix.ui.fragments

import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.valmerix.databinding.BaseFragActivityBinding
import com.valmerix.datamodels.CourseDictionary
import com.valmerix.model.FilterCat
import com.valmerix.ui.AnalysisFragNewKot
import com.valmerix.ui.base.BaseActivityKot
import com.valmerix.viewholderk.CommonViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class BaseFragActivity : BaseActivityKot<CommonViewModel, BaseFragActivityBinding>() , CategoryFilterAdapter.CategorySelectListener,
    DaysFilterAdapter.DaySelectListener {
    /**
     * Created lazily on first access and scoped to this activity.
     */
    private val viewmodel : CommonViewModel by viewModels()
    val daysLiveData = MutableLiveData<Int>()
    val filterLiveData = MutableLiveData<FilterCat>()
    val courseDictionaryLiveData = MutableLiveData<CourseDictionary>()
    /**
     * Called once from the base onCreate, so the binding exists before this class's onCreate
     * continues.
     */
    override fun getViewBinding(): BaseFragActivityBinding =  BaseFragActivityBinding.inflate(layoutInflater)

    override fun onDayClick(position: Int) {
        Log.d("BaseActivity", "onItemClickOfDays: ,..$position..")
        // postValue delivers on the main thread, so if several clicks post before delivery,
        // observers see only the latest position.
        daysLiveData.postValue(position)
    }

    override fun onCategoryClick(position: Int, listResource: Int, hierarchies: String) {
        Log.d("BaseActivity", "onItemClickOfCatogary: ......$position")
        // FilterCat takes the position, then hierarchies, then listResource, which is not the
        // order of the callback's parameters.
        filterLiveData.postValue(FilterCat(position, hierarchies, listResource))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is already set here because the base onCreate assigns it before this line runs.
        setContentView(binding.root)

        // Only a first create adds the fragment; on recreation the restored one is kept.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(binding.frameBaseParent.id,
        AnalysisFragNewKot(), null).commit()

    }

    override fun onStart() {
        super.onStart()
    }
}
