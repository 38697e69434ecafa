// Stand-in for com.google.android.play.core.review.ReviewManager (Play In-App Review library); not
// the real library. There is no Play Store here: the flow is requested and "shown" successfully
// without any UI, like the real one when the Play Store decides not to show the dialog.
package com.google.android.play.core.review

import android.app.Activity
import com.google.android.gms.tasks.Task

interface ReviewManager {
    /** Succeeds with a ReviewInfo. */
    fun requestReviewFlow(): Task<ReviewInfo>

    /** Completes successfully (no dialog is shown). */
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void>
}
