package com.valmerix.activity

import android.content.Intent
import com.valmerix.customViews.LoadingDialog
import com.valmerix.datamodels.MarkedQuestion
import com.valmerix.datamodels.MarkedQuestionsResponse
import com.valmerix.retrofit2.APIError
import com.valmerix.retrofit2.ResponseResolver
import com.google.gson.Gson
import java.util.ArrayList

class IncorrectQuesResolver(
    val activity: HeaderSingleViewActivity,
    val list: ArrayList<MarkedQuestion>,
    requestInfo: String
) : ResponseResolver<MarkedQuestionsResponse>(activity, true, "Test_InCorrectQues", requestInfo) {

    override fun success(data: MarkedQuestionsResponse?) {
        LoadingDialog.dismiss()
        // A null or empty result opens nothing: the list keeps its old contents.
        if (data != null && data.questions.size != 0) {
            list.clear()
            list.addAll(data.questions)
            activity.firebaseAnalytics!!.logEvent("LearnScr_header_practice_incorrect", null)
            val intent = Intent(activity, TestActivity::class.java)
            intent.putExtra("isForMarkedQuestions", true)
            // The questions are passed to the next screen as one JSON string extra.
            intent.putExtra("markedQuesList", Gson().toJson(list))
            activity.startActivity(intent)
        }
    }

    /**
     * The error's message is shown by ResponseResolver (showError); here the loading dialog goes.
     */
    override fun failure(error: APIError) {
        LoadingDialog.dismiss()
    }
}
