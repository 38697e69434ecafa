// Stand-in for com.google.android.play.core.review.ReviewInfo (Play In-App Review library); not the
// real library. The token requestReviewFlow hands out for launchReviewFlow.
package com.google.android.play.core.review

abstract class ReviewInfo internal constructor()

internal class LocalReviewInfo : ReviewInfo()
