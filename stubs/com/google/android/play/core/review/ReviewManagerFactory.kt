// Stand-in for com.google.android.play.core.review.ReviewManagerFactory (Play In-App Review
// library); not the real library. Makes the local ReviewManager.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): ReviewManager = LocalReviewManager()
}

internal class LocalReviewManager : ReviewManager {
    override fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(LocalReviewInfo())

    override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> = Tasks.forResult(null)
}
