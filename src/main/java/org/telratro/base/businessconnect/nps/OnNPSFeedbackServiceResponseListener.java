/*
 * Callback contract that the feedback service task uses to report a result or a failure.
 */
package org.telratro.base.businessconnect.nps;

public interface OnNPSFeedbackServiceResponseListener {
	public void onNPSFeedbackServiceResponse(boolean wasNPSRatingSubmittedSuccessfully);
	public void onNPSFeedbackServiceError();
}
