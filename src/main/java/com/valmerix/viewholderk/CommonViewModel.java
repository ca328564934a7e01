package com.valmerix.viewholderk;

import androidx.lifecycle.ViewModel;

/**
 * The view model of the screens built on BaseActivityKot; made by the activity's viewModels().
 */
public class CommonViewModel extends ViewModel {
}
