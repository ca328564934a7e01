package com.valmerix.datamodels;

import java.io.Serializable;

/**
 * The user's courses as the analysis screen keeps them (BaseFragActivity.courseDictionaryLiveData).
 */
public class CourseDictionary implements Serializable {
}
